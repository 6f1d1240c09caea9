/*
 * Shows one item's current round and lets the user join it. onResume rebuilds the request
 * parameters and calls loadData. loadData picks one of three layouts from the server's "reg" state
 * (in progress, counting down, drawn), then fills the participant list, the image carousel and the
 * user's own numbers. The flag field is false while a load is pending, so the buy buttons, the
 * cart icon and the numbers dialog ignore taps until a response has been fully parsed. The two buy
 * buttons open the bottom popup built by showWindow, which reads all, sy, minBuy and maxNum from
 * the last load, keeps the quantity within the remaining shares and on multiples of minBuy, and
 * posts it as a cart entry. MyCountTimer shows the countdown and reloads when it ends; upDateNum
 * refreshes the cart badge.
 */
package com.ixbero.xiuyixiu.activity;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.text.Editable;
import android.text.Html;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ixbero.xiuyixiu.BaseActivity;
import com.ixbero.xiuyixiu.BaseAplication;
import com.ixbero.xiuyixiu.R;
import com.ixbero.xiuyixiu.tools.BitmapTools;
import com.ixbero.xiuyixiu.tools.GetData;
import com.ixbero.xiuyixiu.tools.GetDataUtil;
import com.ixbero.xiuyixiu.view.CircleImageView;
import com.ixbero.xiuyixiu.view.MyListView;

import java.text.NumberFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.tsz.afinal.FinalBitmap;
import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Item detail screen: current round, draw state, participants and the join popup.
 */
@SuppressLint({ "ShowToast", "SimpleDateFormat" })
public class TcJxxqActivity extends BaseActivity {
	private TextView tv_jieshao;
	private TextView tv1;
	private ViewPager adv_pager;// image carousel
	private LinearLayout group_radio;// container of the carousel indicator dots
	private List<ImageView> mImageViews;// carousel images
	private List<TextView> mRadios;// carousel indicator dots
	// Number of carousel pages from the last load, taken from the length of the "datatop" array.
	private int viewpagers = 0;
	private BaseAplication app;
	private LinearLayout jinxing, daojishi;
	private List<Map<String, String>> listdata;
	// Request parameters for loadData. onResume rebuilds them, and MyCountTimer.onFinish reloads
	// with whatever onResume last stored.
	private Map<String, String> map;
	private MyListView pingjia_listview;
	private FinalBitmap bitmap;
	private CircleImageView my_header;
	private TextView no_canyu, canyu_num;
	private LinearLayout is_canyu, canyu_yes;
	private ProgressBar jinxingbar;
	// Only read from the intent and passed on to the showcase screen.
	private String cid="";
	private TextView lijiduobao, jiaruqingdan;
	private RelativeLayout jiaoxiao;
	private TextView huojiangzhe, daojishi_time;
	// The user's own numbers in this round, refilled on each load; WinnerAdapter shows them and
	// canyu_num shows how many there are.
	private List<String> numList;
	private LinearLayout qs_layout;
	private String tag = "0";
	private String type = "0";
	// aid identifies the item and qs the round; qs is sent as "numberID" in the cart request and
	// is part of the calculation page address.
	private String aid = "", qs = "";
	// ljqw reopens this screen with this value as its "qs" extra, which jumps to the round
	// currently open for joining.
	private String nowPeriods = "";// period currently running
	// "0" means no step size. Any other value makes the popup round quantities to multiples of it,
	// never below it. The value comes from "datamid" and keeps its previous value when that key is
	// missing.
	private String minBuy = "0";
	private PopupWindow popupWindow;
	// qs_add and qs_reduce change the period count only when this is 1; any other value shows a
	// toast instead.
	private int PeriodsFlag = 0;
	// Upper cap for the popup quantity, equal to total minus joined. It is set only in the "0"
	// state, so other states keep the previous value (initially 0).
	private int maxNum = 0;
	private String winningUserID = "";
	// Parses both the countdown end and the server's current time with this pattern, so the
	// remaining time is measured on the server clock rather than the device clock.
	private SimpleDateFormat format = new SimpleDateFormat(
			"yyyy-MM-dd HH:mm:ss");
	 // Brief name followed by the round's name; it is the title of the join popup and of the
	 // numbers dialog.
	 private String ProductBriefName="";
	 // Total and remaining shares as decimal strings from the "0" state; showWindow parses all as
	 // the divisor of the winning chance.
	 private String all = "",sy ="";
	// URL of the first carousel image, reused as the popup thumbnail.
	private String imgUrlString = "";
	private LinearLayout yjx_add_layout;
	private RelativeLayout wjx_add_layout;
	private TextView img_logo;
	private TextView hongdian;
	private TextView xiaohongdian;
	// true once the detail data has been loaded
	private boolean flag;
	@Override
	protected void onResume() {
		// Rebuilding map here means a login made in another screen adds "uid" on return, and the
		// data is fetched again every time the screen comes back.
		super.onResume();
		map = new HashMap<String, String>();

		map.put("aid", aid);
		map.put("qs", qs);
		// Without a uid the server request omits it, and loadData then shows the not-logged-in
		// view instead of the user's numbers.
		if (!TextUtils.isEmpty(app.getUid())) {
			map.put("uid", app.getUid());
		}
		
		upDateNum();// refresh the cart badge
		loadData();
	}

