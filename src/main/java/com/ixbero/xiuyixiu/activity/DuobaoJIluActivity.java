/*
 * Shows the user's records as three swipeable pages, one fragment each, and keeps two radio groups
 * in step with the pager. onCreate finds the views, opens the "xiuyixiu" preferences and sets up
 * the pager adapter and the listeners. onResume then sends three independent GET requests, each
 * carrying the stored "uid", and writes the returned "allData" value into the matching tab label.
 * Swiping a page checks the matching button in both radio groups, and tapping a button in rGroup
 * moves the pager, so either control drives the other. Leaving by the back image or the back key
 * first stores 4 under "bianliang".
 */
package com.ixbero.xiuyixiu.activity;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.ixbero.xiuyixiu.BaseAplication;
import com.ixbero.xiuyixiu.R;
import com.ixbero.xiuyixiu.fragment.Fragment_dbjl_all;
import com.ixbero.xiuyixiu.fragment.Fragment_dbjl_going;
import com.ixbero.xiuyixiu.fragment.Fragment_dbjl_running;
import com.ixbero.xiuyixiu.view.CustomProgressDialog;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;

import org.json.JSONException;
import org.json.JSONObject;

public class DuobaoJIluActivity extends FragmentActivity {
	private ViewPager vPager;
	private RadioGroup rGroupp;
	private CustomProgressDialog dialog;
	MyFragmentAdapter mfadapter;
	private RadioGroup rGroup;
	RadioButton all_Rb,running_Rb,going_Rb;
	private ImageView back_img;
	
	/**
	 * Assigned in onCreate; onResume reads "uid" from it, which works because Android always calls
	 * onCreate before the first onResume.
	 */
	private SharedPreferences preferences ;
	private BaseAplication app;
	
	
	@Override
	protected void onResume() {
		super.onResume();
		FinalHttp fh =new FinalHttp();
		// Runs on every resume, so the counts refresh after returning from another screen. If no
		// uid is stored, the empty default is put into the path.
		fh.get("http://server.example/index.php?s=/Home/Record/all/userid/"+preferences.getString("uid", "")+"/startPage/1", new AjaxCallBack<Object>() {
			@Override
			public void onSuccess(Object t) {
				
				// Only onSuccess is overridden, so a failed request leaves the label at its text
				// from onCreate or the last success.
				super.onSuccess(t);
				try {
					// A body that is not JSON or has no "allData" key throws JSONException, which
					// is caught and leaves the label unchanged. For example, allData 5 gives the
					// label text followed by " (5)".
					JSONObject job = new JSONObject(t.toString());
					String allData = job.getString("allData");
					
					all_Rb.setText("全部 ("+allData+")");
					
				} catch (JSONException e) {
					e.printStackTrace();
				}	
			}
		});
		
		FinalHttp fh2 =new FinalHttp();
		// Same pattern as the request above, using the "ing" record path and the running_Rb label.
		// The three callbacks can finish in any order because each one writes only its own button.
		fh2.get("http://server.example/index.php?s=/Home/Record/ing/userid/"+preferences.getString("uid", "")+"/startPage/1", new AjaxCallBack<Object>() {
			@Override
			public void onSuccess(Object t) {
				
				super.onSuccess(t);
				try {
					JSONObject job = new JSONObject(t.toString());
					String allData = job.getString("allData");
					
					running_Rb.setText("进行中 ("+allData+")");
					
				} catch (JSONException e) {
					e.printStackTrace();
				}	
			}
		});
		
		FinalHttp fh3 =new FinalHttp();
		// Same pattern for the "jx" record path, whose count goes into the going_Rb label.
		fh3.get("http://server.example/index.php?s=/Home/Record/jx/userid/"+preferences.getString("uid", "")+"/startPage/1", new AjaxCallBack<Object>() {
			@Override
			public void onSuccess(Object t) {
				
				super.onSuccess(t);
				try {
					JSONObject job = new JSONObject(t.toString());
					String allData = job.getString("allData");
					
					going_Rb.setText("已揭晓 ("+allData+")");
					
				} catch (JSONException e) {
					e.printStackTrace();
				}	
			}
		});
		
		
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_duobao_jilu);
		vPager=(ViewPager) findViewById(R.id.vPager);
		rGroup=(RadioGroup) findViewById(R.id.rGroup);
		rGroupp=(RadioGroup) findViewById(R.id.rGroupp);
		
		// Must be opened before the button listeners and onResume use it.
		preferences = getSharedPreferences("xiuyixiu", MODE_PRIVATE);
		
		
		all_Rb=(RadioButton) findViewById(R.id.all_Rb);
		running_Rb=(RadioButton) findViewById(R.id.running_Rb);
		going_Rb=(RadioButton) findViewById(R.id.going_Rb);
		
		back_img = (ImageView) findViewById(R.id.back_img);
		
		
		BaseAplication app=new BaseAplication();
		// Labels start without counts; the onResume callbacks replace them once their responses
		// arrive.
		all_Rb.setText("全部");
		running_Rb.setText("进行中");
		going_Rb.setText("已揭晓");
		
