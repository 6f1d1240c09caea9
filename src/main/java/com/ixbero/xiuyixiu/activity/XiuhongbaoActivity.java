/*
 * Shows a screen with a banner carousel, a horizontally auto-scrolling strip of revealed entries
 * (jxList) and a grid of unrevealed entries (redList), all inside a pull-to-refresh scroll view.
 * onCreate puts the inner layout into the refreshable view, and init starts the first banner and
 * list loads; a pull-down runs both loads again, and each GetData callback rebuilds its own views.
 * A tap on a grid cell picks one of four requests by login state and the entry's "type": type "1"
 * entries open an OptionDialog, and the others pass their result to ToatByshouqi. Two background
 * threads post messages to main-thread handlers: MyThread1 advances the banner until isshow is
 * cleared, and MyThread scrolls the strip until exit is set.
 */
package com.ixbero.xiuyixiu.activity;

import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.ixbero.xiuyixiu.BaseActivity;
import com.ixbero.xiuyixiu.BaseAplication;
import com.ixbero.xiuyixiu.R;
import com.ixbero.xiuyixiu.tools.GetData;
import com.ixbero.xiuyixiu.view.HorizontalScrollViewAdapter;
import com.ixbero.xiuyixiu.view.MyGridView;
import com.ixbero.xiuyixiu.view.MyHorizontalScrollView;
import com.ixbero.xiuyixiu.view.OptionDialog;
import com.ixbero.xiuyixiu.view.pulltorefresh.PullToRefreshBase;
import com.ixbero.xiuyixiu.view.pulltorefresh.PullToRefreshScrollView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.tsz.afinal.FinalBitmap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 咻红包
 * 
 */
public class XiuhongbaoActivity extends BaseActivity {
	private SharedPreferences preferences;
	private ImageView back_img;// 返回按钮
	private TextView ckgd_xhb;// 查看更多
	private MyGridView xhb_wjx_gridview;// 未揭晓
	private MyHorizontalScrollView xhb_zxjx_scrollview;// 最新揭晓
	private HorizontalScrollViewAdapter mAdapter;
	/**
	 * Revealed entries parsed from the "redpacket" array; they feed HorizontalScrollViewAdapter
	 * and are read by MyGridAdapter when its tag is 1.
	 */
	private List<Map<String, String>> jxList;
	/**
	 * Grid entries, indexed directly by grid position: "data" entries (type "0") come first, then
	 * "brouns" entries (type "1").
	 */
	private List<Map<String, String>> redList;
	private BaseAplication app;
	/**
	 * Holds the msg of the last successful open request, which is handed to OptionDialog.
	 */
	private String rids = "";
	private OptionDialog optionDialog;
	/**
	 * Set in onDestroy; MyThread checks it before each post and returns once it is true.
	 */
	private boolean exit = false;
	private FinalBitmap bitmap;
	/**
	 * Screen width in pixels, captured by the global layout listener; it is the step size for each
	 * strip scroll.
	 */
	private int mScreenWidth;
	/**
	 * Current strip page; mScrollHandler moves it through 1..8 and then back to 0.
	 */
	int num = 0;
	/**
	 * True while a pull-down refresh is running; loadData's callback reads it to finish the
	 * refresh state and record the update time.
	 */
	private boolean isrefresh = false;// 是否刷新标记
	private PullToRefreshScrollView mypullrefreshscrollview;

	// viewPager+radioButton轮播图
	private LinearLayout group_radio;
	private ViewPager adv_pager;
	
	private List<ImageView> mImageViews;
	private List<TextView> mRadios;// 轮播位置

	// view为包含pulltorefreshview的布局
	private View view;
	

