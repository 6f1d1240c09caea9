/*
 * Home screen fragment. It builds a pull-to-refresh scroll view holding a banner pager and three
 * grids, and fills them from two server requests issued by init(), which runs on create, on every
 * resume and on each pull-down. Grid 1 lists red-packet winners. Grids 2 and 3 list items ordered
 * by getOrderData, with finished items before running ones, and each running cell gets a
 * MyCountTimer that asks the server for the winner when it expires and switches the cell to its
 * finished layout. The isCountTime flag ties init, the timers and onDestroy together: it is false
 * while a reload is pending or after destruction, so ticking timers cancel themselves. The
 * fragment also checks the app version once on create and turns a scanned QR result into a
 * detail-screen launch.
 */
package com.ixbero.xiuyixiu.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.ixbero.xiuyixiu.BaseAplication;
import com.ixbero.xiuyixiu.BaseFagment;
import com.ixbero.xiuyixiu.R;
import com.ixbero.xiuyixiu.activity.MipcaActivityCapture;
import com.ixbero.xiuyixiu.activity.TcJxxqActivity;
import com.ixbero.xiuyixiu.activity.WebActivity;
import com.ixbero.xiuyixiu.activity.XiuTongchengActivity;
import com.ixbero.xiuyixiu.activity.XiuduobaoActivity;
import com.ixbero.xiuyixiu.activity.XiuhongbaoActivity;
import com.ixbero.xiuyixiu.tools.GetData;
import com.ixbero.xiuyixiu.tools.GetDataUtil;
import com.ixbero.xiuyixiu.tools.NetWork;
import com.ixbero.xiuyixiu.view.MyGridView;
import com.ixbero.xiuyixiu.view.pulltorefresh.PullToRefreshBase;
import com.ixbero.xiuyixiu.view.pulltorefresh.PullToRefreshScrollView;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.tsz.afinal.FinalBitmap;
import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ShouYeFragment extends BaseFagment {
	/**
	 * Request parameters for the main-index call; recreated as an empty map at the start of every
	 * init().
	 */
	private Map<String, String> map;
	private TextView xiuhongbao, xiuduobao, xiutongcheng, xiupaimai,saoma, ckgd_xhb,ckgd_xdb,ckgd_xtc;
	private MyGridView xhb_gridview, xdb_gridview, xtc_gridview;

	/**
	 * Parses the server's "djs_end_time" and "now_time" strings; shared by getOrderData and both
	 * countdown branches of MyGridAdapter.getView.
	 */
	private SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

	/**
	 * Rebuilt as new lists in every main-index response; the adapters index into whichever lists
	 * these fields hold. redList gets both winner arrays, while dbaoList and cityList hold the
	 * ordered results of getOrderData.
	 */
	private List<Map<String, String>> dbaoList, cityList, redList; // 控制三个gridview	
	private ViewPager adv_pager;   //内容控制模块
	/**
	 * Indicator views for the banner; onPageSelected marks only the entry whose index equals the
	 * selected page.
	 */
	private List<TextView> mRadios; // 控制三个点
	/**
	 * Set false when init() starts and in onDestroy, and true only after a main-index response
	 * parses. Each MyCountTimer checks it on every tick and cancels itself when it is false, so
	 * timers from the previous adapters stop once a reload begins.
	 */
	private boolean isCountTime = true;
	/**
	 * One ImageView per banner entry, replaced on every banner response; MyAdapter serves these
	 * same instances as its pages.
	 */
	private List<ImageView> mImageViews;
	private int viewpagers = 0;
	/**
	 * Set by the pull-down listener so that the main-index callback knows to close the refresh
	 * indicator; it is reset there after use.
	 */
	private boolean isrefresh = false;
	private PullToRefreshScrollView mypullrefreshscrollview;
	private SharedPreferences preferences;
	
	//扫码的request对比码
	private static final int SCANNING_REQUEST_CODE = 1;
	//版本更新
	private BaseAplication app;
	private boolean add;
	/**
	 * Endpoint read by MyUPDATETask.doInBackground; the response must be JSON with "version" and
	 * "url".
	 */
	private static String URL_STR_UPDATE = "http://app-server.example/index.php?s=/home/user/versionUpdateFlag"; //版本更新URL
	/**
	 * Shared image loader for banner and grid images; a failed load shows the launcher icon
	 * instead.
	 */
	private FinalBitmap bitmap;

	/**
	 * Inflates two layouts. rootView holds the scan button and the pull-to-refresh container,
	 * while view holds the pager, entries and grids and is placed inside the scroll view near the
	 * end. Listeners are wired here, and rootView is what the fragment shows.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_shouye, container, false);
		// Inflated without a parent because it is added later to the refreshable ScrollView rather
		// than to container.
		View view = LayoutInflater.from(getActivity()).inflate(R.layout.shouye_pullrefresh_layouts, null);
		bitmap = FinalBitmap.create(getActivity());
		bitmap.configLoadfailImage(R.drawable.ic_launcher);
		adv_pager = (ViewPager) view.findViewById(R.id.adv_pager);
		mRadios = new ArrayList<TextView>();
		app = new BaseAplication();
		preferences = getActivity().getSharedPreferences("xiuyixiu", Activity.MODE_PRIVATE);
		//进入主页后，判断更新
		if (NetWork.isNetworkAvailable(mActivity)) {
			new MyUPDATETask().execute();
		} else {
			Toast.makeText(mActivity, "当前网络连接不可用", Toast.LENGTH_SHORT).show();
		}
		init();
		xhb_gridview = (MyGridView) view.findViewById(R.id.xhb_gridview);
		xdb_gridview = (MyGridView) view.findViewById(R.id.xdb_gridview);
		xtc_gridview = (MyGridView) view.findViewById(R.id.xtc_gridview);
		xhb_gridview.setSelector(new ColorDrawable(Color.TRANSPARENT));
		xdb_gridview.setSelector(new ColorDrawable(Color.TRANSPARENT));
		xtc_gridview.setSelector(new ColorDrawable(Color.TRANSPARENT));
		xiuhongbao = (TextView) view.findViewById(R.id.xiuhongbao);
		xiupaimai = (TextView) view.findViewById(R.id.xiupaimai);
		xiuduobao = (TextView) view.findViewById(R.id.xiuduobao);
		xiutongcheng = (TextView) view.findViewById(R.id.xiutongcheng);
		ckgd_xhb = (TextView) view.findViewById(R.id.ckgd_xhb);
		ckgd_xdb = (TextView) view.findViewById(R.id.ckgd_xdb);
		ckgd_xtc = (TextView) view.findViewById(R.id.ckgd_xtc);
		saoma=(TextView)rootView.findViewById(R.id.saoma);
		mypullrefreshscrollview = (PullToRefreshScrollView) rootView
				.findViewById(R.id.mypullrefreshscrollview);

		xiuhongbao.setOnClickListener(mListener);
		xiuduobao.setOnClickListener(mListener);
		xiutongcheng.setOnClickListener(mListener);
		ckgd_xhb.setOnClickListener(mListener);
		ckgd_xdb.setOnClickListener(mListener);
		ckgd_xtc.setOnClickListener(mListener);
		xiupaimai.setOnClickListener(mListener);

		saoma.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Opens the scanner for a result under SCANNING_REQUEST_CODE; the reply is read in
				// onActivityResult.
				Intent intent = new Intent();
				intent.setClass(getActivity(), MipcaActivityCapture.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivityForResult(intent, SCANNING_REQUEST_CODE);
		
			}
		});
		// The content goes into the ScrollView that getRefreshableView returns. Only pull-down is
		// enabled, so onPullUpToRefresh has nothing to do.
		mypullrefreshscrollview.getRefreshableView().addView(view);
		mypullrefreshscrollview.setPullLoadEnabled(false);
		mypullrefreshscrollview.setPullRefreshEnabled(true);
		mypullrefreshscrollview.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ScrollView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ScrollView> refreshView) {
				// The flag must be set before init() so that the asynchronous main-index result
				// closes the refresh indicator and updates the label.
				isrefresh = true;
				init();
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ScrollView> refreshView) {

			}
		});

		adv_pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {
				// Exactly one indicator stays selected. For example, if page 2 of 3 is selected,
				// entries 0 and 1 are cleared and entry 2 is set.
				for (int i = 0; i < mRadios.size(); i++) {
					if (i == position) {
						mRadios.get(i).setSelected(true); // 选中
					} else {
						mRadios.get(i).setSelected(false); // 不选中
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
		return rootView;

	}

	/**
	 * 处理点击事件
	 */
	private View.OnClickListener mListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// Each entry text and its matching "ckgd" text open the same activity. The xiupaimai
			// case clears start, so only its toast appears and no activity is started.
			Intent it = null;
			boolean start = true;
			switch (v.getId()) {
			case R.id.xiuhongbao:
				it = new Intent(getActivity(), XiuhongbaoActivity.class);
				break;
			case R.id.xiuduobao:
				it = new Intent(getActivity(), XiuduobaoActivity.class);
				break;
			case R.id.xiutongcheng:
				it = new Intent(getActivity(), XiuTongchengActivity.class);
				break;
			case R.id.xiupaimai:
				start = false;
				Toast.makeText(getActivity(), "正在装修,敬请期待...", Toast.LENGTH_SHORT).show();
				break;

			case R.id.ckgd_xhb:
				it = new Intent(getActivity(), XiuhongbaoActivity.class);
				break;
			case R.id.ckgd_xdb:
				it = new Intent(getActivity(), XiuduobaoActivity.class);
				break;
			case R.id.ckgd_xtc:
				it = new Intent(getActivity(), XiuTongchengActivity.class);
				break;

			}
			if (start) {
				startActivity(it);
			}
		}
	};

	/**
	 * 处理扫码返回
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {

		// Handles the scanner reply. Only SCANNING_REQUEST_CODE with resultCode 101 is acted on;
		// any other combination is ignored.
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case SCANNING_REQUEST_CODE: {
			if (resultCode == 101) {
				Bundle bundle = data.getExtras();
				//显示扫描到的内容 
				String bun = bundle.getString("result");
				// Only results containing the server prefix are looked up; anything else gets the
				// "wrong QR code" toast.
				boolean iscontains = bun.contains("http://app-server.example/");
				if (iscontains) {
					// 截取二维码链接中的aid
					final String aid = bundle.getString("result").substring(58).replaceAll("/", "");
					FinalHttp fh = new FinalHttp();
					// Sends a GET with aid as a path segment. The "qs" in the JSON reply is passed
					// with aid to TcJxxqActivity. A JSON error is only printed, so no screen
					// opens.
					fh.get("http://app-server.example/index.php?s=/Home/Shop/getNowNumberId"
							+ "/aid/"
							+ aid, new AjaxCallBack<Object>() {
						@Override
						public void onSuccess(Object t) {
							super.onSuccess(t);
							try {
								JSONObject jsonObject = new JSONObject(t.toString());
								String qs = jsonObject.getString("qs");
								Intent intent = new Intent(getActivity(), TcJxxqActivity.class);
								intent.putExtra("aid", aid);
								intent.putExtra("qs", qs);
								startActivity(intent);
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					});

				} else {
					Toast.makeText(getActivity(), "请扫描正确的咻亿咻二维码。", Toast.LENGTH_SHORT).show();
				}
			}
			break;
		}
		}

	}

	/**
	 * 初始化网络请求
	 */
	public void init() {
		// Fires two independent requests, the banner list and the main index, each handled in its
		// own callback. Callers are onCreateView, onResume and pull-down refresh, so the first
		// display of the fragment issues both requests twice.
		map = new HashMap<String, String>();
		// Cleared before any new adapter exists, so every running countdown cancels itself on its
		// next tick instead of writing into recycled cells.
		isCountTime = false;
		// The banner response is a JSON array, and each object's "image" URL becomes one
		// full-bleed ImageView page.
		new GetData(new HashMap<String, String>(),"http://app-server.example/index.php?s=/Home/Main/banner") {
			public void getResult(String result) {
				// Without an attached Activity there is no Context to build ImageViews from, so
				// the response is dropped.
				if (getActivity() == null) {
					return;
				}
				try {
					JSONArray array = new JSONArray(result);
					/*
					 * 创建ViewPager
					 */
					mImageViews = new ArrayList<ImageView>();

					for (int i = 0; i < array.length(); i++) {
						JSONObject object = array.getJSONObject(i);
						ImageView imageView = new ImageView(getActivity());
						imageView.setScaleType(ImageView.ScaleType.FIT_XY);

						bitmap.display(imageView, object.getString("image"));
						mImageViews.add(imageView);
					}
					// Setting a fresh adapter replaces all pages with the newly built ImageViews.
					adv_pager.setAdapter(new MyAdapter());
					adv_pager.setFocusable(true);
					adv_pager.setFocusableInTouchMode(true);
					adv_pager.requestFocus();
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}.startTask();

		new GetData(map,"http://app-server.example/index.php?s=/Home/main/index") {

			@Override
			public void getResult(String result) {

				// New lists are created before parsing, so each response fully replaces the
				// previous grid data instead of appending to it.
				redList = new ArrayList<Map<String, String>>();
				dbaoList = new ArrayList<Map<String, String>>();
				cityList = new ArrayList<Map<String, String>>();
				try {
					JSONObject jsonObject = new JSONObject(result);
					// Entries from "redpack_win" carry UserImage and entries from "redpack_win_b"
					// do not. Both go into redList in that order, so grid 1 shows the first
					// array's entries first.
					JSONArray redArray = jsonObject.getJSONArray("redpack_win");
					for (int i = 0; i < redArray.length(); i++) {
						JSONObject jsonObject2 = redArray.getJSONObject(i);
						Map<String, String> map = new HashMap<String, String>();
						map.put("UserName", jsonObject2.getString("UserName"));
						map.put("UserNickName", jsonObject2.getString("UserNickName"));
						map.put("UserImage", jsonObject2.getString("UserImage"));
						map.put("join_sum", jsonObject2.getString("join_sum"));
						map.put("get_money", jsonObject2.getString("get_money"));
						map.put("redpacket_name", jsonObject2.getString("redpacket_name"));
						map.put("type", jsonObject2.getString("type"));
						map.put("ra_id", jsonObject2.getString("ra_id"));
						map.put("red_image", jsonObject2.getString("red_image"));
						redList.add(map);

					}

					JSONArray redingArray = jsonObject.getJSONArray("redpack_win_b");
					for (int i = 0; i < redingArray.length(); i++) {
						JSONObject jsonObject2 = redingArray.getJSONObject(i);
						Map<String, String> map = new HashMap<String, String>();
						map.put("UserName", jsonObject2.getString("UserName"));
						map.put("UserNickName", jsonObject2.getString("UserNickName"));
						map.put("join_sum", jsonObject2.getString("join_sum"));
						map.put("get_money", jsonObject2.getString("get_money"));
						map.put("redpacket_name", jsonObject2.getString("redpacket_name"));
						map.put("type", jsonObject2.getString("type"));
						map.put("ra_id", jsonObject2.getString("ra_id"));
						map.put("red_image", jsonObject2.getString("red_image"));
						redList.add(map);
					}

					/*
					 * 夺宝和同城宝判断
					 */
					List<Map<String, String>> list1 = new ArrayList<Map<String, String>>();
					// list1 collects "indiana_ing" items and list2 collects "city_ing" items, both
					// with identical keys, before ordering.
					List<Map<String, String>> list2 = new ArrayList<Map<String, String>>();
					JSONArray indianaArray = jsonObject.getJSONArray("indiana_ing");
					for (int i = 0; i < indianaArray.length(); i++) {
						JSONObject jsonObject2 = indianaArray.getJSONObject(i);
						Map<String, String> map = new HashMap<String, String>();
						map.put("status", jsonObject2.getString("status"));
						map.put("picker", jsonObject2.getString("picker"));
						map.put("qs", jsonObject2.getString("qs"));
						map.put("aiid", jsonObject2.getString("aiid"));
						map.put("title", jsonObject2.getString("title"));
						map.put("djs_end_time", jsonObject2.getString("djs_end_time"));
						map.put("win", jsonObject2.getString("win"));
						map.put("join", jsonObject2.getString("join"));
						map.put("number", jsonObject2.getString("number"));
						map.put("date", jsonObject2.getString("date"));
						map.put("now_time", jsonObject2.getString("now_time"));
						list1.add(map);
					}
					// getOrderData returns [running, finished], so index 1 is taken first and the
					// running items are appended after it. For example, A ended, B running until
					// 12:00 and C running until 11:00 give the order A, C, B. Items whose times
					// fail to parse are dropped.
					List<List<Map<String, String>>> mlist = getOrderData(list1);

					dbaoList = mlist.get(1);
					dbaoList.addAll(mlist.get(0));

					JSONArray cityingArray = jsonObject.getJSONArray("city_ing");
					for (int i = 0; i < cityingArray.length(); i++) {
						JSONObject jsonObject2 = cityingArray.getJSONObject(i);
						Map<String, String> map = new HashMap<String, String>();
						map.put("status", jsonObject2.getString("status"));
						map.put("picker", jsonObject2.getString("picker"));
						map.put("qs", jsonObject2.getString("qs"));
						map.put("aiid", jsonObject2.getString("aiid"));
						map.put("title", jsonObject2.getString("title"));
						map.put("djs_end_time", jsonObject2.getString("djs_end_time"));
						map.put("win", jsonObject2.getString("win"));
						map.put("join", jsonObject2.getString("join"));
						map.put("number", jsonObject2.getString("number"));
						map.put("date", jsonObject2.getString("date"));
						map.put("now_time", jsonObject2.getString("now_time"));
						list2.add(map);
					}

					List<List<Map<String, String>>> mlist1 = getOrderData(list2);

					cityList = mlist1.get(1);
					cityList.addAll(mlist1.get(0));

					// Turned back on only after both ordered lists exist, just before the adapters
					// that start new timers are created.
					isCountTime = true; //设置计时器标志
					/*
					 * 生成三个gridview页面
					 */
					xhb_gridview.setAdapter(new MyGridAdapter(1));
					xdb_gridview.setAdapter(new MyGridAdapter(2));
					xtc_gridview.setAdapter(new MyGridAdapter(3));

					// Only a pull-down reload closes the indicator and stamps the last-updated
					// label; reloads from onResume leave both untouched.
					if (isrefresh) {
						mypullrefreshscrollview.onPullUpRefreshComplete();
						setLastUpdateTime();
						mypullrefreshscrollview.onPullDownRefreshComplete();
						isrefresh = false;
					}

				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}.startTask();

	}

	/**
	 * viewPager适配器
	 */
	class MyAdapter extends PagerAdapter {

		/**
		 * Pages are the cached ImageViews themselves. isViewFromObject compares identity,
		 * instantiateItem adds the cached view and destroyItem removes it, so no view is ever
		 * rebuilt.
		 */
		@Override
		public int getCount() {  //返回当前广告条数
			return mImageViews.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {  //当需要加载时调用
			container.addView(mImageViews.get(position));
			return mImageViews.get(position);
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView(mImageViews.get(position));
		}

	}

	/**
	 * 首页gridView的适配器
	 */
	@SuppressLint("SimpleDateFormat")
	class MyGridAdapter extends BaseAdapter {

		/**
		 * count is captured once, in the constructor, so a new adapter must be built whenever the
		 * lists are replaced; init() does exactly that.
		 */
		int count = 0;
		int tag;

		public MyGridAdapter(int tag) {
			super();
			this.tag = tag;
			// Tag 1 reads redList, tag 2 reads dbaoList, and any other tag reads cityList.
			if (tag == 1) {
				count = redList.size();
			} else if (tag == 2) {
				count = dbaoList.size();
			} else {
				count = cityList.size();
			}
		}

		@Override
		public int getCount() {
			return count;
		}

		@Override
		public Object getItem(int position) {
			// Returns the position rather than the row's map; getView reads the map from the list
			// directly.
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@SuppressLint("SimpleDateFormat")
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// All three branches reuse a recycled view's holder from its tag. Tags 2 and 3 share
			// the xdb_shouye_item layout and bind the same fields.
			ViewHolder holder;

			if (tag == 1) {
				if (convertView == null) {
					convertView = LayoutInflater.from(getActivity()).inflate(R.layout.xhb_shouye_item, null);
					holder = new ViewHolder();
					holder.layout_jieshu = (LinearLayout) convertView.findViewById(R.id.layout_jieshu);
					holder.layout_weijieshu = (LinearLayout) convertView.findViewById(R.id.layout_weijieshu);
					holder.img1 = (ImageView) convertView.findViewById(R.id.img1);
					holder.jindu_bar = (ProgressBar) convertView.findViewById(R.id.jindu_bar);
					holder.money = (TextView) convertView.findViewById(R.id.money);
					holder.win_money = (TextView) convertView.findViewById(R.id.win_money);
					holder.yiqiang_num = (TextView) convertView.findViewById(R.id.yiqiang_num);
					holder.zonggong_num = (TextView) convertView.findViewById(R.id.zonggong_num);
					holder.shengyu_num = (TextView) convertView.findViewById(R.id.shengyu_num);
					holder.winner = (TextView) convertView.findViewById(R.id.winner);
					convertView.setTag(holder);
				} else {
					holder = (ViewHolder) convertView.getTag();
				}

				Map<String, String> map = redList.get(position);

				// Red-packet cells always show the finished layout, with the winner's UserName and
				// get_money followed by the coin label.
				holder.layout_jieshu.setVisibility(View.VISIBLE);
				holder.layout_weijieshu.setVisibility(View.GONE);
				holder.winner.setText(map.get("UserName"));
				holder.win_money.setText(map.get("get_money") + "咻币");
				//UserName 中奖用户名  get_money中了多少咻币  red_image 图片

				bitmap.display(holder.img1, map.get("red_image"));
				
			} else if (tag == 2) {
				if (convertView == null) {
					convertView = LayoutInflater.from(getActivity()).inflate(R.layout.xdb_shouye_item, null);
					holder = new ViewHolder();
					holder.layout_jieshu = (LinearLayout) convertView.findViewById(R.id.layout_jieshu);
					holder.layout_weijieshu = (LinearLayout) convertView.findViewById(R.id.layout_weijieshu);
					holder.layout_shengyu = (LinearLayout) convertView.findViewById(R.id.layout_shengyu);
					holder.shangpin = (ImageView) convertView.findViewById(R.id.shangpin);
					holder.name = (TextView) convertView.findViewById(R.id.name);
					holder.win_money = (TextView) convertView.findViewById(R.id.win_money);
					holder.winner = (TextView) convertView.findViewById(R.id.winner);
					holder.daojishi = (TextView) convertView.findViewById(R.id.daojishi);
					convertView.setTag(holder);
				} else {
					holder = (ViewHolder) convertView.getTag();
				}
				Map<String, String> map = dbaoList.get(position);
				bitmap.display(holder.shangpin, map.get("picker"));
				
				
				holder.name.setText(map.get("title"));
				// A recycled holder may still own the timer of the item it showed before;
				// cancelling it stops that timer from writing into this cell.
				if (holder.timer != null) holder.timer.cancel();
				long endTime = 0;
				long nowTime = 0;
				
				// If either string fails to parse, both values stay 0, so endTime > nowTime is
				// false and the cell falls through to the finished layout.
				try {
					endTime = format.parse(map.get("djs_end_time")).getTime();
					nowTime = format.parse(map.get("now_time")).getTime();

				} catch (ParseException e1) {
					e1.printStackTrace();
				}
				// Uses the server's now_time, not the device clock. For example, an end of
				// 12:00:30 and a now of 12:00:00 give a 30000 ms countdown that ticks every 33 ms.
				if (endTime > nowTime) {

					holder.layout_jieshu.setVisibility(View.GONE);
					holder.layout_weijieshu.setVisibility(View.VISIBLE);
					holder.layout_shengyu.setVisibility(View.GONE);
					String djs_end_time = map.get("djs_end_time");
					String now_time = map.get("now_time");
					try {
						MyCountTimer mCountTimer = new MyCountTimer(format.parse(djs_end_time).getTime() - format.parse(now_time).getTime(), 33,
								holder.daojishi, map, holder, position, 1);
						mCountTimer.start();
						holder.timer = mCountTimer;
					} catch (Exception e) {
						e.printStackTrace();
					}

				} else {
					holder.layout_jieshu.setVisibility(View.VISIBLE);
					holder.layout_weijieshu.setVisibility(View.GONE);
					holder.layout_shengyu.setVisibility(View.GONE);
					// Finished items show the winner stored under "win".
					holder.winner.setText(map.get("win"));
				}
			} else if (tag == 3) {
				if (convertView == null) {
					convertView = LayoutInflater.from(getActivity()).inflate(R.layout.xdb_shouye_item, null);
					holder = new ViewHolder();
					holder.layout_jieshu = (LinearLayout) convertView.findViewById(R.id.layout_jieshu);
					holder.layout_shengyu = (LinearLayout) convertView.findViewById(R.id.layout_shengyu);
					holder.layout_weijieshu = (LinearLayout) convertView.findViewById(R.id.layout_weijieshu);
					holder.shangpin = (ImageView) convertView.findViewById(R.id.shangpin);
					holder.name = (TextView) convertView.findViewById(R.id.name);
					holder.win_money = (TextView) convertView.findViewById(R.id.win_money);
					holder.winner = (TextView) convertView.findViewById(R.id.winner);
					holder.daojishi = (TextView) convertView.findViewById(R.id.daojishi);
					convertView.setTag(holder);
				} else {
					holder = (ViewHolder) convertView.getTag();
				}

				// Same logic as the tag 2 branch, but over cityList, with timer tag 2 so that
				// onFinish updates cityList.
				Map<String, String> map = cityList.get(position);
				bitmap.display(holder.shangpin, map.get("picker"));
				holder.name.setText(map.get("title"));
				if (holder.timer != null) holder.timer.cancel();
				long endTime = 0;
				long nowTime = 0;
				try {
					endTime = format.parse(map.get("djs_end_time")).getTime();
					nowTime = format.parse(map.get("now_time")).getTime();
				} catch (ParseException e1) {
					e1.printStackTrace();
				}
				if (endTime > nowTime) {
					holder.layout_jieshu.setVisibility(View.GONE);
					holder.layout_weijieshu.setVisibility(View.VISIBLE);
					holder.layout_shengyu.setVisibility(View.GONE);
					String djs_end_time = map.get("djs_end_time");
					String now_time = map.get("now_time");

					try {
						MyCountTimer mCountTimer = new MyCountTimer(format.parse(djs_end_time).getTime() - format.parse(now_time).getTime(), 33,
								holder.daojishi, map, holder, position, 2);
						mCountTimer.start();
						holder.timer = mCountTimer;
					} catch (Exception e) {
						e.printStackTrace();
					}
				} else {
					holder.layout_jieshu.setVisibility(View.VISIBLE);
					holder.layout_weijieshu.setVisibility(View.GONE);
					holder.layout_shengyu.setVisibility(View.GONE);
					holder.winner.setText(map.get("win"));
				}
			}
			return convertView;
		}

		/**
		 * Holds the union of fields from both cell layouts, plus the countdown currently bound to
		 * the cell so it can be cancelled on reuse.
		 */
		class ViewHolder {
			ImageView img1, shangpin;
			LinearLayout layout_jieshu, layout_weijieshu, layout_shengyu;
			TextView win_money, zonggong_num, shengyu_num, yiqiang_num, winner, name, money, daojishi;
			ProgressBar jindu_bar;
			MyCountTimer timer;
		}
	}

	/**
	 * Counts down to one item's end time and renders the remaining time into tv through
	 * GetDataUtil.gettext. It keeps the item's map, cell holder, list position and tag so that
	 * onFinish can record the draw result in both the data and the view.
	 */
	private class MyCountTimer extends CountDownTimer {

		TextView tv;
		Map<String, String> map;
		MyGridAdapter.ViewHolder holder;
		int position;
		int tag;

		public MyCountTimer(long millisInFuture, long countDownInterval, TextView tv, Map<String, String> map, MyGridAdapter.ViewHolder holder, int position,int tag) {
			super(millisInFuture, countDownInterval);
			this.tv = tv;
			this.map = map;
			this.holder = holder;
			this.position = position;
			this.tag=tag;
		}

		@Override
		public void onFinish() {
					
			// Shows the drawing text while the winner request is in flight; it stays if that
			// request fails.
			tv.setText("正在开奖");
			tv.setTextSize(11);
			final String aid = map.get("aiid");
			final String qs = map.get("qs");

			// Sends the item's "aiid" and "qs" as path segments to the winner endpoint.
			new GetData(new HashMap<String, String>(), "http://app-server.example/index.php?s=/home/Jisuan/get_winner" + "/aid/" + aid + "/qs/" + qs) {
				public void getResult(String result) {
					try {
						JSONObject jsonObject = new JSONObject(result);
						int status = jsonObject.getInt("status");
						// Only status 1 updates anything. Any other status, or any exception,
						// which is swallowed silently, leaves the cell showing the drawing text.
						if (status == 1) {
							JSONObject daJsonObject = jsonObject.getJSONObject("data");
							// Tag 1 writes into dbaoList and any other tag into cityList, at the
							// position the timer was created for.
							if (MyCountTimer.this.tag==1) {
								
								dbaoList.get(position).put("status", "2");
								dbaoList.get(position).put("join", daJsonObject.getString("JoinSum"));
								dbaoList.get(position).put("win", daJsonObject.getString("UserName"));
								dbaoList.get(position).put("number", daJsonObject.getString("WinningID"));
								dbaoList.get(position).put("date", MyCountTimer.this.map.get("djs_end_time"));
							}else {
								cityList.get(position).put("status", "2");
								cityList.get(position).put("join", daJsonObject.getString("JoinSum"));
								cityList.get(position).put("win", daJsonObject.getString("UserName"));
								cityList.get(position).put("number", daJsonObject.getString("WinningID"));
								cityList.get(position).put("date", MyCountTimer.this.map.get("djs_end_time"));
							}
							MyCountTimer.this.map.put("status", "2");
							MyCountTimer.this.map.put("join", daJsonObject.getString("JoinSum"));
							MyCountTimer.this.map.put("win", daJsonObject.getString("UserName"));
							MyCountTimer.this.map.put("number", daJsonObject.getString("WinningID"));
							MyCountTimer.this.map.put("date", MyCountTimer.this.map.get("djs_end_time"));
							// Setting now_time equal to djs_end_time makes endTime > nowTime
							// false, so a later getView on this map shows the finished layout
							// instead of restarting a countdown.
							MyCountTimer.this.map.put("now_time", MyCountTimer.this.map.get("djs_end_time"));
							// Switches only the held cell to the finished layout, without
							// rebinding the whole grid.
							updatePartly(holder, MyCountTimer.this.map);
						}
					} catch (Exception e) {

					}
				}
			}.startTask();
		}

		@Override
		public void onTick(long millisUntilFinished) {
			// When isCountTime is false, the timer cancels itself instead of drawing. After a
			// cancel, onFinish never runs, so no winner request is sent.
			if (isCountTime) {
				tv.setText(GetDataUtil.gettext(millisUntilFinished));
			} else {
				cancel();
			}
		}
	}

	@Override
	public void onDestroy() {
		// Clearing isCountTime stops every live countdown on its next tick; isshow is the loop
		// condition of MyThread.
		super.onDestroy();
		isCountTime = false;
		isshow = false;
	}

	/**
	 * 返回数组中最小值的下标
	 */
	public int getMin(long[] longs) {
		// Returns the index of the first smallest value, because the comparison is strict. For
		// example, [5, 3, 3] gives 1. An empty array would throw at longs[0], but getOrderData
		// calls this only inside loops that run when the array is non-empty.
		long min = longs[0];
		int position = 0;
		for (int k = 1; k < longs.length; k++) {
			if (longs[k] < min) {
				min = longs[k];
				position = k;
			}
		}
		return position;
	}

	/**
	 * 夺宝跟同城宝数据排序
	 */
	public List<List<Map<String, String>>> getOrderData(List<Map<String, String>> list1) {
		// Splits items into finished (now >= end, list3) and running (list4), then orders each
		// group by ascending end time. It returns [running, finished], and the argument list
		// itself is cleared and refilled as the running result.
		List<Map<String, String>> list2 = new ArrayList<Map<String, String>>();
		List<Map<String, String>> list3 = new ArrayList<Map<String, String>>();
		List<Map<String, String>> list4 = new ArrayList<Map<String, String>>();

		for (int i = 0; i < list1.size(); i++) {
			try {
				Map<String, String> map = list1.get(i);
				// If either time fails to parse, the item goes into neither group, so it
				// disappears from the output.
				long now = format.parse(map.get("now_time")).getTime();
				long end = format.parse(map.get("djs_end_time")).getTime();
				if (now >= end) {
					list3.add(map);
				} else {
					list4.add(map);
				}
			} catch (Exception e) {

			}
		}

		// These strings already parsed once in the first loop, so the ParseException branch is not
		// expected to fire here.
		long[] times1 = new long[list4.size()];
		for (int i = 0; i < times1.length; i++) {
			try {
				times1[i] = format.parse(list4.get(i).get("djs_end_time")).getTime();
			} catch (ParseException e) {
				e.printStackTrace();
			}
		}
		list1.clear();
		// Selection sort: each pass takes the smallest remaining time and overwrites it with
		// Long.MAX_VALUE. For example, [30, 10, 20] yields indexes 1, 2, 0, which is the order 10,
		// 20, 30.
		for (int i = 0; i < times1.length; i++) {
			int position = getMin(times1);
			list1.add(list4.get(position));
			// 已取出的项标记为最大值，避免被重复选中
			times1[position] = Long.MAX_VALUE;
		}
		Log.e("", list1.toString());

		long[] times = new long[list3.size()];
		for (int i = 0; i < times.length; i++) {
			try {
				times[i] = format.parse(list3.get(i).get("djs_end_time")).getTime();
			} catch (ParseException e) {
				e.printStackTrace();
			}
		}

		// Same selection ordering applied to the finished group.
		for (int i = 0; i < times.length; i++) {
			int position = getMin(times);
			list2.add(list3.get(position));
			times[position] = Long.MAX_VALUE;
		}
		List<List<Map<String, String>>> list = new ArrayList<List<Map<String, String>>>();
		list.add(list1);
		list.add(list2);

		return list;
	}

	@Override
	public void onResume() {
		// Reloads both requests on every resume, including after returning from any activity
		// opened from this screen.
		super.onResume();
		init();

		
	}

	/**
	 * Format for the last-updated label shown after a pull-down refresh.
	 */
	private SimpleDateFormat mDateFormat = new SimpleDateFormat("MM-dd HH:mm");
	private boolean isshow = true;

	private void setLastUpdateTime() {
		String text = formatDateTime(System.currentTimeMillis());
		mypullrefreshscrollview.setLastUpdatedLabel(text);
	}

	/**
	 * A time of 0 yields an empty label; any other time is formatted as month-day hour:minute.
	 */
	private String formatDateTime(long time) {
		if (0 == time) {
			return "";
		}
		return mDateFormat.format(new Date(time));
	}

	/**
	 * Applies the same finished-state visibility as getView. The holder must come from the tag 2
	 * or tag 3 layout, because only that layout sets layout_shengyu.
	 */
	private void updatePartly(MyGridAdapter.ViewHolder holder, Map<String, String> map) {
		holder.layout_jieshu.setVisibility(View.VISIBLE);
		holder.layout_weijieshu.setVisibility(View.GONE);
		holder.layout_shengyu.setVisibility(View.GONE);
		holder.winner.setText(map.get("win"));
	}
	
	/**
	 * Message what 1 moves the banner to page arg1; what 2 is accepted and ignored.
	 */
	Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 1:
				adv_pager.setCurrentItem(msg.arg1);
				break;
			case 2:
				break;
			}
		};
	};

	/**
	 * While isshow holds, sends page indexes 0 through viewpagers − 1 cyclically as what-1
	 * messages, one every 3 seconds. For example, 3 pages produce 0, 1, 2, 0 and so on.
	 */
	class MyThread extends Thread {
		public void run() {
			super.run();
			if (isshow) {
				int num = 0;
				while (isshow) {
					if (viewpagers == 0) {
						continue;
					} else {
						if (num == viewpagers) {
							num = 0;
						}
						Message msg = handler.obtainMessage();
						msg.arg1 = num;
						msg.what = 1;
						handler.sendMessage(msg);

						try {
							Thread.sleep(3000);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
						num++;
					}
				}
			}
		}
	}

	/**
	 * 检查是否有版本更新
	 */
	class MyUPDATETask extends AsyncTask<Void, Void, String> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(Void... arg0) {
			// Returns the body of the update endpoint, read as GB2312 with line breaks dropped. It
			// returns null on a non-200 response or on any exception, including the 6 second read
			// timeout.
			String result= null;

			try {
				URL url = new URL(URL_STR_UPDATE);
				HttpURLConnection conn = (HttpURLConnection) url.openConnection();
				conn.setReadTimeout(6000);
				if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
					InputStream is = conn.getInputStream();

					BufferedReader br = new BufferedReader(new InputStreamReader(is, "Gb2312"));
					String line = null;
					StringBuffer buffer = new StringBuffer();
					while ((line = br.readLine()) != null) {
						buffer.append(line);
					}
					result = buffer.toString();
					br.close();
				}
				conn.disconnect();
			} catch (Exception e) {
				e.printStackTrace();
			}
			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			// A null result means the request failed, so only a network toast is shown.
			if (result == null) {
				Toast.makeText(mActivity, "请检查您的网络连接。。", Toast.LENGTH_LONG).show();
			} else {
				try {
					// The installed versionName and the server's "version" are compared as plain
					// strings, so any difference, older or newer, raises the update dialog.
					JSONObject jsonObject = new JSONObject(result);
					String version = jsonObject.getString("version");
					final String url = jsonObject.getString("url");
					String old_version = getVersion();
					app.setBanben(old_version);

					if (!old_version.equals(version)) {
						AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
						builder.setMessage("有新版本需要更新");
						builder.setTitle("检测更新");
						// Confirming opens the server-supplied url in WebActivity; the negative
						// button only dismisses the dialog.
						builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								Intent it = new Intent(mActivity, WebActivity.class);
								it.putExtra("title", "版本更新");
								it.putExtra("web", url);
								startActivity(it);
							}
						});
						builder.setNegativeButton("取消", null);
						builder.show();

					}

				} catch (JSONException e) {
					e.printStackTrace();
					Toast.makeText(mActivity, "数据出错", Toast.LENGTH_SHORT).show();
				}
			}
		}

		/**
		 * 获取版本号
		 * 
		 * @return
		 */
		public String getVersion() {
			// Returns this package's versionName, or the fixed error text if the lookup throws;
			// that text then compares unequal unless the server sends the same string.
			try {
				PackageManager manager = mActivity.getPackageManager();
				PackageInfo info = manager.getPackageInfo(mActivity.getPackageName(), 0);
				String version = info.versionName;
				return version;
			} catch (Exception e) {
				e.printStackTrace();
				return "版本异常";
			}
		}
	}

}