	private ImageView back_img;
	private TextView ckhm_tv;

	private RelativeLayout wangqijiexiaoLayout;
	private TextView no_login;
	private RelativeLayout GoodsDetail;
	private TextView ljqw;
	// winner info
	private TextView jiexiaoshijian;
	private TextView ip;
	private TextView luck_num;
	private TextView jisuanxiangqing1;
	private RelativeLayout shaodan_share;
	private String winNumString = "";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Only binds views, reads extras and wires listeners; the first data load happens in
		// onResume, which runs after this method.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_tc_jxxq);
		app = (BaseAplication) getApplication();
		numList = new ArrayList<String>();
		wjx_add_layout=(RelativeLayout) findViewById(R.id.wjx_add_layout);
		yjx_add_layout=(LinearLayout) findViewById(R.id.yjx_add_layout);
		shaodan_share = (RelativeLayout) findViewById(R.id.shaodan_share);
		GoodsDetail = (RelativeLayout) findViewById(R.id.GoodsDetail);
		ljqw = (TextView) findViewById(R.id.ljqw);
		tv1 = (TextView) findViewById(R.id.tv1);
		listdata = new ArrayList<Map<String, String>>();
		jiaoxiao = (RelativeLayout) findViewById(R.id.jiaoxiao);
		jinxing = (LinearLayout) findViewById(R.id.jinxing);
		daojishi = (LinearLayout) findViewById(R.id.daojishi);
		wangqijiexiaoLayout=(RelativeLayout) findViewById(R.id.WangQiJieXiao);
		img_logo = (TextView) findViewById(R.id.img_logo);
		tv_jieshao = (TextView) findViewById(R.id.tv_jieshao);
		jinxing_yicanyu = (TextView) findViewById(R.id.jinxing_yicanyu);
		jinxing_zongxu = (TextView) findViewById(R.id.jinxing_zongxu);
		jinxing_shengyu = (TextView) findViewById(R.id.jinxing_shengyu);
		daojishi_time = (TextView) findViewById(R.id.daojishi_time);
		huojiangzhe = (TextView) findViewById(R.id.huojiangzhe);
		xiaohongdian = (TextView) findViewById(R.id.hongdian);
		ckhm_tv=(TextView) findViewById(R.id.ckhm_tv);
		jiexiaoshijian = (TextView) findViewById(R.id.jiexiaoshijian);
		ip = (TextView) findViewById(R.id.ip);
		luck_num = (TextView) findViewById(R.id.luck_num);
		jisuanxiangqing1 = (TextView) findViewById(R.id.jisuanxiangqing1);
	
	
		GoodsDetail.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(TcJxxqActivity.this,
						WebActivity.class);
				intent.putExtra("title", "\u56fe\u6587\u8be6\u60c5");
				intent.putExtra("web",
						"http://shop-server.example/index.php?s=/home/shop/productContent/aid/"
								+ aid );
				startActivity(intent);

			}
		});
		
		// The showcase screen receives both aid and cid, where cid comes only from this screen's
		// own intent.
		shaodan_share.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(TcJxxqActivity.this, JiangPinShaiDanActivity.class);
				
				intent.putExtra("aid", aid);
				intent.putExtra("cid", cid);
				System.out.println("cid"+cid);
				startActivity(intent);
			}
		});
		// Opens the calculation page for this item and round; both aid and qs are part of its
		// address.
		jisuanxiangqing1.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(TcJxxqActivity.this,
						WebActivity.class);
				intent.putExtra("title", "\u8ba1\u7b97\u8be6\u60c5");
				intent.putExtra("web",
						"http://shop-server.example/index.php?s=/Home/Shop/winnernum/aid/"
								+ aid + "/qs/" + qs);
				startActivity(intent);
			}
		});
		my_header = (CircleImageView) findViewById(R.id.my_header);
		no_login = (TextView) findViewById(R.id.no_login);
		is_canyu = (LinearLayout) findViewById(R.id.is_canyu);
		canyu_yes = (LinearLayout) findViewById(R.id.canyu_yes);
		no_canyu = (TextView) findViewById(R.id.no_canyu);
		canyu_num = (TextView) findViewById(R.id.canyu_num);
		jinxingbar = (ProgressBar) findViewById(R.id.jinxingbar);
	
		// Extras are read in order, so a non-empty "aiid" overrides "aid". Missing or empty extras
		// leave the fields at "".
		if (!TextUtils.isEmpty(getIntent().getStringExtra("aid"))) {
			aid = getIntent().getStringExtra("aid");
		}
		if (!TextUtils.isEmpty(getIntent().getStringExtra("aiid"))) {
			aid = getIntent().getStringExtra("aiid");
		}
		if (!TextUtils.isEmpty(getIntent().getStringExtra("qs"))) {
			qs = getIntent().getStringExtra("qs");
		}
		if (!TextUtils.isEmpty(getIntent().getStringExtra("cid"))) {
			cid = getIntent().getStringExtra("cid");
		}
		
		bitmap = FinalBitmap.create(TcJxxqActivity.this);
		// Images that fail to load show the launcher icon instead.
		bitmap.configLoadfailImage(R.drawable.ic_launcher);
		
		back_img = (ImageView) findViewById(R.id.back_img);
		back_img.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		wangqijiexiaoLayout.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent=new Intent(TcJxxqActivity.this, WangqijiexxiaoActivity.class);
				intent.putExtra("aid", aid);
				startActivity(intent);
			}
		});

		group_radio = (LinearLayout) findViewById(R.id.group_radio);
		adv_pager = (ViewPager) findViewById(R.id.adv_pager);
		mRadios = new ArrayList<TextView>();
		// Dot i belongs to page i because loadData creates one dot per carousel image in the same
		// order.
		adv_pager.setOnPageChangeListener(new OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {
				// highlight the dot of the shown page
				for (int i = 0; i < mRadios.size(); i++) {
					if (i == position) {
						(mRadios.get(i)).setSelected(true);
					} else {
						(mRadios.get(i)).setSelected(false);
					}
				}
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}

			@Override
			public void onPageScrollStateChanged(int arg0) {
			}
		});
		pingjia_listview = (MyListView) findViewById(R.id.pingjia_listview);
		lijiduobao = (TextView) findViewById(R.id.lijiduobao);
		jiaruqingdan = (TextView) findViewById(R.id.jiaruqingdan);
		// Buy now: opens the popup in mode 0 when a uid is present, otherwise opens the login
		// screen. Taps are ignored until flag is set.
		lijiduobao.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (flag) {
					if (!TextUtils.isEmpty(app.getUid())) {
						showWindow(0);
					} else {
						Intent it = new Intent(TcJxxqActivity.this,
								DengluActivity.class);
						startActivity(it);
					}

				}
			}
		});
		
		// Add to list: the same gate as the buy button, but the popup opens in mode 1.
		jiaruqingdan.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (flag) {
					if (!TextUtils.isEmpty(app.getUid())) {
						showWindow(1);
					} else {
						Intent it = new Intent(TcJxxqActivity.this,
								DengluActivity.class);
						startActivity(it);
					}
				}
			}
		});
		// Starts a fresh copy of this screen for the current round and closes this one, so Back
		// does not return to the old round.
		ljqw.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent itIntent = new Intent(TcJxxqActivity.this,
						TcJxxqActivity.class);
				itIntent.putExtra("aid", aid);
				itIntent.putExtra("qs", nowPeriods);
				startActivity(itIntent);
				finish();

			}
		});
		
		ckhm_tv.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (flag) {
					showNumID();
				}
			}
		});

		qingdan = (ImageView) findViewById(R.id.qingdan);
		// Opens the cart tab of MainActivity ("car") when logged in. This check uses app.isLogin()
		// rather than the uid test used by the buy buttons.
		qingdan.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (flag) {
					if (app.isLogin()) {
						Intent itIntent = new Intent(TcJxxqActivity.this,
								MainActivity.class);
						itIntent.putExtra("flag", "car");
						app.setWelcome(true);
						startActivity(itIntent);
					} else {
						Intent it = new Intent(TcJxxqActivity.this,
								DengluActivity.class);
						app.setDenglu2(true);
						startActivity(it);
					}

				}
			}
		});
        hongdian = (TextView) findViewById(R.id.hongdian);
        // onResume calls this again right afterwards, so the first start requests the badge twice.
        upDateNum();
	
	}

	private TextView jinxing_yicanyu;

	private TextView jinxing_shengyu;

	private TextView jinxing_zongxu;

	/**
	 * Loads the item detail data.
	 */
	public void loadData() {
		// Clearing flag first makes every flag-gated button ignore taps until this response has
		// been fully handled. The progress dialog is closed on success and in both catch blocks.
		flag = false;
		showDialog();
		// The response string arrives in getResult and is parsed as a JSON object. A missing
		// required key throws a JSONException, which skips the rest of the handler.
		new GetData(map, "http://shop-server.example/index.php?s=/Home/Shop/index") {
			@Override
			public void getResult(String result) {
				JSONObject object;
				try {
					object = new JSONObject(result);
					// reg: "0" in progress, "1" counting down, "2" drawn
					String reg = object.getString("reg");
					JSONObject jsonObject = object.getJSONObject("datamid");
					// For example, a brief name "A" and a name "B" give "AB", which is shown as
					// the popup and dialog title.
					ProductBriefName = object.getString("ProductBriefName")+jsonObject.getString("name");
					nowPeriods = object.getString("nowPeriods");
					if (!TextUtils.isEmpty(nowPeriods)) {
						tv1.setText("\u7b2c"+ nowPeriods+ "\u671f\u6b63\u5728\u706b\u70ed\u8fdb\u884c\u4e2d...");
					}
					// getInt throws when the key is absent, so a response without "PeriodsFlag"
					// never reaches the layout code below.
					PeriodsFlag = object.getInt("PeriodsFlag");  // 1 allows buying several periods
					// The inner catch makes "minBuy" optional; without it the previous value
					// stays.
					try { 
						minBuy = jsonObject.getString("minBuy");
					} catch (Exception e) {
					}
					// Drawn: shows the winner block with avatar, name, draw time and winning
					// number. winNumString feeds WinnerAdapter's highlight.
					if (reg.equals("2")) {
						yjx_add_layout.setVisibility(View.VISIBLE);
						wjx_add_layout.setVisibility(View.GONE);
						jinxing.setVisibility(View.GONE);
						daojishi.setVisibility(View.GONE);
						jiaoxiao.setVisibility(View.VISIBLE);
						winningUserID = object.getString("winningUserID");
						img_logo.setText("\u5df2\u63ed\u6653");
						tv_jieshao.setText(transferBiaoQing(jsonObject.getString("name"), object.getString("ProductBriefName"), R.drawable.yijiexiao));
						BitmapTools.returnBitMap(object.getString("winningImage"), my_header);
						huojiangzhe.setText(object.getString("userName")); 
						jiexiaoshijian.setText(object.getString("winningTime"));
						luck_num.setText(object.getString("winningID"));
						winNumString = object.getString("winningID");
					} else if (reg.equals("1")) {
						yjx_add_layout.setVisibility(View.VISIBLE);
						wjx_add_layout.setVisibility(View.GONE);
						jinxing.setVisibility(View.GONE);
						daojishi.setVisibility(View.VISIBLE);
						jiaoxiao.setVisibility(View.GONE);
						img_logo.setText("\u5012\u8ba1\u65f6");
						tv_jieshao.setText(transferBiaoQing(jsonObject.getString("name"), object.getString("ProductBriefName"), R.drawable.daojishi));
						String djs_end_time = object.getString("countdownTime");  // countdown end time
						String now_time = object.getString("nowtime");// server time
						// For example, an end of 10:00:05 and a now of 10:00:00 on the same day
						// give 5000 ms.
						long time = format.parse(djs_end_time).getTime()- format.parse(now_time).getTime();
						// Cancelling first ensures that a reload during a countdown does not leave
						// two timers writing to daojishi_time.
						if (timer != null) {
							timer.cancel();
						}
						// Ticks every 33 ms, so the displayed value changes roughly thirty times a
						// second.
						timer = new MyCountTimer(time, 33,
								daojishi_time);
						timer.start();
					} else if (reg.equals("0")) {
						yjx_add_layout.setVisibility(View.GONE);
						wjx_add_layout.setVisibility(View.VISIBLE);
						jinxing.setVisibility(View.VISIBLE);
						daojishi.setVisibility(View.GONE);
						jiaoxiao.setVisibility(View.GONE);
						img_logo.setText("\u8fdb\u884c\u4e2d");
						tv_jieshao.setText(transferBiaoQing(jsonObject.getString("name"), object.getString("ProductBriefName"), R.drawable.jinxingzhong));
						all = jsonObject.getString("all");
						String join = jsonObject.getString("join");
						sy =String.valueOf(Integer.parseInt(all) - Integer.parseInt(join));
						jinxingbar.setMax(Integer.parseInt(all));
						jinxingbar.setProgress(Integer.parseInt(join));
						jinxing_yicanyu.setText(join);
						jinxing_zongxu.setText(all);
						jinxing_shengyu.setText(sy);
						maxNum = Integer.parseInt(all)- Integer.parseInt(join);
					} else if (reg.equals("3")){
						Toast.makeText(TcJxxqActivity.this, "\u600e\u4e48\u4f1a\u51fa\u67653\uff1f\uff1f\uff1f", Toast.LENGTH_SHORT).show();
					}
					// The joined-numbers section is shown only when a uid exists; otherwise the
					// not-logged-in view replaces it.
					if (!TextUtils.isEmpty(app.getUid())) { 
						no_login.setVisibility(View.GONE);
						is_canyu.setVisibility(View.VISIBLE);
						JSONArray array = object.getJSONArray("winningJoinList");
						// A non-empty first entry means the user has numbers in this round.
						// numList is cleared before refilling so that reloads do not accumulate
						// entries.
						if (!TextUtils.isEmpty(array.getString(0))) {
							no_canyu.setVisibility(View.GONE);
							canyu_yes.setVisibility(View.VISIBLE);
							numList.clear();
							for (int i = 0; i < array.length(); i++) {
								numList.add(array.getString(i));
							}
							canyu_num.setText(numList.size() + "");
						} else {
							no_canyu.setVisibility(View.VISIBLE);
							canyu_yes.setVisibility(View.GONE);
						}
					} else {
						no_login.setVisibility(View.VISIBLE);
						is_canyu.setVisibility(View.GONE);
					}
					// Each participant becomes a map of string fields. listdata is cleared first
					// and a new adapter is set after every load.
					JSONArray dataArray = object.getJSONArray("data");
					 listdata.clear();
					for (int i = 0; i < dataArray.length(); i++) {
						JSONObject jObject = dataArray.getJSONObject(i);
						Map<String, String> map = new HashMap<String, String>();
						map.put("img", jObject.getString("img"));
						map.put("name", jObject.getString("name"));
						map.put("ip", jObject.getString("ip"));
						map.put("joined", jObject.getString("joined"));
						map.put("time", jObject.getString("time"));
						map.put("userid", jObject.getString("userid"));
						listdata.add(map);
					}
					pingjia_listview.setAdapter(new MyListAdapter());

					// A new ImageView list replaces the old one on every load, and the first
					// image's URL is kept for the popup thumbnail.
					JSONArray datatop = object.getJSONArray("datatop");
					viewpagers = datatop.length();
					mImageViews = new ArrayList<ImageView>();
					for (int i = 0; i < datatop.length(); i++) {
						ImageView imageView = new ImageView(TcJxxqActivity.this);
						bitmap.display(imageView,
								datatop.getJSONObject(i).getString("picker"));
						mImageViews.add(imageView);
						if (i == 0) {
							imgUrlString = datatop.getJSONObject(i)
									.getString("picker");
						}
					}
					adv_pager.setAdapter(new MyAdapter());
					adv_pager.setFocusable(true);
					adv_pager.setFocusableInTouchMode(true);
					adv_pager.requestFocus();

					// Old dots are removed before new ones are added, so the number of dots always
					// matches mImageViews. Each dot is 20×20 px with a 10 px left margin, and the
					// first one starts selected.
					group_radio.removeAllViews();
					mRadios.clear();
					for (int i = 0; i < mImageViews.size(); i++) {
						TextView radio = new TextView(TcJxxqActivity.this);
						LinearLayout.LayoutParams params = new LayoutParams(20,
								20);
						params.setMargins(10, 0, 0, 0);

						radio.setLayoutParams(params);
						radio.setBackground(getResources().getDrawable(
								R.drawable.radio_select));
						if (i == 0) {
							radio.setSelected(true);
						}
						group_radio.addView(radio);
						mRadios.add(radio);
					}
					// Reached only after the whole response parsed; after an exception flag stays
					// false until a later load succeeds.
					flag = true;
					dismissDialog();

				} catch (JSONException e) {
					e.printStackTrace();
					dismissDialog();
				} catch (ParseException e) {
					e.printStackTrace();
					dismissDialog();
				}

			}
		}.startTask();

	}
	
	/**
	 * Loads the number of entries in the user's list for the badge.
	 */
	public void upDateNum() {
		// Fetches the user's list as a JSON array and shows its length on the badge, hiding the
		// badge for an empty array. A failure or an unparsable body leaves the badge unchanged.
		FinalHttp fh = new FinalHttp();
		String url = "http://shop-server.example/index.php?s=/Home/List/index/userid/"+app.getUid();
		fh.get(url, new AjaxCallBack<Object>() {

			@Override
			public void onSuccess(Object t) {
				super.onSuccess(t);
				try {
					JSONArray jsonArray = new JSONArray(
							t.toString());
					if (jsonArray.length() == 0) {
						hongdian.setVisibility(View.INVISIBLE);
					} else {
						hongdian.setVisibility(View.VISIBLE);
						hongdian.setText(jsonArray.length() + "");
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
			}
		});
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The next onTick sees this flag and cancels the countdown.
		isCountTime = false;

	}

	// Builds a new popup on every call: mode 0 buys now, mode 1 only adds to the list. It relies
	// on all, sy, minBuy and maxNum from the last successful load, and isBaoWei is reset so that
	// each popup starts with the all-remaining toggle off.
	private void showWindow(final int position) {
		isBaoWei = false;
		View contentView=getLayoutInflater().inflate(R.layout.num_select_layout, null);
		qs_layout = (LinearLayout) contentView.findViewById(R.id.qs_layout);
		TextView commit = (TextView) contentView.findViewById(R.id.commit);
		final EditText nums = (EditText) contentView.findViewById(R.id.nums);
		final EditText qss = (EditText) contentView.findViewById(R.id.qs);
		ImageView good_img = (ImageView) contentView.findViewById(R.id.good_img);
		bitmap.display(good_img, imgUrlString);
		TextView tv1 = (TextView) contentView.findViewById(R.id.tv1);
		tv1.setText(ProductBriefName);
		TextView tv2 = (TextView) contentView.findViewById(R.id.tv2);
		tv2.setText("\u603b\u9700"+all+"\u4eba\u6b21");
		TextView tv3 = (TextView) contentView.findViewById(R.id.tv3);
		tv3.setText("\u5269\u4f59"+sy+"\u4eba\u6b21");
		final TextView zjl = (TextView) contentView.findViewById(R.id.zjl); // winning chance
		final TextView baowei=(TextView) contentView.findViewById(R.id.baowei);
		// The first tap saves the typed quantity in num_old and fills in maxNum; the second tap
		// restores the saved text. For example, with 3 typed and maxNum 60 the field goes 3 → 60 →
		// 3.
		baowei.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// toggles buying all remaining shares
				isBaoWei = !isBaoWei;
				if (isBaoWei) {
					num_old = nums.getText().toString();
					nums.setText(String.valueOf(maxNum));
					baowei.setText("\u53d6\u6d88");
				}else {
					nums.setText(num_old);
					baowei.setText("\u5305\u5c3e");
				}
			}
		});
		// The period row stays hidden, so the qss field and its buttons are not visible.
		qs_layout.setVisibility(View.GONE);
		// The starting quantity is 1 when minBuy is "0", otherwise minBuy. For example, all 200
		// gives a chance of 0.50% for 1, or 2.50% for a minBuy of 5.
		if (minBuy.equals("0")) {
			nums.setText("1");
			zjl.setText(percent(1.0, Double.parseDouble(all)));
		}else {
			nums.setText(minBuy);
			zjl.setText(percent(Double.parseDouble(minBuy), Double.parseDouble(all)));
		}
		
		// Mode 0 gets the filled red button and mode 1 the outlined one; each mode also has its
		// own text.
		if (position == 0) {
			commit.setBackgroundResource(R.drawable.button_red_p);
			commit.setText("\u7acb\u5373\u593a\u5b9d");
			commit.setTextColor(getResources().getColor(R.color.white));
		}else {
			commit.setBackgroundResource(R.drawable.back_red);
			commit.setText("\u52a0\u5165\u6e05\u5355");
			commit.setTextColor(getResources().getColor(R.color.pink));
		}
		
		// keeps the amount within the remaining shares and updates the chance
		nums.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				// Caps typed values at maxNum. The setText inside this callback fires the watcher
				// once more, and that pass finds the value in range. For example, with maxNum 60
				// and all 100, typing 75 becomes 60, shown as 60.00%.
				String txt = nums.getText().toString().trim();
				if (!TextUtils.isEmpty(txt)) {
					if (Integer.parseInt(txt)>maxNum) {
						nums.setText(String.valueOf(maxNum));
					}
				}
				if(!TextUtils.isEmpty(nums.getText().toString().trim())){
					zjl.setText(percent(Double.valueOf(nums.getText().toString().trim()), Double.parseDouble(all)));
				}else{
					zjl.setText(percent(Double.valueOf(0.0), Double.valueOf(100.0)));
				}
			}
		});
		qss.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
			}
		});
		nums.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// On Done the keyboard is hidden and the quantity is rounded down to a multiple of
				// minBuy. For example, with minBuy 5, 23 becomes 20, while 3 becomes 5 because 3/5
				// is 0.
				if (actionId == EditorInfo.IME_ACTION_DONE){
					InputMethodManager imm = (InputMethodManager) v
							.getContext().getSystemService(
									Context.INPUT_METHOD_SERVICE);
					if (imm.isActive()) {
						imm.hideSoftInputFromWindow(
								v.getApplicationWindowToken(), 0);
					}
					// round down to a multiple of minBuy, at least minBuy
					if (!minBuy.equals("0")) {
						String txt = nums.getText().toString().trim();
						int num1 = TextUtils.isEmpty(txt) ? 0 : Integer.parseInt(txt);
						int num2 = Integer.parseInt(minBuy);
						int num = num1/num2*num2;
						if (num1/num2==0) {
							nums.setText(minBuy);
						}else {
							nums.setText(String.valueOf(num));
						}
					}		
				}
				// Returning false lets the default Done handling run as well.
				return false;
			}
		});
		commit.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Requires a login at submit time too, since the popup can stay open while the
				// login state changes.
				String num = nums.getText().toString().trim();
				if (!app.isLogin()) {
					Intent it = new Intent(TcJxxqActivity.this,
							DengluActivity.class);
					app.setDenglu2(true);
					startActivity(it);
				} else {
					// The same rounding as the Done action is repeated here, since the user may
					// submit without pressing Done. For example, with minBuy 10 an empty field
					// becomes 10 and 34 becomes 30.
					if (!minBuy.equals("0")) {
						int num1 = TextUtils.isEmpty(num) ? 0 : Integer.parseInt(num);
						int num2 = Integer.parseInt(minBuy);
						int shuliang = num1/num2*num2;
						if (shuliang == 0) {
							num = minBuy;
							nums.setText(minBuy);
						}else {
							num = String.valueOf(shuliang);
							nums.setText(String.valueOf(shuliang));
						}
						
					}
					Map<String, String> addMap = new HashMap<String, String>();
					addMap.put("aid", aid);
					addMap.put("uid", app.getUid());
					addMap.put("numberID", qs);
					addMap.put("joinNum", num);
					
					// The popup is closed before the request starts, so its fields cannot change
					// while the request is pending.
					if(popupWindow!=null&&popupWindow.isShowing()){
						popupWindow.dismiss();
					}
					
					// Status 1 shows the server's message and refreshes the badge; mode 0 then
					// opens the cart tab and closes this screen. Any other status only shows the
					// message, and parse errors are ignored.
					new GetData(addMap,"http://shop-server.example/index.php?s=/Home/Shop/add_cart") {

						@Override
						public void getResult(String result) {
							try { 
								JSONObject jsonObject = new JSONObject(result);
								int status = jsonObject.getInt("status");
								if (status == 1) {     // added successfully
									Toast.makeText(TcJxxqActivity.this,jsonObject.getString("info"), Toast.LENGTH_SHORT).show();
									upDateNum();
									if (position == 0 ) {
										Intent itIntent = new Intent(TcJxxqActivity.this,MainActivity.class);
										itIntent.putExtra("flag", "car");
										app.setWelcome(true);
										app.setTabFour(false);
										startActivity(itIntent);
										finish();
									}
								} else {		
									Toast.makeText(TcJxxqActivity.this,jsonObject.getString("info"), Toast.LENGTH_SHORT).show();
								}

							} catch (Exception e) {

							}

						}

					}.startTask();  
					// The badge is also refreshed right after the request starts; the success
					// branch above refreshes it again once the add is confirmed.
					upDateNum();
				}
						
			}
		});
		// An empty field counts as 1, and each tap adds 1 or minBuy. The text watcher then caps
		// the result at maxNum; for example, with minBuy 5 a value of 10 becomes 15.
		TextView num_add = (TextView) contentView.findViewById(R.id.num_add);
		num_add.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				String txt = nums.getText().toString().trim();
				if (TextUtils.isEmpty(txt)) {
					txt = "1";
				}
				int num = Integer.parseInt(txt);
				if (minBuy.equals("0")) {
					num ++;
				}else {
					num = num+Integer.valueOf(minBuy);
				}
				nums.setText(String.valueOf(num));
			}
		});
		TextView qs_add = (TextView) contentView.findViewById(R.id.qs_add);
		// Changes the hidden period count only when multi-period buying is allowed (PeriodsFlag
		// 1); otherwise it shows a toast.
		qs_add.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (PeriodsFlag ==1) {
					String txt = qss.getText().toString().trim();
					int num = Integer.parseInt(txt);
					num ++;
					qss.setText(String.valueOf(num));
				}else {
					Toast.makeText(TcJxxqActivity.this, "\u8be5\u5546\u54c1\u6682\u4e0d\u652f\u6301\u591a\u591a\u671f\u8d2d\u4e70", Toast.LENGTH_SHORT).show();
				}
			}
		});
		TextView num_reduce = (TextView) contentView.findViewById(R.id.num_reduce);
		// A value of 1 is never reduced. In minBuy mode a step that would reach 0 or below is
		// skipped; for example, with minBuy 5, a value of 5 stays 5.
		num_reduce.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				String txt = nums.getText().toString().trim();
				if (TextUtils.isEmpty(txt)) {
					txt = "1";
				}
				int num = Integer.parseInt(txt);
				if (num != 1) {
					if (minBuy.equals("0")) {
						num--;
					}else {
						num = num - Integer.valueOf(minBuy);
						if (num <= 0) {
							return;
						}
					}
					nums.setText(String.valueOf(num));
				}
			}
		});
		TextView qs_reduce = (TextView) contentView.findViewById(R.id.qs_reduce);
		qs_reduce.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (PeriodsFlag ==1) {
					String txt = qss.getText().toString().trim();
					int num = Integer.parseInt(txt);
					if (num != 1) {
						num --;
						qss.setText(String.valueOf(num));
					}
				}else {
					Toast.makeText(TcJxxqActivity.this, "\u8be5\u5546\u54c1\u6682\u4e0d\u652f\u6301\u591a\u591a\u671f\u8d2d\u4e70", Toast.LENGTH_SHORT).show();
				}
			}
		});
		
		TextView exit_tv = (TextView) contentView.findViewById(R.id.exit_tv);
		exit_tv.setOnClickListener(new OnClickListener() {  
			
			@Override
			public void onClick(View v) {
				popupWindow.dismiss();
			}
		});
		
		DisplayMetrics metrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metrics);
		// The popup is full width and as tall as its content, and it is anchored to the bottom of
		// the window that holds jiaruqingdan. Being focusable lets its EditTexts receive keyboard
		// input.
		popupWindow = new PopupWindow(contentView, LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT);
		popupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);// keyboard pushes the popup up
		popupWindow.setOutsideTouchable(true);
		popupWindow.setFocusable(true);
		popupWindow.setBackgroundDrawable(new AnimationDrawable()); // needed for outside touches to dismiss
		
		popupWindow.showAtLocation(jiaruqingdan, Gravity.BOTTOM, 0, 0);
	}
	// icon followed by the name and the brief name in red
	public CharSequence transferBiaoQing(String name, String briefName, int imageId) {
		// The drawable's resource id is written as the img source, and imageGetter turns that
		// decimal string back into the drawable.
		return Html.fromHtml("<img src=\""+ imageId + "\">  "+ name +"<font color=#FF0000>"+briefName+"</font>"  , imageGetter, null);
	}
	private Html.ImageGetter imageGetter = new Html.ImageGetter() {
		@Override
		public Drawable getDrawable(String source) {
			// Parses the source back into the resource id written by transferBiaoQing. The bounds
			// are set to the drawable's intrinsic size, so it is drawn at its natural size.
			int id = Integer.parseInt(source);
			Drawable d = getApplicationContext().getResources().getDrawable(id);
			d.setState(new int[] { id });
			d.setBounds(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
			return d;
		}
	};
	/**
	 * Countdown shown until the draw.
	 */
	private boolean isCountTime = true;
	// Kept so that loadData can cancel the previous countdown before starting a new one.
	private MyCountTimer timer;

	// Writes the remaining time, formatted by GetDataUtil.gettext, to the given view on each tick.
	// Once isCountTime is false, the next tick cancels the timer.
	private class MyCountTimer extends CountDownTimer {
		TextView tv;

		public MyCountTimer(long millisInFuture, long countDownInterval, TextView tv) {
			super(millisInFuture, countDownInterval);
			this.tv = tv;
		}

		@Override
		public void onTick(long millisUntilFinished) {
			if (isCountTime) {
				tv.setText(GetDataUtil.gettext(millisUntilFinished));
			} else {
				cancel();
			}
		}

		@Override
		public void onFinish() {
			tv.setText("\u6b63\u5728\u5f00\u5956");
			tv.setTextSize(15.0f);
			loadData();
		}
	}
	private ImageView qingdan;
	private String num_old = "";
	boolean isBaoWei = false;

	// participant list
	@SuppressWarnings("rawtypes")
	class MyListAdapter extends BaseAdapter {

		/**
		 * The participant list reuses row views through ViewHolder, and each bind replaces the
		 * avatar listener for that row's position.
		 */
		@Override
		public int getCount() {
			return listdata.size();
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				convertView = getLayoutInflater().inflate(R.layout.pingjia_item, null);
				holder = new ViewHolder();
				holder.winner_img = (ImageView) convertView.findViewById(R.id.winner_img);
				holder.name_tv = (TextView) convertView
						.findViewById(R.id.name_tv);
				holder.renci_tv = (TextView) convertView
						.findViewById(R.id.renci_tv);
				holder.ip_tv = (TextView) convertView.findViewById(R.id.ip_tv);
				holder.time_tv = (TextView) convertView
						.findViewById(R.id.time_tv);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			String urlString = listdata.get(position).get("img");
			bitmap.display(holder.winner_img, urlString);
			// opens the participant's profile
			holder.winner_img.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = new Intent(TcJxxqActivity.this,
							GeRenZhongXinActivity.class);
					app.setThirdUid(listdata.get(position).get("userid"));
					startActivity(intent);
				}
			});
			holder.name_tv.setText(listdata.get(position)
					.get("name"));
			holder.renci_tv.setText(listdata.get(position).get(
					"joined"));
			holder.ip_tv.setText(listdata.get(position).get("ip"));
			holder.time_tv.setText(listdata.get(position)
					.get("time"));
			return convertView;
		}

		class ViewHolder {
			TextView ip_tv;
			TextView name_tv;
			TextView renci_tv;
			TextView time_tv;
			ImageView winner_img;
		}

	}

	// the user's numbers, the winning one highlighted
	class WinnerAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return numList.size();
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			// A new row is built on every call, with no view reuse. The user's number matching
			// winNumString is shown in pink and all others in black.
			LinearLayout layout = new LinearLayout(TcJxxqActivity.this);
			TextView textView = new TextView(TcJxxqActivity.this);
			layout.addView(textView);
			String txt = numList.get(position);
			textView.setText(txt);
			if (txt.equals(winNumString)) {
				textView.setTextColor(getResources().getColor(R.color.pink));
			}else {
				textView.setTextColor(getResources().getColor(R.color.black));
			}
			return layout;
		}

	}

	// carousel adapter
	class MyAdapter extends PagerAdapter {

		/**
		 * Pages are the ImageViews prebuilt by loadData. instantiateItem returns the view itself,
		 * which is why isViewFromObject can compare by identity.
		 */
		@Override
		public int getCount() {
			return mImageViews.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			container.addView(mImageViews.get(position));
			return mImageViews.get(position);
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView(mImageViews.get(position));
		}

	}

	// winning chance as a percentage with two decimals
	public String percent(Double s1, Double s2) {
		// Divides s1 by s2 and formats the result as a percentage with at least two decimals; for
		// example, 3 of 200 gives 0.015, shown as 1.50%.
		double percent = s1 / s2;
		NumberFormat  nt =   NumberFormat.getPercentInstance();          
		nt.setMinimumFractionDigits(2);
		
		return nt.format(percent);

	}
	// dialog listing the user's numbers
	public void showNumID() {
		// Shows numList in a grid inside a cancelable dialog titled with the product name, with a
		// window alpha of 0.9. The confirm button, a tap outside or Back all close it.
		View view = getLayoutInflater().inflate(R.layout.pop_winner_id_layout,
				null);
		GridView winner_id_gridview = (GridView) view
				.findViewById(R.id.winner_id_gridview);
		winner_id_gridview.setAdapter(new WinnerAdapter());
		TextView title = (TextView) view.findViewById(R.id.title);
		TextView queren_winner_id = (TextView) view
				.findViewById(R.id.queren_winner_id);
		title.setText(ProductBriefName);
		final Dialog choose = new Dialog(this, R.style.mydialogg_style);
		choose.setContentView(view);
		queren_winner_id.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				choose.dismiss();
			}
		});
		choose.setCancelable(true);
		choose.setCanceledOnTouchOutside(true);
		WindowManager.LayoutParams winlp = choose.getWindow().getAttributes();
		winlp.alpha = 0.9f;
		choose.getWindow().setAttributes(winlp);
		choose.show();
	}

}
