/*
 * Hosts five fragments declared in the layout and switches between them by showing one and hiding
 * the rest, while keeping two badge views in step with server data. onCreate copies the saved
 * login state from the "xiuyixiu" preferences into the shared application object, builds two
 * index-matched lists of tab views and fragments, and opens tab 0. Each tab click refetches the
 * win-count badge and then calls setTab, with tabs 3 and 4 routed to DengluActivity when the user
 * is not logged in. onResume reads flags on the application object to pick a tab, clearing
 * isTabFour and isBack once used, then refreshes the list badge through upDateNum.
 */
package com.ixbero.xiuyixiu.activity;

import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;

import com.ixbero.xiuyixiu.BaseActivity;
import com.ixbero.xiuyixiu.BaseAplication;
import com.ixbero.xiuyixiu.R;

import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends BaseActivity {

	/**
	 * Assigned in onCreate; setTab begins its transaction on it, so setTab cannot run before
	 * onCreate sets it.
	 */
	private FragmentManager manager;
	private TextView tab_shouye_img, tab_yiwen_img, tab_wode_img, tab_faxian_img,tab_qingdan_img;
	private TextView xiaohongdian,circle_red_wode, qingdan_num;
	/**
	 * Tab views in the order shouye, yiwen, faxian, qingdan, wode; setTab uses one index for this
	 * list and for list, so the two orders must match.
	 */
	private List<TextView> mTabLists;
	private Fragment WoDe_fragment;
	private Fragment ShouYe_fragment, YiWen_fragment, QingDan_fragment, FaXian_fragment;
	/**
	 * Fragments in the same index order as mTabLists: index 3 is QingDan_fragment and 4 is
	 * WoDe_fragment, the two indices that the login checks guard.
	 */
	private List<Fragment> list;
	private BaseAplication app;

	private int bianliang;
	/**
	 * Time in milliseconds of the last back press that showed the exit toast; it starts at 0, so
	 * the first press always shows the toast.
	 */
	private long mExitTime;
	private Intent it;
	private SharedPreferences preferences;
	private RelativeLayout tab_qingdan_layout;
	/**
	 * Login flag read from preferences in onCreate; only a true value is pushed to the application
	 * object.
	 */
	private boolean Isdenglu;

	/**
	 * Shared by all five tabs; the qingdan tab is registered on its RelativeLayout, so its case
	 * matches tab_qingdan_layout rather than the TextView.
	 */
	private View.OnClickListener mListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.tab_shouye_img:
				// Sent before the tab switch, which does not wait for it, so the badge changes
				// whenever the response arrives. A "user_win_count" of "0" hides circle_red_wode
				// and any other string shows it; a missing key or non-JSON body throws
				// JSONException, which is printed and leaves the badge as it was.
				FinalHttp fhFinalHttp = new FinalHttp();
				fhFinalHttp.get(MyUrl.MY_URL_STRING+"/Home/User/getUserWinCount/uid/"+preferences.getString("uid", ""), new AjaxCallBack<Object>() {
					@Override
					public void onSuccess(Object t) {
						super.onSuccess(t);
						try {
							JSONObject jsonObject = new JSONObject(t.toString());
							String user_win_count = jsonObject.getString("user_win_count");
							if(user_win_count.equals("0")){
								circle_red_wode.setVisibility(View.GONE);
							}else{
								circle_red_wode.setVisibility(View.VISIBLE);
								
							}

						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				});
				setTab(0);
				break;
			case R.id.tab_yiwen_img:
				// Same win-count refresh as the first tab, followed by tab 1.
				FinalHttp fhFinalHttp1 = new FinalHttp();
				fhFinalHttp1.get(MyUrl.MY_URL_STRING+"/Home/User/getUserWinCount/uid/"+preferences.getString("uid", ""), new AjaxCallBack<Object>() {
					@Override
					public void onSuccess(Object t) {
						super.onSuccess(t);
						try {
							JSONObject jsonObject = new JSONObject(t.toString());
							String user_win_count = jsonObject.getString("user_win_count");
							if(user_win_count.equals("0")){
								circle_red_wode.setVisibility(View.GONE);
							}else{
								circle_red_wode.setVisibility(View.VISIBLE);
							}

							
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				});
				setTab(1);
				break;
			case R.id.tab_faxian_img:
				FinalHttp fhFinalHttp2 = new FinalHttp();
				fhFinalHttp2.get(MyUrl.MY_URL_STRING+"/Home/User/getUserWinCount/uid/"+preferences.getString("uid", ""), new AjaxCallBack<Object>() {
					@Override
					public void onSuccess(Object t) {
						super.onSuccess(t);
						try {
							JSONObject jsonObject = new JSONObject(t.toString());
							String user_win_count = jsonObject.getString("user_win_count");
							if(user_win_count.equals("0")){
								circle_red_wode.setVisibility(View.GONE);
							}else{
								circle_red_wode.setVisibility(View.VISIBLE);
							}

							
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				});
				setTab(2);
				break;
			case R.id.tab_qingdan_layout:
				FinalHttp fhFinalHttp3 = new FinalHttp();
				fhFinalHttp3.get(MyUrl.MY_URL_STRING+"/Home/User/getUserWinCount/uid/"+preferences.getString("uid", ""), new AjaxCallBack<Object>() {
					@Override
					public void onSuccess(Object t) {
						super.onSuccess(t);
						try {
							JSONObject jsonObject = new JSONObject(t.toString());
							String user_win_count = jsonObject.getString("user_win_count");
							if(user_win_count.equals("0")){
								circle_red_wode.setVisibility(View.GONE);
							}else{
								circle_red_wode.setVisibility(View.VISIBLE);
							}

							
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				});
				
				// Tab 3 needs a login: without one, DengluActivity opens and the visible tab stays
				// unchanged. The win-count request above is sent either way.
				if (!app.isLogin()) {
					it = new Intent(MainActivity.this, DengluActivity.class);
					startActivity(it);
				} else {
					setTab(3);
				}
				break;
			case R.id.tab_wode_img:
				FinalHttp fhFinalHttp4 = new FinalHttp();
				fhFinalHttp4.get(MyUrl.MY_URL_STRING+"/Home/User/getUserWinCount/uid/"+preferences.getString("uid", ""), new AjaxCallBack<Object>() {
					@Override
					public void onSuccess(Object t) {
						super.onSuccess(t);
						try {
							JSONObject jsonObject = new JSONObject(t.toString());
							String user_win_count = jsonObject.getString("user_win_count");
							if(user_win_count.equals("0")){
								circle_red_wode.setVisibility(View.GONE);
								// Also mirrors the badge into the circle_red view inside the WoDe
								// fragment's layout, which is reached through the fragment manager
								// by its layout id.
								getFragmentManager().findFragmentById(R.id.WoDe_fragment).getView().findViewById(R.id.circle_red).setVisibility(View.GONE);
							}else{
								circle_red_wode.setVisibility(View.VISIBLE);
								getFragmentManager().findFragmentById(R.id.WoDe_fragment).getView().findViewById(R.id.circle_red).setVisibility(View.VISIBLE);
							}

							
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				});
				// Same login gate as tab 3, applied to tab 4.
				if (!app.isLogin()) {
					it = new Intent(MainActivity.this, DengluActivity.class);
					startActivity(it);
				} else {
					setTab(4);
				}
				break;

			default:
				break;
			}
		}
	};
	@Override
	protected void onPause() {
	    super.onPause();
	    JPushInterface.onPause(this);
	}
	 
	@Override
	protected void onResume() {
		super.onResume();
		JPushInterface.onResume(this);
		// This class only reads isWelcome and never resets it, so each resume while it is true
		// opens tab 3 again.
		if (app.isWelcome() == true) {// 判断欢迎界面是否跳过来的
			setTab(3);
		}
		/**
		 * 未登录时隐藏角标
		 */
		if (!app.isLogin()) {
			xiaohongdian.setVisibility(View.GONE);
			circle_red_wode.setVisibility(View.GONE);
			// For a logged-out user, a pending isTabFour request opens the login screen instead of
			// tab 4. The flag is cleared so that the next resume does not repeat this.
			if (app.isTabFour()) {
				it = new Intent(MainActivity.this, DengluActivity.class);
				startActivity(it);
				app.setTabFour(false);
			}
		}

		// When logged in, the win-count badge is refreshed the same way as on tab clicks. A
		// pending isTabFour request then opens tab 4 and clears the flag.
		if (app.isLogin()) {
			FinalHttp fhFinalHttp = new FinalHttp();
			fhFinalHttp.get(MyUrl.MY_URL_STRING+"/Home/User/getUserWinCount/uid/"+preferences.getString("uid", ""), new AjaxCallBack<Object>() {
				@Override
				public void onSuccess(Object t) {
					super.onSuccess(t);
					try {
						JSONObject jsonObject = new JSONObject(t.toString());
						String user_win_count = jsonObject.getString("user_win_count");
						if(user_win_count.equals("0")){
							circle_red_wode.setVisibility(View.GONE);
						}else{
							circle_red_wode.setVisibility(View.VISIBLE);
						}

						
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			});
			if (app.isTabFour()) {
				setTab(4);
				app.setTabFour(false);
			}
		} else {
			// When logged out, isBack returns the user to tab 0 once and is then cleared.
			if (app.isBack()) {
				setTab(0);
				app.setBack(false);
			}
		}

		// Runs on every resume whatever the login state, so the list badge is fetched again each
		// time the activity comes back to the foreground.
		upDateNum();

	}

	// 列表跳转购物车角标
	public void upDateNum() {
		// Requests the list for app.getUid() and expects a JSON array. An empty array hides
		// xiaohongdian with INVISIBLE, which keeps its layout space; otherwise the badge shows the
		// element count, e.g. 3 entries display "3". A body that is not an array throws
		// JSONException, which is printed and leaves the badge unchanged.
		FinalHttp fh = new FinalHttp();
		fh.get(MyUrl.MY_URL_STRING+"/Home/List/index/userid/" + app.getUid(),
				new AjaxCallBack<Object>() {

					@Override
					public void onSuccess(Object t) {
						super.onSuccess(t);
						try {
							JSONArray jsonArray = new JSONArray(t.toString());
							if (jsonArray.length() == 0) {
									xiaohongdian.setVisibility(View.INVISIBLE);
							} else {
									xiaohongdian.setVisibility(View.VISIBLE);
									xiaohongdian.setText(jsonArray.length()+"");
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				});
	
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);

		app = (BaseAplication) getApplication();
		preferences = getSharedPreferences("xiuyixiu", MODE_PRIVATE);
		// A stored true marks the application as logged in; false leaves whatever login state the
		// application object already holds.
		Isdenglu = preferences.getBoolean("isLogin", false);
		if (Isdenglu) {
			app.setLogin(true);
		}
		// The uid reaches the application only when non-empty. The win-count URLs read it straight
		// from preferences, so an empty uid gives a URL ending in "/uid/".
		String uid = preferences.getString("uid", "");
		boolean isthirdLogin = preferences.getBoolean("isthirdLogin", false);
		app.setThirdLogin(isthirdLogin);
		
		if (!TextUtils.isEmpty(uid)) {
			app.setUid(uid);
		}
		app.setUser_name(preferences.getString("user_nike_name", ""));

		tab_shouye_img = (TextView) findViewById(R.id.tab_shouye_img);
		tab_yiwen_img = (TextView) findViewById(R.id.tab_yiwen_img);
		tab_faxian_img = (TextView) findViewById(R.id.tab_faxian_img);
		circle_red_wode = (TextView) findViewById(R.id.circle_red_wode);
		tab_qingdan_img = (TextView) findViewById(R.id.tab_qingdan_img);
		tab_wode_img = (TextView) findViewById(R.id.tab_wode_img);
		xiaohongdian = (TextView) findViewById(R.id.xiaohongdian);
		qingdan_num = (TextView) findViewById(R.id.qingdan_num);
		tab_qingdan_layout = (RelativeLayout) findViewById(R.id.tab_qingdan_layout);
		 
		// This order must match the fragment list below, since setTab uses the same index for
		// both.
		mTabLists = new ArrayList<TextView>();
		mTabLists.add(tab_shouye_img);
		mTabLists.add(tab_yiwen_img);
		mTabLists.add(tab_faxian_img);
		mTabLists.add(tab_qingdan_img);
		mTabLists.add(tab_wode_img);

		// 得到fragment的管理者
		manager = getFragmentManager();
		// Fragments are looked up from the inflated layout rather than created here, so all five
		// exist from the start and are only shown or hidden.
		ShouYe_fragment = manager.findFragmentById(R.id.ShouYe_fragment);// 获取五个界面
		YiWen_fragment = manager.findFragmentById(R.id.YiWen_fragment);
		FaXian_fragment = manager.findFragmentById(R.id.FaXian_fragment);
		QingDan_fragment = manager.findFragmentById(R.id.QingDan_fragment);
		WoDe_fragment = manager.findFragmentById(R.id.WoDe_fragment);

		list = new ArrayList<Fragment>();
		list.add(ShouYe_fragment);
		list.add(YiWen_fragment);
		list.add(FaXian_fragment);
		list.add(QingDan_fragment);
		list.add(WoDe_fragment);
		
		// Needs manager, list and mTabLists filled first; it shows the first fragment and hides
		// the other four.
		setTab(0);

		tab_shouye_img.setOnClickListener(mListener);
		tab_yiwen_img.setOnClickListener(mListener);
		tab_faxian_img.setOnClickListener(mListener);
		tab_qingdan_layout.setOnClickListener(mListener);
		tab_wode_img.setOnClickListener(mListener);
	}

	// 双击退出
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Example: a press at 10000 ms with mExitTime 0 shows the toast and stores 10000. A
			// press at 11500 comes 1500 ms later, within 2000, and finishes. A press at 13000
			// would show the toast again.
			if ((System.currentTimeMillis() - mExitTime) > 2000) {
				Toast.makeText(MainActivity.this, "再按一次退出程序", Toast.LENGTH_SHORT)
						.show();
				mExitTime = System.currentTimeMillis();
			} else {
				finish();
			}
			// Returning true consumes each back press, so the default back handling never runs for
			// it.
			return true;
		}
		return super.onKeyDown(keyCode, event);

	}

	/**
	 * Builds one transaction that shows list[pos], hides every other fragment and marks only
	 * mTabLists[pos] as selected; for example, pos 2 shows FaXian_fragment and selects
	 * tab_faxian_img. A pos outside 0 to 4 hides all fragments and selects no tab.
	 */
	public void setTab(int pos) {
		FragmentTransaction ft = manager.beginTransaction();
		for (int i = 0; i < list.size(); i++) {
			if (i == pos) {
				ft.show(list.get(i));
				mTabLists.get(i).setSelected(true);

			} else {
				ft.hide(list.get(i));
				mTabLists.get(i).setSelected(false);

			}
		}
		ft.commit();

	}
}