	private int w;// 最新揭晓滚动内容的宽度
	/**
	 * Banner page count, written by loadBanner's callback and read by MyThread1; while it is 0 the
	 * banner loop only sleeps.
	 */
	private int viewpagers = 0;
	/**
	 * Set by MyGridAdapter.getView once a cell has been drawn; the grid click handler rejects taps
	 * until then.
	 */
	private boolean flag = false;

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Clearing these flags stops both loops, but each loop only sees the change after its
		// current sleep (2 s or 3 s), so one more message can still be posted.
		exit = true;
		isshow = false;
	}

	@SuppressWarnings("deprecation")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_xiuhongbao);
		
		// Inflated without a parent and added to the refreshable ScrollView below, so its widgets
		// must be looked up through view rather than through the activity.
		view = getLayoutInflater().inflate(R.layout.xiuhongbao_pullrefresh_layout, null);
		back_img = (ImageView) findViewById(R.id.back_img);

		// 轮播图
		group_radio = (LinearLayout) view.findViewById(R.id.group_radio);
		adv_pager = (ViewPager) view.findViewById(R.id.adv_pager);
		mRadios = new ArrayList<TextView>();
		// Keeps the indicator dots in step with the pager: only the dot whose index equals the
		// selected page is marked selected.
		adv_pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {
				for (int i = 0; i < mRadios.size(); i++) {
					if (i == position) {
						mRadios.get(i).setSelected(true);
					} else {
						mRadios.get(i).setSelected(false);
					}
				}
			}

			@Override
			public void onPageScrolled(int position, float positionOffset,
					int positionOffsetPixels) {
			}

			@Override
			public void onPageScrollStateChanged(int state) {
			}
		});

		back_img.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				finish();
			}
		});

		mypullrefreshscrollview = (PullToRefreshScrollView) findViewById(R.id.mypullrefreshscrollview);
		mypullrefreshscrollview.getRefreshableView().addView(view);
		// Only pull-down refresh is enabled; the pull-up callback is empty.
		mypullrefreshscrollview.setPullLoadEnabled(false);
		mypullrefreshscrollview.setPullRefreshEnabled(true);

		mypullrefreshscrollview
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ScrollView>() {

					@Override
					public void onPullDownToRefresh(
							PullToRefreshBase<ScrollView> refreshView) {
						// Reloads both the banner and the lists; the list callback then uses
						// isrefresh to end the pull-down animation.
						loadBanner();// 轮播图
						loadData();
						isrefresh = true;
					}

					@Override
					public void onPullUpToRefresh(
							PullToRefreshBase<ScrollView> refreshView) {
					}
				});

		ckgd_xhb = (TextView) view.findViewById(R.id.ckgd_xhb);
		ckgd_xhb.setVisibility(View.INVISIBLE);
		
		// Sets up app, both lists and the bitmap loader that the callbacks and the click handler
		// below depend on, then starts the first loads.
		init();

		// 最新揭晓
		xhb_zxjx_scrollview = (MyHorizontalScrollView) view
				.findViewById(R.id.xhb_zxjx_scrollview);
		// 未揭晓
		xhb_wjx_gridview = (MyGridView) view.findViewById(R.id.xhb_wjx_gridview);

		xhb_wjx_gridview
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> arg0, View arg1,
							final int position, long arg3) {

						// Taps are refused with a "loading" toast until the grid adapter has drawn
						// at least one cell.
						if (!flag) {
							Toast.makeText(XiuhongbaoActivity.this, "网络加载中",
									Toast.LENGTH_SHORT).show();
							return;
						}

						// A non-empty uid counts as logged in; an empty one sends the tap down the
						// guest branch.
						final String user_id = app.getUid();
						// 有登录
						if (!TextUtils.isEmpty(user_id)) {

							// Type "1" entries come from the "brouns" array, and their "brouns"
							// value is JSON text that is parsed again here to get its id.
							final String type = redList.get(position)
									.get("type");
							if ("1".equals(type)) {

								try {
									final Map<String, String> map1 = new HashMap<String, String>();
									final Map<String, String> map = redList
											.get(position);
									map1.put("uid", user_id);

									JSONObject o = new JSONObject(map
											.get("brouns"));
									String id = o.getString("id");

									map1.put("bid", id);

									// Sends uid and bid; on status 1 the msg is kept in rids and
									// the option dialog is opened, otherwise the msg is shown as a
									// toast.
									new GetData(
											map1,
											"http://app.example/index.php?s=/home/redpacket/openBrouns") {

										@Override
										public void getResult(String result) {

											try {
												JSONObject object = new JSONObject(
														result);
												if (object.getInt("status") == 1) {

													rids = object.getString("msg");

													ToatByshili(map, rids,
															position);

												} else {
													Toast.makeText(
															XiuhongbaoActivity.this,
															object.getString("msg"),
															Toast.LENGTH_SHORT)
															.show();
												}

											} catch (JSONException e) {

												e.printStackTrace();
											}

										}
									}.startTask();

								} catch (JSONException e) {

									e.printStackTrace();
								}

							} else {

								// Other entries put user_id, aid and nowPeriods into the request
								// path and use startGetTask; ToatByshouqi handles the reply.
								new GetData(
										new HashMap<String, String>(),
										"http://app.example/index.php?s=/home/redpacket/receiveRedPacket/user_id/"
												+ app.getUid()
												+ "/aid/"
												+ redList.get(position).get(
														"aid")
												+ "/number_id/"
												+ redList.get(position).get(
														"nowPeriods")) {

									@Override
									public void getResult(String result) {

										ToatByshouqi(result);

									}
								}.startGetTask();
							}
						} else {
							// ----------------------------------------------------------------
							// 未登录
							SharedPreferences sp = getSharedPreferences(
									"xyx_hb", MODE_PRIVATE);

							SimpleDateFormat yMd = new SimpleDateFormat(
									"yyyy-MM-dd");

							// Guest daily limit: ToatByshouqi saves bid and a yyyy-MM-dd day in
							// "xyx_hb". A saved bid together with today's day blocks another
							// claim, while a missing bid (-1) or a different day lets it through.
							int bid = sp.getInt("bid", -1);
							String time = sp.getString("time", "");
							if (bid != -1
									&& time.equals(yMd.format(System
											.currentTimeMillis()))) {
								Toast.makeText(XiuhongbaoActivity.this,
										"您今天已经领过红包了！", Toast.LENGTH_SHORT)
										.show();

							} else {

								// 未登录
								final String type = redList.get(position)
										.get("type");
								if ("1".equals(type)) {

									try {
										
										// The guest open request sends only bid and no uid.
										final Map<String, String> map1 = new HashMap<String, String>();
										final Map<String, String> map = redList
												.get(position);

										JSONObject o = new JSONObject(map
												.get("brouns"));
										String id = o.getString("id");

										map1.put("bid", id);

										new GetData(
												map1,
												"http://app.example/index.php?s=/home/redpacket/NotLoggedInOpenBrouns") {

											@Override
											public void getResult(
													String result) {

												try {
													JSONObject object = new JSONObject(
															result);
													if (object.getInt("status") == 1) {

														rids = object
																.getString("msg");

														// ToatByshili1 differs from ToatByshili only in
														// giving OptionDialog a guest request address.
														ToatByshili1(map, rids,
																position);

													} else {
														Toast.makeText(
																XiuhongbaoActivity.this,
																object.getString("msg"),
																Toast.LENGTH_SHORT)
																.show();
													}

												} catch (JSONException e) {

													e.printStackTrace();
												}

											}
										}.startTask();

									} catch (JSONException e) {

										e.printStackTrace();
									}

								} else {

									// The guest receive request leaves out user_id, and its reply
									// goes through the same ToatByshouqi handling, which saves the
									// daily marker.
									new GetData(
											new HashMap<String, String>(),
											"http://app.example/index.php?s=/home/redpacket/NotLoggedInReceiveRedPacket"
													+ "/aid/"
													+ redList.get(position)
															.get("aid")
													+ "/number_id/"
													+ redList.get(position)
															.get("nowPeriods")) {

										@Override
										public void getResult(String result) {
											ToatByshouqi(result);

										}
									}.startGetTask();
								}

							}

						}

					}
				});
		
				// The listener stays registered, so the strip content width and screen width are
				// read again on every layout pass.
				xhb_zxjx_scrollview.getViewTreeObserver().addOnGlobalLayoutListener(
				new ViewTreeObserver.OnGlobalLayoutListener() {

					@Override
					public void onGlobalLayout() {
						w = xhb_zxjx_scrollview.getChildAt(0).getMeasuredWidth();

						WindowManager wm = (WindowManager) getSystemService(WINDOW_SERVICE);
						DisplayMetrics outMetrics = new DisplayMetrics();
						wm.getDefaultDisplay().getMetrics(outMetrics);
						mScreenWidth = outMetrics.widthPixels;
					}
				});

		// Auto-scroll starts at once; until the first layout sets mScreenWidth it is 0, so early
		// ticks scroll to x = 0.
		MyThread thread = new MyThread();
		thread.start();
	}

	/**
	 * Loop condition for MyThread1; cleared in onDestroy.
	 */
	private boolean isshow = true;
	private MyThread1 bannerThread;
	/**
	 * Created while the activity is constructed, so it runs on the main thread; a what of 1 moves
	 * the pager to the page index in arg1.
	 */
	Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {

			switch (msg.what) {
			case 1:

				adv_pager.setCurrentItem(msg.arg1);

				break;

			default:
				break;
			}

		}
	};

	/**
	 * On status 1 this shows the result dialog with id 0, so its image depends on login state. For
	 * guests it then saves redpacket_record_id, today's day and tag "1", which the grid click
	 * handler checks. If redpacket_record_id is missing, the exception comes after the dialog is
	 * shown and nothing is saved.
	 */
	public void ToatByshouqi(String result) {

		try {
			JSONObject object = new JSONObject(result);
			// Stores the status in the field; loadData uses its own local variable with the same
			// name.
			status = object.getInt("status");

			if (status == 1) {

				ShowDialog(object.getString("info"), 0);

				if (TextUtils.isEmpty(app.getUid())) {
					SharedPreferences sp = getSharedPreferences("xyx_hb",
							MODE_PRIVATE);
					SimpleDateFormat yMd = new SimpleDateFormat("yyyy-MM-dd");

					sp.edit()
							.putInt("bid", object.getInt("redpacket_record_id"))
							.commit();

					sp.edit()
							.putString("time",
									yMd.format(System.currentTimeMillis()))
							.commit();

					sp.edit().putString("tag", "1").commit();

				}

			} else {
				Toast.makeText(XiuhongbaoActivity.this,
						object.getString("info"), Toast.LENGTH_SHORT).show();

			}

		} catch (JSONException e) {

			e.printStackTrace();
		}
	}

	// 领取结果弹框
	public void ShowDialog(final String object, final int id) {
		View view = LayoutInflater.from(this).inflate(R.layout.popwindows, null);
		TextView content = (TextView) view.findViewById(R.id.content);
		TextView ok = (TextView) view.findViewById(R.id.ok);
		TextView cancle = (TextView) view.findViewById(R.id.cancle);

		ImageView win_img = (ImageView) view.findViewById(R.id.win_img);
		// A non-zero id is shown as the image resource and the text is hidden; id 0 keeps the text
		// and picks the image by login state.
		if (id != 0) {
			win_img.setImageResource(id);
			content.setVisibility(View.INVISIBLE);
		}
		if (id == 0) {
			if(TextUtils.isEmpty(app.getUid())){
				win_img.setImageResource(R.drawable.wdl_zj);// 未登录
			}else{
				win_img.setImageResource(R.drawable.congratulation_win);// 已登录
			}
		}

		content.setText(object);
		final Dialog choose = new Dialog(this, R.style.draw_dialog);

		choose.setContentView(view);
		// The dialog cannot be cancelled by back or by an outside tap, so only the two buttons
		// close it.
		choose.setCancelable(false);

		ok.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// Only id 0 results send a guest to DengluActivity; either button also closes any
				// open option dialog so both windows close together.
				if (id == 0) {
					if (TextUtils.isEmpty(app.getUid())) {
						Intent intent = new Intent(XiuhongbaoActivity.this,
								DengluActivity.class);
						startActivity(intent);
					}
				}

				if (optionDialog != null && optionDialog.isShowing()) {
					optionDialog.dismiss();

				}

				choose.dismiss();

			}
		});
		cancle.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				choose.dismiss();
				if (optionDialog != null && optionDialog.isShowing()) {
					optionDialog.dismiss();
				}

			}
		});
		choose.setCanceledOnTouchOutside(false);
		WindowManager.LayoutParams winlp = choose.getWindow().getAttributes();
		winlp.alpha = 0.9f;
		choose.getWindow().setAttributes(winlp);
		choose.show();
	}

	// 奖品弹框
	public void ToatByshili(final Map<String, String> map, String ids,
			final int position) {

		// Kept in optionDialog so the result dialog's buttons can close it. When OptionDialog
		// reports id 0, the entry is marked yq "1" and sy "0", and its on-screen count goes up by
		// one.
		optionDialog = new OptionDialog(XiuhongbaoActivity.this, map, ids) {

			@Override
			public void ShowDialogs(String txt, int id) {
				ShowDialog(txt, id);

				if (id == 0) {
					redList.get(position).put("yq", "1");
					redList.get(position).put("sy", "0");

					updatePartly(new HashMap<String, String>(), position);

				}

			}

			@Override
			public void GetResult(String bid, String fid, String pid,
					String price) {

			}
		};
		optionDialog.show();
	}

	// 奖品弹框
	public void ToatByshili1(final Map<String, String> map, String ids,
			final int position) {

		// Same as ToatByshili, but OptionDialog also gets a guest request address for this flow.
		optionDialog = new OptionDialog(XiuhongbaoActivity.this, map, ids,
				"http://app.example/index.php?s=/home/redpacket/NotLoggedInGetRedPacket") {

			@Override
			public void ShowDialogs(String txt, int id) {
				ShowDialog(txt, id);

				if (id == 0) {
					redList.get(position).put("yq", "1");
					redList.get(position).put("sy", "0");
					updatePartly(new HashMap<String, String>(), position);

				}

			}

			@Override
			public void GetResult(String bid, String fid, String pid,
					String price) {

			}
		};
		optionDialog.show();
	}

	int status;

	/**
	 * 轮播
	 */
	public void loadBanner() {
		// Each reply rebuilds every banner page: one FIT_XY ImageView per array element, with its
		// "image" loaded by FinalBitmap. It then sets a new MyAdapter and redraws the dots (20×20
		// px, 10 px left gap, first one selected). An empty array sets viewpagers to 0, which
		// stops the carousel.
		new GetData(new HashMap<String, String>(),
				"http://app.example/index.php?s=/home/Redpacket/banner") {

			@Override
			public void getResult(String result) {
				mImageViews = new ArrayList<ImageView>();
				mImageViews.clear();
				
				try {
					JSONArray array = new JSONArray(result);
					viewpagers = array.length();
					for (int i = 0; i < array.length(); i++) {

						JSONObject object = array.getJSONObject(i);
							
						ImageView image = new ImageView(XiuhongbaoActivity.this);
						image.setScaleType(ImageView.ScaleType.FIT_XY);

						bitmap.display(image, object.getString("image"));

						mImageViews.add(image);
					}
					
					adv_pager.setFocusable(true);
					adv_pager.setFocusableInTouchMode(true);
					adv_pager.requestFocus();
					adv_pager.setAdapter(new MyAdapter());
					group_radio.removeAllViews();
					mRadios.clear();

					for (int i = 0; i < mImageViews.size(); i++) {
						TextView radio = new TextView(XiuhongbaoActivity.this);

						LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
								20, 20);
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
					
					// Only the first successful load starts the thread; later loads just change
					// viewpagers, and the thread picks that up.
					if (bannerThread == null) {// 轮播线程只开一个，刷新时沿用
						bannerThread = new MyThread1();
						bannerThread.start();
					}

				} catch (JSONException e) {
					e.printStackTrace();
				}

			}

		}.startTask();
	}
	
	/**
	 * 适配器
	 * 
	 */
	class MyAdapter extends PagerAdapter {

		/**
		 * Each page is the ImageView itself, so isViewFromObject compares identity, and
		 * instantiateItem and destroyItem add and remove that same view.
		 */
		@Override
		public int getCount() {

			return mImageViews.size();
		}

		@Override
		public boolean isViewFromObject(View pageView, Object object) {
			return pageView == object;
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

	/**
	 * 轮播线程
	 * 
	 */
	class MyThread1 extends Thread {
		@Override
		public void run() {
			super.run();

			int i = 0;
			// Every 3 s it posts the next page index, wrapping at viewpagers; with 3 banners that
			// is 0, 1, 2, 0, and so on. If a refresh lowers the count, an index past the end
			// resets to 0.
			while (isshow) {
				if(viewpagers!=0){

				if (i >= viewpagers) {
					i = 0;
				}

				Message msg = handler.obtainMessage();
				msg.arg1 = i;
				msg.what = 1;
				handler.sendMessage(msg);

				i++;
			  }
				try {
					Thread.sleep(3000);
				} catch (InterruptedException e) {

					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Each what of 100 advances num and scrolls by whole screen widths. Starting from 0 it goes to
	 * 1..8; when num reaches 9 it resets to 0 and scrolls back to the start, so one cycle is 9
	 * ticks, 18 s at MyThread's 2 s rate.
	 */
	private Handler mScrollHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 100:
				num++;
				if (num == 9) {
					num = 0;
				}

				xhb_zxjx_scrollview.smoothScrollTo(mScreenWidth * num, 0);
				break;

			default:
				break;
			}

		};
	};

	public void init() {

		app = (BaseAplication) getApplication();

		jxList = new ArrayList<Map<String, String>>();
		redList = new ArrayList<Map<String, String>>();

		// FinalBitmap loads every remote image on this screen, and ic_launcher is shown when a
		// load fails.
		bitmap = FinalBitmap.create(this);
		bitmap.configLoadfailImage(R.drawable.ic_launcher);
		loadBanner();
		loadData();

	}

	@SuppressWarnings("unused")
	public void loadData() {

		if (!isrefresh) {
			showDialog();
		}
		new GetData(new HashMap<String, String>(),
				"http://app.example/index.php?s=/home/redpacket/redPacketList") {

			@Override
			public void getResult(String result) {
				try {
					JSONObject jsonObject = new JSONObject(result);
					int status = jsonObject.getInt("status");

					if (status == 1) {
						// The lists are cleared before parsing, so a missing key in a later
						// element leaves them partly filled when the catch block runs.
						jxList.clear();
						redList.clear();
						JSONArray redpacket = jsonObject
								.getJSONArray("redpacket");

						for (int i = 0; i < redpacket.length(); i++) {
							Map<String, String> map = new HashMap<String, String>();
							JSONObject object = redpacket.getJSONObject(i);
							map.put("UserName", object.getString("UserName"));
							map.put("UserNickName",
									object.getString("UserNickName"));
							map.put("UserImage", object.getString("UserImage"));
							map.put("join_sum", object.getString("join_sum"));
							map.put("get_money", object.getString("get_money"));
							map.put("type", object.getString("type"));
							map.put("ra_id", object.getString("ra_id"));
							map.put("red_image", object.getString("red_image"));
							map.put("redpacket_name",
									object.getString("redpacket_name"));
							jxList.add(map);
						}

						JSONArray dataArray = jsonObject.getJSONArray("data");
						for (int i = 0; i < dataArray.length(); i++) {
							Map<String, String> map = new HashMap<String, String>();
							JSONObject object = dataArray.getJSONObject(i);
							map.put("aid", object.getString("aid"));
							map.put("nowPeriods",
									object.getString("nowPeriods"));

							map.put("red_image", object.getString("red_image"));
							map.put("maxPeople", object.getString("maxPeople"));
							map.put("maxBuy", object.getString("maxBuy"));

							map.put("redpacket_name",
									object.getString("redpacket_name"));

							map.put("receive_total",
									object.getString("receive_total"));

							map.put("get_money_all",
									object.getString("get_money_all"));

							map.put("progress", object.getString("progress"));

							map.put("overplus", object.getString("overplus"));
							map.put("overplusPeople",
									object.getString("overplusPeople"));
							map.put("totalPeople",
									object.getString("totalPeople"));

							map.put("type", "0");
							redList.add(map);
						}

						JSONArray brounArray = jsonObject
								.getJSONArray("brouns");

						for (int i = 0; i < brounArray.length(); i++) {
							Map<String, String> map = new HashMap<String, String>();
							JSONObject object = brounArray.getJSONObject(i);

							// The "brouns" object is stored as JSON text, and the click handler
							// and getView parse it again later. These entries start with yq "0",
							// zx "1" and sy "1".
							map.put("brouns", object.getJSONObject("brouns")
									.toString());
							map.put("field", object.getJSONArray("field")
									.toString());
							map.put("option", object.getJSONArray("option")
									.toString());
							map.put("red_image", object.getString("red_image"));

							map.put("yq", "0");
							map.put("zx", "1");
							map.put("sy", "1");
							map.put("type", "1");

							redList.add(map);

						}

						// New adapters are made on every successful load because MyGridAdapter
						// takes its count once, when it is built.
						mAdapter = new HorizontalScrollViewAdapter(
								XiuhongbaoActivity.this, jxList);
						xhb_zxjx_scrollview.initDatas(mAdapter);
						System.out.println(jxList.size());
						// Tag 2 makes the grid read redList.
						xhb_wjx_gridview.setAdapter(new MyGridAdapter(2));
					}
					// Ends the refresh state and stamps the update label only for pull-down loads.
					if (isrefresh) {
						mypullrefreshscrollview.onPullUpRefreshComplete();
						setLastUpdateTime();
						mypullrefreshscrollview
								.onPullDownRefreshComplete();
						isrefresh = false;
					}
					dismissDialog();

				} catch (JSONException e) {
					e.printStackTrace();
					// On a parse failure the refresh state is still ended and the dialog
					// dismissed, so the spinner does not stay on screen.
					mypullrefreshscrollview.onPullDownRefreshComplete();
					isrefresh = false;
					dismissDialog();
				}

			}
		}.startTask();
	}

	/**
	 * 未揭晓
	 * 
	 */
	@SuppressWarnings("unused")
	class MyGridAdapter extends BaseAdapter {
		/**
		 * count is a snapshot of the chosen list's size taken in the constructor, so later changes
		 * to that list are not seen until a new adapter is set.
		 */
		int tag;// 1为红包揭晓，2为红包未揭晓
		int count = 0;

		public MyGridAdapter(int i) {
			this.tag = i;
			if (i == 1) {
				count = jxList.size();
			} else {
				count = redList.size();
			}
		}

		@Override
		public int getCount() {
			return count;
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		class ViewHolder {
			LinearLayout layout_jieshu;
			LinearLayout layout_weijieshu;
			ImageView img1;
			TextView money;
			TextView win_money;
			TextView winner;
			TextView yq_nums;
			TextView name;
			TextView daojishi;
			ImageView shangpin;

		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Reuses the recycled cell's ViewHolder from its tag, and only looks the widgets up
			// when a new cell is inflated.
			ViewHolder holder = null;
			if (convertView == null) {
				convertView = getLayoutInflater()
						.inflate(R.layout.xhb_item2, null);
				holder = new ViewHolder();
				holder.layout_jieshu = (LinearLayout) convertView
						.findViewById(R.id.layout_jieshu);
				holder.layout_weijieshu = (LinearLayout) convertView
						.findViewById(R.id.layout_weijieshu);
				holder.img1 = (ImageView) convertView.findViewById(R.id.img1);
				// --------------------已揭晓----------------
				holder.money = (TextView) convertView.findViewById(R.id.money);
				holder.win_money = (TextView) convertView
						.findViewById(R.id.win_money);
				holder.winner = (TextView) convertView.findViewById(R.id.winner);
				// --------------------未揭晓----------------
				holder.yq_nums = (TextView) convertView
						.findViewById(R.id.yq_nums);

				convertView.setTag(holder);
			} else {

				holder = (ViewHolder) convertView.getTag();

			}

			if (tag == 2) {
				holder.layout_jieshu.setVisibility(View.GONE);
				holder.layout_weijieshu.setVisibility(View.VISIBLE);

				Map<String, String> map = redList.get(position);

				String type = map.get("type");
				bitmap.display(holder.img1, map.get("red_image"));

				// Type "1" cells show the "cut" value from the stored brouns JSON; type "0" cells
				// show totalPeople. updatePartly later adds one to this number.
				if (type.equals("1")) {

					try {
						JSONObject o = new JSONObject(map.get("brouns"));
						holder.yq_nums.setText(o.getString("cut"));
						
					} catch (JSONException e) {
						e.printStackTrace();
					}
				} else {
					holder.yq_nums.setText(map.get("totalPeople"));
					
				}

			} else {
				holder.layout_jieshu.setVisibility(View.VISIBLE);
				holder.layout_weijieshu.setVisibility(View.GONE);
				Map<String, String> map = jxList.get(position);
				holder.money.setText(map.get("redpacket_name"));
				holder.winner.setText(map.get("UserName"));
				holder.win_money.setText(map.get("get_money") + "咻币");
				bitmap.display(holder.img1, map.get("red_image"));


			}
		
			// The first drawn cell turns on grid clicks.
			flag = true;
			return convertView;
		}
	}
	
	class MyThread extends Thread {
		
		public void run() {
			super.run();
			
			// 子线程无法更改UI，通过Handler滚动
			while (true) {
				// exit is checked before every post, so the loop stops within one 2 s sleep after
				// onDestroy.
				if(exit){
					return;
				}
				mScrollHandler.sendEmptyMessage(100);
				try {
					Thread.sleep(2000);
					
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}
	}


	/**
	 * Labels the pull view with the current time in MM-dd HH:mm form.
	 */
	private void setLastUpdateTime() {
		String text = formatDateTime(System.currentTimeMillis());
		mypullrefreshscrollview.setLastUpdatedLabel(text);
	}

	private String formatDateTime(long time) {
		// A time of 0 gives an empty label.
		if (0 == time) {
			return "";
		}

		return mDateFormat.format(new Date(time));
	}

	private SimpleDateFormat mDateFormat = new SimpleDateFormat("MM-dd HH:mm");
	

	/**
	 * 更新已经打开的单个View
	 * 
	 * @param property
	 * @param position
	 */
	private void updatePartly(Map<String, String> property, int position) {
		// Changes only a cell that is on screen. Its child index is the position minus the first
		// visible position; for example, first visible 4 and position 6 give child 2. The count
		// text is parsed and raised by one, and non-numeric text leaves it unchanged because the
		// exception is swallowed.
		int visiblePosition = xhb_wjx_gridview.getFirstVisiblePosition();
		int visiblePositionLast = xhb_wjx_gridview.getLastVisiblePosition();
		// 当前要更新的item在屏幕上
		if (position >= visiblePosition && position <= visiblePositionLast) {
			View view = xhb_wjx_gridview.getChildAt(position - visiblePosition);
			Object tag = view.getTag();
			if (tag instanceof MyGridAdapter.ViewHolder) {
				try {
					MyGridAdapter.ViewHolder holder = (MyGridAdapter.ViewHolder) view.getTag();
					String s = holder.yq_nums.getText().toString();
					int parseInt = Integer.parseInt(s);
					holder.yq_nums.setText(String.valueOf(parseInt + 1));

				} catch (Exception e) {

				}

			}
		}
	}
	

}