		back_img.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// commit() writes synchronously, so the value is stored before finish() runs.
				preferences.edit().putInt("bianliang",4).commit();
				finish();
			}
		});
		
		mfadapter=new MyFragmentAdapter(getSupportFragmentManager());
		vPager.setAdapter(mfadapter);
		// A limit of 3 keeps every one of the three pages alive, so switching tabs does not
		// recreate their fragments.
		vPager.setOffscreenPageLimit(3);
		
		vPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			
			@Override
			public void onPageSelected(int position) {
				switch (position) {
				case 0:
					rGroupp.check(R.id.all_Rb_img);
					rGroup.check(R.id.all_Rb);
					break;
				case 1:
					rGroupp.check(R.id.running_Rb_img);
					rGroup.check(R.id.running_Rb);
					break;
				case 2:
					rGroupp.check(R.id.going_Rb_img);
					rGroup.check(R.id.going_Rb);
					break;
				
				}
				
			}
			
			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
				
				
			}
			
			@Override
			public void onPageScrollStateChanged(int arg0) {
				
				
			}
		});
		
		vPager.setAdapter(new MyFragmentAdapter(getSupportFragmentManager()));
		vPager.setOffscreenPageLimit(3);
		vPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			
			@Override
			public void onPageSelected(int position) {
				switch (position) {
				case 0:
					rGroupp.check(R.id.all_Rb_img);
					rGroup.check(R.id.all_Rb);
					break;
				case 1:
					rGroupp.check(R.id.running_Rb_img);
					rGroup.check(R.id.running_Rb);
					break;
				case 2:
					rGroupp.check(R.id.going_Rb_img);
					rGroup.check(R.id.going_Rb);
					break;
				
				}
				
			}
			
			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
				
				
			}
			
			@Override
			public void onPageScrollStateChanged(int arg0) {
				
				
			}
		});
		// These are the adapter and page listener that stay in effect, because setAdapter and
		// setOnPageChangeListener each replace what was set before.
		mfadapter=new MyFragmentAdapter(getSupportFragmentManager());
		vPager.setAdapter(mfadapter);
		vPager.setOffscreenPageLimit(3);
		
		vPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			
			@Override
			public void onPageSelected(int position) {
				// Checking rGroup fires its OnCheckedChangeListener, which sets the same page
				// again and re-checks rGroupp. Checking an id that is already checked does not
				// fire the listener again, so the loop stops there.
				switch (position) {
				case 0:
					rGroupp.check(R.id.all_Rb_img);
					rGroup.check(R.id.all_Rb);
					break;
				case 1:
					rGroupp.check(R.id.running_Rb_img);
					rGroup.check(R.id.running_Rb);
					break;
				case 2:
					rGroupp.check(R.id.going_Rb_img);
					rGroup.check(R.id.going_Rb);
					break;
				
				}
				
			}
			
			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
				
				
			}
			
			@Override
			public void onPageScrollStateChanged(int arg0) {
				
				
			}
		});
	  rGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(RadioGroup arg0, int checkedId) {
				// For example, tapping running_Rb checks running_Rb_img and shows page 1. The
				// pager's onPageSelected then re-checks ids that are already checked.
				switch (checkedId) {
				case R.id.all_Rb:
					rGroupp.check(R.id.all_Rb_img);
					vPager.setCurrentItem(0);
					break;
				case R.id.running_Rb:
					rGroupp.check(R.id.running_Rb_img);
					vPager.setCurrentItem(1);
					break;
				case R.id.going_Rb:
					rGroupp.check(R.id.going_Rb_img);
					vPager.setCurrentItem(2);
					break;
				
				}
				
			}
		});		

		
	}			 
	@Override
	protected void onStart() {
		super.onStart();

	}
	/*
	 * 获取菊花图
	 */
	public void showDialog() {
		// The dialog is created once and then reused on later calls.
		if (dialog == null) {
			dialog = new CustomProgressDialog(this);
			dialog.setMessage("正在加载中...");
		}
		dialog.show();
	}
	public void dismissDialog() {
		// Calling this before showDialog, or while the dialog is hidden, does nothing.
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}
	}
	class MFragmentAdapter extends FragmentStatePagerAdapter{
		public MFragmentAdapter(FragmentManager fm) {
			super(fm);
			
		}
		@Override
		public Fragment getItem(int position) {
			Fragment fragment=null;
			switch (position) {
			case 0:
				fragment=new Fragment_dbjl_all();
				break;
			case 1:
				fragment=new Fragment_dbjl_running();
				
				break;
			case 2:
				fragment=new Fragment_dbjl_going();
				
				break;
			}
			return fragment;
		}
		@Override
		public int getCount() {
			return 3;
		}
		
	}
	/**
	 * Supplies a new fragment for positions 0 to 2. Any other position would return null, but
	 * getCount keeps the pager within that range.
	 */
	class MyFragmentAdapter extends FragmentStatePagerAdapter{
		public MyFragmentAdapter(FragmentManager fm) {
			super(fm);
			
		}
		@Override
		public Fragment getItem(int position) {
			Fragment fragment=null;
			switch (position) {
			case 0:
				fragment=new Fragment_dbjl_all();
				break;
			case 1:
				fragment=new Fragment_dbjl_running();
				
				break;
			case 2:
				fragment=new Fragment_dbjl_going();
				
				break;
			}
			return fragment;
		}
		@Override
		public int getCount() {
			return 3;
		}
		
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first press is handled. Key repeats from a held key go to the default handling.
		if (   keyCode == KeyEvent.KEYCODE_BACK   && event.getRepeatCount() == 0 )  
          {  

			// finish() does not end this method, so the preference is still written and the event
			// is consumed.
			finish();
			preferences.edit().putInt("bianliang",4).commit();
             return true;  
          } else {  
             return super.onKeyDown(keyCode, event);  
         }  

	}
}
