/*
 * Shows a paged product grid, a grid of countdown draws and an auto-scrolling banner, all filled
 * from JSON fetched with GetData. init loads the banner images and category entries, and loadData
 * loads one page of products plus the countdown rows; a pull-down refresh calls both again, while
 * a sort click resets to page 1 and reloads with a new order code. Both grid adapters read the
 * activity's list fields on every call, so changing or replacing those lists and then notifying
 * the adapter is how the grids change. Up to three CountDownTimer instances drive the first three
 * countdown rows, and when one finishes it fetches the winner and patches its row through
 * updatePartly. A background thread steps the banner through a main-thread Handler until onDestroy
 * clears isshow.
 */
package com.ixbero.xiuyixiu.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.ixbero.xiuyixiu.BaseActivity;
import com.ixbero.xiuyixiu.BaseAplication;
import com.ixbero.xiuyixiu.R;
import com.ixbero.xiuyixiu.tools.GetData;
import com.ixbero.xiuyixiu.tools.GetDataUtil;
import com.ixbero.xiuyixiu.view.MyGridView;
import com.ixbero.xiuyixiu.view.MyScrollView;
import com.ixbero.xiuyixiu.view.pulltorefresh.PullToRefreshBase;
import com.ixbero.xiuyixiu.view.pulltorefresh.PullToRefreshScrollView;

import java.text.ParseException;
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

public class XiuduobaoActivity extends BaseActivity {
	private ViewPager adv_pager;
	private List<ImageView> mImageViews;
	/**
	 * Number of banner pages from the last init response; the banner thread reads it on each pass
	 * and sends nothing while it is 0.
	 */
	private int viewpagers = 0;
	private LinearLayout group_radio;
	/**
	 * Indicator dots, one per banner page and in page order, so index i marks page i.
	 */
	private List<TextView> mRadios;
	private TextView orderby_zuire, orderby_jindu, orderby_zuixin,
			orderby_zongxu_text;
	private ImageView orderby_zongxu_up, orderby_zongxu_down;
	private RelativeLayout orderby_zongxu;
	/**
	 * Sort code sent as orderBy: 1 for orderby_zuire, 3 for orderby_jindu, 2 for orderby_zuixin,
	 * and 4 or 5 in turn for orderby_zongxu; setImage reads it too.
	 */
	private int order = 1;
	/**
	 * The four sort labels in this order, so setTextColor(i) selects the label at index i.
	 */
	private List<TextView> colorList;
	private MyGridView xdb_sy_gridview;
	private MyGridView xdb_zxjx_gridview;
	private MyGridAdapter adapter;
	private DjsGridAdapter adapter1;
	private BaseAplication app;
	/**
	 * Rows for xdb_sy_gridview; each loaded page's rows are appended here.
	 */
	public List<Map<String, String>> list_item;
	/**
	 * Rows for xdb_zxjx_gridview, rebuilt on each load with ended draws first, then running ones
	 * by end time.
	 */
	public List<Map<String, String>> list_djs;
	/**
	 * Request parameters for loadData; a new empty map is made for each request.
	 */
	private Map<String, String> map;
	private ImageView back_img;
	private TextView quanbufl, shiyuanzq, jiemuzq, zq3, ckgd_xdb;
	private ImageView img1, img2, img3, img4;
	/**
	 * Category entries from init; the click handlers read indexes 0 to 2 and do nothing when the
	 * needed entry is absent.
	 */
	private List<Map<String, String>> categoryList;
	private Intent intent;
	/**
	 * Shared switch read by every MyCountTimer tick; loadData and onDestroy set it false.
	 */
	private boolean isCountTime = true;
	/**
	 * True while a pull-to-refresh load runs; loadData then skips the progress dialog and, on
	 * success, closes the refresh states.
	 */
	private boolean isrefresh = false;
	/**
	 * Page to request next. loadData overwrites it and pageCount from the response, and
	 * detectScrollX only advances it while it is below pageCount.
	 */
	private int startPage = 1;
	private int pageCount = 1;
	/**
	 * Set while a loadData request is outstanding, so detectScrollX doesn't ask for another page.
	 */
	private boolean isLoading = false;
	private FinalBitmap bitmap;
	// 吸顶头布局
	private LinearLayout paixu_layout, paixu_layout_top, layout, child;
	/**
	 * Bottom edge of layout, read when the window gains focus; the sort bar docks once scrolling
	 * passes this value less the dip2px result for 40.
	 */
	private int searchLayoutTop;
	private LinearLayout ll;
	private PullToRefreshScrollView mypullrefreshscrollview;
	private MyScrollView myscrollview;
	/**
	 * Timers for rows 0, 1 and 2 of list_djs; a null slot lets DjsGridAdapter start a new timer
	 * for that row.
	 */
	private MyCountTimer myCountTimer1;
	private MyCountTimer myCountTimer2;
	private MyCountTimer myCountTimer3;

	/**
	 * Switches one countdown row to its ended look and shows the winner without redrawing the
	 * grid. Only rows on screen have a child view, found at position minus the first visible
	 * position; for example position 4 with the first visible at 2 is child 2. Rows off screen are
	 * not touched here.
	 */
	private void updatePartly(Map<String, String> map, int position) {
		int firstVisiblePosition = xdb_zxjx_gridview.getFirstVisiblePosition();
		int lastVisiblePosition = xdb_zxjx_gridview.getLastVisiblePosition();
		if (position >= firstVisiblePosition
				&& position <= lastVisiblePosition) {
			View view = xdb_zxjx_gridview.getChildAt(position
					- firstVisiblePosition);
			if (view.getTag() instanceof DjsGridAdapter.ViewHolder) {
				DjsGridAdapter.ViewHolder vh = (DjsGridAdapter.ViewHolder) view.getTag();
				vh.layout_jieshu.setVisibility(View.VISIBLE);
				vh.layout_weijieshu.setVisibility(View.GONE);
				vh.winner.setText(map.get("win"));
			}
		}
	}

	/**
	 * Routes clicks from the category entries and the sort bar. Category entries open another
	 * screen with the matching categoryList entry; sort entries go back to page 1, select their
	 * label, set order and reload.
	 */
	private View.OnClickListener mOnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			switch (view.getId()) {
			case R.id.quanbufl:
				intent = new Intent(XiuduobaoActivity.this,
						QuanbuActivity.class);
				// An empty ArrayList prints as "[]", so this only goes ahead once init has stored
				// at least one category.
				if (!categoryList.toString().equals("[]")) {
					intent.putExtra("categoryFlag", "1");
					startActivity(intent);
				}
				break;
			case R.id.shiyuanzq:
				intent = new Intent(XiuduobaoActivity.this,
						ShiyuanzhuanquActivity.class);
				if (!categoryList.toString().equals("[]")) {
					intent.putExtra("id", categoryList.get(0).get("id"));
					intent.putExtra("title", categoryList.get(0).get("title"));
					startActivity(intent);
				}
				break;
			case R.id.jiemuzq:
				intent = new Intent(XiuduobaoActivity.this,
						ShiyuanzhuanquActivity.class);
				// Index 1 needs at least two categories; with fewer the click does nothing, and
				// index 2 below needs three.
				if (categoryList.size() > 1) {
					intent.putExtra("id", categoryList.get(1).get("id"));
					intent.putExtra("title", categoryList.get(1).get("title"));
					startActivity(intent);
				}
				break;
			case R.id.zq3:
				intent = new Intent(XiuduobaoActivity.this,
						ShiyuanzhuanquActivity.class);
				if (categoryList.size() > 2) {
					intent.putExtra("id", categoryList.get(2).get("id"));
					intent.putExtra("title", categoryList.get(2).get("title"));
					startActivity(intent);
				}
				break;
			case R.id.img1:
				intent = new Intent(XiuduobaoActivity.this,
						QuanbuActivity.class);
				if (!categoryList.toString().equals("[]")) {
					intent.putExtra("categoryFlag", "1");
					startActivity(intent);
				}

				break;
			case R.id.img2:
				intent = new Intent(XiuduobaoActivity.this,
						ShiyuanzhuanquActivity.class);
				System.out.println(categoryList);
				if (!categoryList.toString().equals("[]")) {
					intent.putExtra("id", categoryList.get(0).get("id"));
					intent.putExtra("title", categoryList.get(0).get("title"));
					startActivity(intent);
				}
				break;
			case R.id.img3:
				intent = new Intent(XiuduobaoActivity.this,
						ShiyuanzhuanquActivity.class);
				if (categoryList.size() > 1) {
					intent.putExtra("id", categoryList.get(1).get("id"));
					intent.putExtra("title", categoryList.get(1).get("title"));
					startActivity(intent);
				}
				break;
			case R.id.img4:
				intent = new Intent(XiuduobaoActivity.this,
						ShiyuanzhuanquActivity.class);
				if (categoryList.size() > 2) {
					intent.putExtra("id", categoryList.get(2).get("id"));
					intent.putExtra("title", categoryList.get(2).get("title"));
					startActivity(intent);
				}
				break;
			case R.id.orderby_zuire:
				startPage = 1;
				setTextColor(0);
				order = 1;
				setImage();
				loadData();
				list_item.clear();
				break;
			case R.id.orderby_jindu:
				startPage = 1;
				setTextColor(1);
				order = 3;
				setImage();
				loadData();
				list_item.clear();
				break;
			case R.id.orderby_zuixin:
				startPage = 1;
				setTextColor(2);
				order = 2;
				setImage();
				loadData();
				list_item.clear();
				break;
			case R.id.orderby_zongxu:
				startPage = 1;
				setTextColor(3);
				// Repeated clicks on this entry alternate order between 4 and 5; coming from any
				// other sort it starts at 4.
				if (order != 4) {
					order = 4;
				} else {
					order = 5;
				}
				setImage();
				loadData();
				list_item.clear();
				break;
			}
		}
	};

	/**
	 * Builds the screen in a set order: content is inflated from xiuduobao_pullrefresh_layout and
	 * ll is placed inside the pull-to-refresh scroll view, and the lists are created before init()
	 * and loadData() run so their callbacks have lists to fill. Most views come from the inflated
	 * content, while mypullrefreshscrollview, back_img, paixu_layout_top and layout come from the
	 * activity layout.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_xiuduobao);

		View view = getLayoutInflater().inflate(
				R.layout.xiuduobao_pullrefresh_layout, null);
		ll = (LinearLayout) view.findViewById(R.id.ll);
		mypullrefreshscrollview = (PullToRefreshScrollView) findViewById(R.id.mypullrefreshscrollview);
		myscrollview = (MyScrollView) mypullrefreshscrollview
				.getRefreshableView();
		myscrollview.addView(ll);
		// Only pull-down is turned on; further pages come from the bottom check in detectScrollX.
		mypullrefreshscrollview.setPullLoadEnabled(false);
		mypullrefreshscrollview.setPullRefreshEnabled(true);
		mypullrefreshscrollview
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ScrollView>() {
					@Override
					public void onPullDownToRefresh(
							PullToRefreshBase<ScrollView> refreshView) {
						// A pull-down reloads the banner, the categories and page 1 with the
						// current order.
						startPage = 1;
						init();
						loadData();
						list_item.clear();
						isrefresh = true;
					}

					@Override
					public void onPullUpToRefresh(
							PullToRefreshBase<ScrollView> refreshView) {
						isrefresh = true;
					}
				});
		app = (BaseAplication) getApplication();
		list_item = new ArrayList<Map<String, String>>();
		list_djs = new ArrayList<Map<String, String>>();
		categoryList = new ArrayList<Map<String, String>>();
		group_radio = (LinearLayout) view.findViewById(R.id.group_radio);
		adv_pager = (ViewPager) view.findViewById(R.id.adv_pager);
		mRadios = new ArrayList<TextView>();
		adv_pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {
				// Selects the dot whose index equals the shown page and clears the rest.
				for (int i = 0; i < mRadios.size(); i++) {
					if (i == position) {
						mRadios.get(i).setSelected(true);
					} else {
						mRadios.get(i).setSelected(false);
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
		orderby_zuire = (TextView) view.findViewById(R.id.orderby_zuire);
		orderby_jindu = (TextView) view.findViewById(R.id.orderby_jindu);
		orderby_zuixin = (TextView) view.findViewById(R.id.orderby_zuixin);
		orderby_zongxu_text = (TextView) view
				.findViewById(R.id.orderby_zongxu_text);
		orderby_zongxu_up = (ImageView) view
				.findViewById(R.id.orderby_zongxu_up);
		orderby_zongxu_down = (ImageView) view
				.findViewById(R.id.orderby_zongxu_down);
		orderby_zongxu = (RelativeLayout) view.findViewById(R.id.orderby_zongxu);
		colorList = new ArrayList<TextView>();
		colorList.add(orderby_zuire);
		colorList.add(orderby_jindu);
		colorList.add(orderby_zuixin);
		colorList.add(orderby_zongxu_text);

		// orderby_zuire starts selected to match the initial order of 1.
		orderby_zuire.setSelected(true);
		orderby_zuire.setOnClickListener(mOnClickListener);
		orderby_jindu.setOnClickListener(mOnClickListener);
		orderby_zuixin.setOnClickListener(mOnClickListener);
		orderby_zongxu.setOnClickListener(mOnClickListener);

		back_img = (ImageView) findViewById(R.id.back_img);
		back_img.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				finish();
			}
		});
		quanbufl = (TextView) view.findViewById(R.id.quanbufl);
		shiyuanzq = (TextView) view.findViewById(R.id.shiyuanzq);
		jiemuzq = (TextView) view.findViewById(R.id.jiemuzq);
		zq3 = (TextView) view.findViewById(R.id.zq3);
		img1 = (ImageView) view.findViewById(R.id.img1);
		img2 = (ImageView) view.findViewById(R.id.img2);
		img3 = (ImageView) view.findViewById(R.id.img3);
		img4 = (ImageView) view.findViewById(R.id.img4);
		init();

		quanbufl.setOnClickListener(mOnClickListener);
		shiyuanzq.setOnClickListener(mOnClickListener);
		jiemuzq.setOnClickListener(mOnClickListener);
		zq3.setOnClickListener(mOnClickListener);
		img1.setOnClickListener(mOnClickListener);
		img2.setOnClickListener(mOnClickListener);
		img3.setOnClickListener(mOnClickListener);
		img4.setOnClickListener(mOnClickListener);

		ckgd_xdb = (TextView) view.findViewById(R.id.ckgd_xdb);
		ckgd_xdb.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				intent = new Intent(XiuduobaoActivity.this,
						ZuiXinJieXiaoActivity.class);
				intent.putExtra("tag", "db");
				startActivity(intent);
			}
		});
		// Loads images from URLs into views; ic_launcher is shown when a load fails.
		bitmap = FinalBitmap.create(XiuduobaoActivity.this);
		bitmap.configLoadfailImage(R.drawable.ic_launcher);

		xdb_sy_gridview = (MyGridView) view.findViewById(R.id.xdb_sy_gridview);
		xdb_zxjx_gridview = (MyGridView) view
				.findViewById(R.id.xdb_zxjx_gridview);
		adapter = new MyGridAdapter();
		adapter1 = new DjsGridAdapter();
		xdb_sy_gridview.setAdapter(adapter);
		xdb_zxjx_gridview.setAdapter(adapter1);

		// Opens the detail screen for a countdown row, passing its aiid as aid and its id as qs;
		// itemPosition indexes list_djs because the adapter draws that list in the same order.
		xdb_zxjx_gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parentView,
					View itemView, int itemPosition,
					long itemId) {
				intent = new Intent(XiuduobaoActivity.this, TcJxxqActivity.class);
				intent.putExtra("aid", list_djs.get(itemPosition).get("aiid"));
				intent.putExtra("qs", list_djs.get(itemPosition).get("id"));
				startActivity(intent);
			}
		});
		
		// Same for a product cell, taking aid and id from list_item at the clicked position.
		xdb_sy_gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parentView,
					View itemView, int itemPosition,
					long itemId) {
				intent = new Intent(XiuduobaoActivity.this, TcJxxqActivity.class);
				intent.putExtra("aid", list_item.get(itemPosition).get("aid"));
				intent.putExtra("qs", list_item.get(itemPosition).get("id"));
				startActivity(intent);
			}
		});

		paixu_layout_top = (LinearLayout) findViewById(R.id.paixu_layout_top);
		paixu_layout = (LinearLayout) view.findViewById(R.id.paixu_layout);
		layout = (LinearLayout) findViewById(R.id.layout);
		child = (LinearLayout) view.findViewById(R.id.child);
		// Moves the sort bar child between its place in the scrolling content and the fixed
		// paixu_layout_top, so it sticks at the top once scrolled past. With searchLayoutTop 800
		// and a dip2px result of 80, scrollY 721 or more docks it and 720 or less puts it back.
		myscrollview.setOnScrollListener(new MyScrollView.OnScrollListener() {
			@Override
			public void onScroll(int scrollY) {
				int layout2yLocation = searchLayoutTop
						- GetDataUtil.dip2px(XiuduobaoActivity.this, 40);
				if (scrollY > layout2yLocation) { // 判断是否应该脱离容器
					// The parent check makes each move happen once per crossing; a View that
					// already has a parent can't be added to another.
					if (child.getParent() != paixu_layout_top) {
						paixu_layout.removeView(child);
						paixu_layout_top.addView(child);
					}
				} else {
					if (child.getParent() != paixu_layout) {
						paixu_layout_top.removeView(child);
						paixu_layout.addView(child);
					}
				}
			}

			@Override
			public void onScrollDwon() {
				// Each downward scroll schedules a check for the bottom of the content.
				detectScrollX();
			}

		});
		loadData();
	}

	/**
	 * 延时检测滑动
	 */
	public void detectScrollX() {
		// Waits 400 ms for the scroll to settle, then loads the next page when the content bottom
		// is within the dip2px result for 50 of the viewport bottom. For ll height 3000, scrollY
		// 2300, viewport 600 and a margin of 100, 700 <= 700 holds, so startPage is advanced and
		// loaded if it is below pageCount; otherwise a toast says there is no more data.
		Handler handler = new Handler();
		handler.postDelayed(new Runnable() {
			public void run() {
				int marginButton = GetDataUtil.dip2px(
						XiuduobaoActivity.this, 50);
				int lastY = myscrollview.getScrollY();
				if (ll.getHeight() - lastY <= myscrollview.getHeight()
						+ marginButton) {
					if (isLoading) {//正在加载时不重复请求
						return;
					}
					if (startPage < pageCount) {
						startPage++;
						loadData();
					} else {
						Toast.makeText(XiuduobaoActivity.this, "暂无更多数据！",
								Toast.LENGTH_SHORT).show();
					}
				}
			}
		}, 400);
	}

	/**
	 * Requests one page for the current startPage and order, appends its products to list_item and
	 * rebuilds list_djs from the countdown rows. isLoading goes back to false only once the
	 * response is parsed or fails to parse, which is what lets detectScrollX ask for another page.
	 */
	public void loadData() {
		isLoading = true;
		map = new HashMap<String, String>();
		// A pull-to-refresh load doesn't show the progress dialog.
		if (!isrefresh) {
			showDialog();
		}
		new GetData(map,
				"http://server.example/index.php?s=/Home/Menu/all/startPage/" + startPage
						+ "/orderBy/" + order) {
			@Override
			public void getResult(String results) {
				// Empties the old countdown list first; it is replaced by a new list further down.
				list_djs.clear();
				// The running countdowns are cancelled and their fields cleared, so rows 0–2 start
				// new ones from the new list. isCountTime is set back to true once it is in place.
				isCountTime = false;
				for (MyCountTimer t : new MyCountTimer[] { myCountTimer1, myCountTimer2, myCountTimer3 }) {
					if (t != null) t.cancel();
				}
				myCountTimer1 = myCountTimer2 = myCountTimer3 = null;
				try {
					JSONObject json = new JSONObject(results);
					// Both keys are optional: a missing startPage leaves both values as they were,
					// and a missing pageCount leaves only pageCount as it was.
					try {
						startPage = json.getInt("startPage");
						pageCount = json.getInt("pageCount");
					} catch (Exception e) {
					}
					JSONArray jsonArray = json.getJSONArray("data");
					// A product missing any of these keys throws JSONException and ends parsing;
					// products added before it stay in list_item.
					for (int i = 0; i < jsonArray.length(); i++) {
						JSONObject jsonObject = jsonArray.getJSONObject(i);
						Map<String, String> map = new HashMap<String, String>();
						map.put("picker", jsonObject.getString("picker"));
						map.put("aid", jsonObject.getString("aid"));
						map.put("id", jsonObject.getString("id"));
						map.put("title", jsonObject.getString("title"));
						map.put("all", jsonObject.getString("all"));
						map.put("minBuy", jsonObject.getString("minBuy"));
						map.put("join", jsonObject.getString("join"));
						// Grid items are appended, so paging adds to list_item. A sort click or a
						// pull-down refresh clears the list before the next page 1 is loaded into it.
						list_item.add(map);
					}
					// Countdown rows keep the server's now_time, so the adapter and getOrderData
					// compare end times against that rather than the device clock.
					JSONArray jsonArray1 = json.getJSONArray("djs");
					List<Map<String, String>> mlist = new ArrayList<Map<String, String>>();
					for (int i = 0; i < jsonArray1.length(); i++) {
						JSONObject jsonObject = jsonArray1.getJSONObject(i);
						Map<String, String> map = new HashMap<String, String>();
						map.put("status", jsonObject.getString("status"));
						map.put("picker", jsonObject.getString("picker"));
						map.put("id", jsonObject.getString("id"));
						map.put("aiid", jsonObject.getString("aiid"));
						map.put("title", jsonObject.getString("title"));
						map.put("djs_end_time",
								jsonObject.getString("djs_end_time"));
						map.put("win", jsonObject.getString("win"));
						map.put("join", jsonObject.getString("join"));
						map.put("number", jsonObject.getString("number"));
						map.put("date", jsonObject.getString("date"));
						map.put("now_time", jsonObject.getString("now_time"));
						mlist.add(map);
					}
					// getOrderData returns running rows then ended rows, each by ascending end
					// time; here ended rows go first and running ones follow. A timer at position
					// p therefore starts only when fewer than p + 1 rows have ended, e.g. with two
					// ended rows only position 2 gets one.
					List<List<Map<String, String>>> mlist1 = getOrderData(mlist);
					// adapter1 reads the list_djs field on each call, so reassigning it before
					// notifying is enough.
					list_djs = mlist1.get(1);
					list_djs.addAll(mlist1.get(0));
					// 刷新列表
					isCountTime = true;
					adapter.notifyDataSetChanged();
					adapter1.notifyDataSetChanged();
					isLoading = false;

					// A finished pull-to-refresh closes both refresh states and stamps the update
					// label.
					if (isrefresh == true) {
						isrefresh = false;
						mypullrefreshscrollview.onPullUpRefreshComplete();
						mypullrefreshscrollview.onPullDownRefreshComplete();
						setLastUpdateTime();
					}
					dismissDialog();
				} catch (JSONException e) {
					e.printStackTrace();
					isLoading = false;
					isrefresh = false;
					mypullrefreshscrollview.onPullDownRefreshComplete();
					dismissDialog();
				}
			}
		}.startTask();
	}

	/**
	 * layout has its laid-out position once the window has focus, so its bottom is read here for
	 * the sticky check, and read again each time focus returns.
	 */
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		if (hasFocus) {
			searchLayoutTop = layout.getBottom();
		}
	}

	/**
	 * Selects only the sort label at position and deselects the other three.
	 */
	private void setTextColor(int position) {
		for (int i = 0; i < colorList.size(); i++) {
			if (i == position) {
				colorList.get(i).setSelected(true);
			} else {
				colorList.get(i).setSelected(false);
			}
		}
	}

	// 设置升序降序
	private void setImage() {
		// Order 4 shows the up arrow without the normal suffix, 5 the down arrow without it, and
		// any other order shows both normal arrows.
		if (order == 4) {
			orderby_zongxu_down
					.setImageResource(R.drawable.flight_arrow_mini_down_normal);
			orderby_zongxu_up.setImageResource(R.drawable.flight_arrow_mini_up);
		} else if (order == 5) {
			orderby_zongxu_down.setImageResource(R.drawable.flight_arrow_mini_down);
			orderby_zongxu_up
					.setImageResource(R.drawable.flight_arrow_mini_up_normal);
		} else {
			orderby_zongxu_down
					.setImageResource(R.drawable.flight_arrow_mini_down_normal);
			orderby_zongxu_up
					.setImageResource(R.drawable.flight_arrow_mini_up_normal);
		}
	}

	/**
	 * Fetches banner images and categories. categoryList is emptied before the request so old
	 * entries aren't mixed with the new ones.
	 */
	public void init() {
		categoryList.clear();
		new GetData(new HashMap<String, String>(), "http://server.example/index.php?s=/Home/menu/banner"){
			public void getResult(String results) {
				try {
					// A new list for each response, so the new MyAdapter below pages only this
					// response's images.
					mImageViews = new ArrayList<ImageView>();
					mImageViews.clear();
					JSONObject json = new JSONObject(results);
					JSONArray jsonArray = json.getJSONArray("indianaBanner");
					// Sets the page count the banner thread cycles through.
					viewpagers = jsonArray.length();
					for (int i = 0; i < jsonArray.length(); i++) {
						JSONObject jsonObject = jsonArray.getJSONObject(i);
						ImageView mImage = new ImageView(XiuduobaoActivity.this);
						mImage.setScaleType(ImageView.ScaleType.FIT_XY);
						bitmap.display(mImage, jsonObject.getString("image"));
						mImageViews.add(mImage);
					}

					// A new adapter is set instead of notifying the old one, so the pager is built
					// from the new mImageViews.
					adv_pager.setAdapter(new MyAdapter());
					adv_pager.setFocusable(true);
					adv_pager.setFocusableInTouchMode(true);
					adv_pager.requestFocus();

					// Dots are rebuilt to match the new pages: 20 by 20 pixels, a 10 pixel left
					// margin, the first one selected.
					group_radio.removeAllViews();
					mRadios.clear();
					for (int i = 0; i < mImageViews.size(); i++) {
						TextView mRadio = new TextView(XiuduobaoActivity.this);
						LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(20, 20);
						params.setMargins(10, 0, 0, 0);
						mRadio.setLayoutParams(params);
						mRadio.setBackground(getResources().getDrawable(
								R.drawable.radio_select));
						if (i == 0)
							mRadio.setSelected(true);
						group_radio.addView(mRadio);
						mRadios.add(mRadio);
					}
					// Starts the auto-scroll thread once the banner pages are first set; a reload
					// keeps the one running.
					if (bannerThread == null) {
						bannerThread = new MyThread1();
						bannerThread.start();
					}

					JSONArray jsonArray2 = json.getJSONArray("indianaCategory");
					for (int i = 0; i < jsonArray2.length(); i++) {
						JSONObject jsonObject = jsonArray2.getJSONObject(i);
						Map<String, String> map = new HashMap<String, String>();
						map.put("id", jsonObject.getString("id"));
						map.put("title", jsonObject.getString("title"));
						map.put("image", jsonObject.getString("image"));
						map.put("mark", jsonObject.getString("mark"));
						map.put("has_product", jsonObject.getString("has_product"));
						categoryList.add(map);
					}
					// Only entries 1 and 2 are put on views here. With fewer than three categories
					// the index exception is swallowed, and every view after the missing entry
					// keeps what it showed before.
					try {
						jiemuzq.setText(categoryList.get(1).get("title"));
						bitmap.display(img3,categoryList.get(1).get("image"));
						zq3.setText(categoryList.get(2).get("title"));
						bitmap.display(img4,categoryList.get(2).get("image"));
					} catch (Exception e2) {

					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}.startTask();
	}

	/**
	 * Pages the ImageViews in mImageViews; each page object is the ImageView itself, which
	 * isViewFromObject relies on.
	 */
	class MyAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			return mImageViews.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object o) {
			return view == o;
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
	 * Keeps the banner thread looping; onDestroy sets it false.
	 */
	private boolean isshow = true;
	/**
	 * Created once, so later init calls keep using the running thread.
	 */
	private MyThread1 bannerThread;

	/**
	 * Every 3 seconds asks the handler to show banner page i, stepping 0, 1, 2, 0 and so on for
	 * three pages. viewpagers is read fresh on each pass, so a reload with fewer pages wraps i
	 * back to 0; while it is 0 nothing is sent and the thread keeps sleeping.
	 */
	class MyThread1 extends Thread {
		@Override
		public void run() {
			super.run();
			int i = 0;
			while (isshow) {
				if (viewpagers != 0) {
					if (i >= viewpagers) {
						i = 0;
					}
					// The ViewPager is only changed through this handler, which was created on the
					// main thread and handles messages there.
					Message m = handler.obtainMessage();
					m.arg1 = i;
					m.what = 1;
					handler.sendMessage(m);
					i = i + 1;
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
	 * Message what 1 carries the banner page index in arg1.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				adv_pager.setCurrentItem(msg.arg1);
				break;
			}
		}
	};

	/**
	 * Draws list_item rows as product cells with a progress bar of joined count against total.
	 */
	class MyGridAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return list_item.size();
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
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// A holder is built once per inflated cell and kept as its tag; recycled cells reuse
			// it.
			if (convertView == null) {
				convertView = getLayoutInflater().inflate(R.layout.xdb_item,
						null);
				holder = new ViewHolder();
				holder.layout_jieshu = (LinearLayout) convertView
						.findViewById(R.id.layout_jieshu);
				holder.layout_weijieshu = (LinearLayout) convertView
						.findViewById(R.id.layout_weijieshu);
				holder.layout_shengyu = (LinearLayout) convertView
						.findViewById(R.id.layout_shengyu);
				holder.shangpin = (ImageView) convertView
						.findViewById(R.id.shangpin);
				holder.syt = (ImageView) convertView.findViewById(R.id.syt);
				holder.name = (TextView) convertView.findViewById(R.id.name);
				holder.winner = (TextView) convertView
						.findViewById(R.id.winner);
				holder.yiqiang_num = (TextView) convertView
						.findViewById(R.id.yiqiang_num);
				holder.zonggong_num = (TextView) convertView
						.findViewById(R.id.zonggong_num);
				holder.shengyu_num = (TextView) convertView
						.findViewById(R.id.shengyu_num);
				holder.daojishi = (TextView) convertView
						.findViewById(R.id.daojishi);
				holder.jindu_bar = (ProgressBar) convertView
						.findViewById(R.id.jindu_bar);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			// Product cells always show the remaining layout; the ended and running layouts in the
			// same item layout stay hidden.
			holder.layout_shengyu.setVisibility(View.VISIBLE);
			holder.layout_jieshu.setVisibility(View.GONE);
			holder.layout_weijieshu.setVisibility(View.GONE);

			String url1 = list_item.get(position).get("picker");
			bitmap.display(holder.shangpin, url1);
			String name = list_item.get(position).get("title");
			String quanbu = list_item.get(position).get("all");
			String join = list_item.get(position).get("join");
			holder.name.setText(name);
			holder.zonggong_num.setText(quanbu);
			holder.yiqiang_num.setText(join);
			// all and join must be integer strings; all 100 and join 37 show 63 remaining and a
			// bar at 37 of 100.
			int t = Integer.parseInt(quanbu);
			int n = Integer.parseInt(join);
			// The syt badge shows only when minBuy is exactly "10"; INVISIBLE still takes up its
			// space.
			if (list_item.get(position).get("minBuy").equals("10")) {
				holder.syt.setVisibility(View.VISIBLE);
			} else {
				holder.syt.setVisibility(View.INVISIBLE);
			}
			holder.shengyu_num.setText(String.valueOf(t - n));
			holder.jindu_bar.setMax(t);
			holder.jindu_bar.setProgress(n);
			return convertView;
		}

		class ViewHolder {
			TextView name, money, winner, yiqiang_num, zonggong_num,
					shengyu_num, daojishi;
			ImageView img1, shangpin, syt;
			ProgressBar jindu_bar;
			LinearLayout layout_jieshu, layout_weijieshu, layout_shengyu;
		}
	}

	/**
	 * Parses server time strings such as now_time and djs_end_time for DjsGridAdapter and
	 * getOrderData.
	 */
	private SimpleDateFormat format = new SimpleDateFormat(
			"yyyy-MM-dd HH:mm:ss");
	/**
	 * Month, day, hour and minute for the refresh label.
	 */
	private SimpleDateFormat mDateFormat = new SimpleDateFormat("MM-dd HH:mm");

	/**
	 * Draws list_djs rows: a running row shows the not-ended layout and, at positions 0 to 2, a
	 * live countdown; an ended row shows the winner.
	 */
	class DjsGridAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return list_djs.size();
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
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				convertView = getLayoutInflater().inflate(R.layout.item_djs,
						null);
				holder = new ViewHolder();
				holder.layout_jieshu = (LinearLayout) convertView
						.findViewById(R.id.layout_jieshu1);
				holder.layout_weijieshu = (LinearLayout) convertView
						.findViewById(R.id.layout_weijieshu1);
				holder.shangpin = (ImageView) convertView
						.findViewById(R.id.shangpin1);
				holder.name = (TextView) convertView.findViewById(R.id.name1);
				holder.winner = (TextView) convertView
						.findViewById(R.id.winner1);
				holder.daojishi = (TextView) convertView
						.findViewById(R.id.jishi1);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			String url = list_djs.get(position).get("picker");
			bitmap.display(holder.shangpin, url);
			String name = list_djs.get(position).get("title");
			holder.name.setText(name);
			String end = list_djs.get(position).get("djs_end_time");
			String now = list_djs.get(position).get("now_time");
			try {
				// Running means djs_end_time is after the row's now_time; end 10:00:30 with now
				// 10:00:00 gives 30000 ms for the timer.
				if (format.parse(end).getTime() - format.parse(now).getTime() > 0) {
					holder.layout_jieshu.setVisibility(View.GONE);
					holder.layout_weijieshu.setVisibility(View.VISIBLE);
					try {
						long time = 0;
						// getView runs many times for the same row, so a timer is made only while
						// its slot is null; loadData empties the slots when new data arrives. The
						// timer keeps the TextView it was built with and ticks every 66 ms.
						if (position == 0) {
							if (myCountTimer1 == null) {
								time = format.parse(end).getTime()
										- format.parse(now).getTime();
								myCountTimer1 = new MyCountTimer(time, 66,
										holder.daojishi, position);
								myCountTimer1.start();
							}
						}
						if (position == 1) {
							if (myCountTimer2 == null) {
								time = format.parse(end).getTime()
										- format.parse(now).getTime();
								myCountTimer2 = new MyCountTimer(time, 66,
										holder.daojishi, position);
								myCountTimer2.start();
							}
						}
						if (position == 2) {
							if (myCountTimer3 == null) {
								time = format.parse(end).getTime()
										- format.parse(now).getTime();
								myCountTimer3 = new MyCountTimer(time, 66,
										holder.daojishi, position);
								myCountTimer3.start();
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
					}

				} else {
					// An ended row shows the winner stored in its map.
					holder.layout_jieshu.setVisibility(View.VISIBLE);
					holder.layout_weijieshu.setVisibility(View.GONE);
					holder.winner.setText(list_djs.get(position).get("win"));
				}
			} catch (ParseException e1) {
				e1.printStackTrace();
			}
			return convertView;
		}

		class ViewHolder {
			TextView name, money, winner, yiqiang_num, zonggong_num,
					shengyu_num, daojishi;
			ImageView img1, shangpin;
			ProgressBar jindu_bar;
			LinearLayout layout_jieshu, layout_weijieshu, layout_shengyu;
		}
	}

	/**
	 * Counts down one row's remaining time into tv, then fetches the draw result for that row.
	 */
	private class MyCountTimer extends CountDownTimer {
		int position;
		TextView tv;

		public MyCountTimer(long millisInFuture, long countDownInterval,
				TextView tv, int position) {
			super(millisInFuture, countDownInterval);
			this.tv = tv;
			this.position = position;
		}

		/**
		 * Clears the countdown text and requests the winner by the row's aiid and id. A status of
		 * 1 copies JoinSum, UserName and WinningID into the row, sets status to "2" and uses the
		 * end time as date; updatePartly then runs for any response with a numeric status, showing
		 * the row's win value.
		 */
		@Override
		public void onFinish() {
			tv.setText("");
			// position is read against whatever list_djs holds when the timer ends.
			String aid = list_djs.get(position).get("aiid");
			String qs = list_djs.get(position).get("id");
			new GetData(new HashMap<String, String>(),
					"http://server.example/index.php?s=/home/Jisuan/get_winner/aid/"
							+ aid + "/qs/" + qs) {
				@Override
				public void getResult(String results) {
					try {
						JSONObject json = new JSONObject(results);
						int status = json.getInt("status");
						if (status == 1) {
							JSONObject json2 = json.getJSONObject("data");
							list_djs.get(position).put("status", "2");
							list_djs.get(position).put("join",
									json2.getString("JoinSum"));
							list_djs.get(position).put("win",
									json2.getString("UserName"));
							list_djs.get(position).put("number",
									json2.getString("WinningID"));
							list_djs.get(position).put("date",
									list_djs.get(position).get("djs_end_time"));
						}
						updatePartly(list_djs.get(position), position);
					} catch (Exception e) {
					}
				}
			}.startTask();
		}

		/**
		 * This only writes text while isCountTime is true. Otherwise the timer cancels itself,
		 * which is how onDestroy stops it.
		 */
		@Override
		public void onTick(long millisUntilFinished) {
			if (isCountTime) {
				tv.setText(GetDataUtil.gettext(millisUntilFinished));
			} else {
				cancel();
			}
		}
	}

	@Override
	public void onDestroy() {
		// Clearing these flags makes every running countdown cancel on its next tick and ends the
		// banner thread.
		super.onDestroy();
		isCountTime = false;
		isshow = false;
	}

	/**
	 * Stamps the refresh header with the current time.
	 */
	private void setLastUpdateTime() {
		String text = formatDateTime(System.currentTimeMillis());
		mypullrefreshscrollview.setLastUpdatedLabel(text);
	}

	/**
	 * A time of 0 gives an empty label.
	 */
	private String formatDateTime(long time) {
		if (0 == time) {
			return "";
		}
		return mDateFormat.format(new Date(time));
	}

	/**
	 * Splits countdown rows into running ones (now_time before djs_end_time) and ended ones, and
	 * sorts each by ascending end time with a repeated minimum search. Rows whose times fail to
	 * parse are dropped. The result holds running rows at index 0 and ended rows at index 1.
	 */
	public List<List<Map<String, String>>> getOrderData(
			List<Map<String, String>> data) {
		List<Map<String, String>> list1 = new ArrayList<Map<String, String>>();
		List<Map<String, String>> list2 = new ArrayList<Map<String, String>>();
		List<Map<String, String>> list3 = new ArrayList<Map<String, String>>();
		for (int i = 0; i < data.size(); i++) {
			try {
				Map<String, String> map = data.get(i);
				long now = format.parse(map.get("now_time")).getTime();
				long end = format.parse(map.get("djs_end_time")).getTime();

				Log.e("", now + "");
				Log.e("", end + "");

				// now equal to end counts as ended, matching the strictly positive difference
				// DjsGridAdapter needs for a running row.
				if (now >= end) {
					list2.add(map);
				} else {
					list3.add(map);
				}
			} catch (Exception e) {
			}
		}
		long[] endtime = new long[list3.size()];
		for (int j = 0; j < endtime.length; j++) {
			try {
				endtime[j] = format.parse(list3.get(j).get("djs_end_time")).getTime();
			} catch (ParseException e) {
				e.printStackTrace();
			}
		}
		// The caller's list is emptied here and refilled with the running rows in sorted order.
		data.clear();
		// For end times 30, 10 and 20, getMin picks index 1, then 2, then 0, giving 10, 20, 30.
		for (int i = 0; i < endtime.length; i++) {
			int min = getMin(endtime);
			data.add(list3.get(min));
			// The picked slot is overwritten with the largest time, so the next getMin call
			// chooses any other end time over it.
			endtime[min] = Long.MAX_VALUE;
			Log.e("", "111111111111");
		}
		Log.e("", data.toString());
		long[] endtime1 = new long[list2.size()];
		for (int j = 0; j < endtime1.length; j++) {
			try {
				endtime1[j] = format.parse(list2.get(j).get("djs_end_time")).getTime();
			} catch (ParseException e) {
				e.printStackTrace();
			}
		}
		for (int i = 0; i < endtime1.length; i++) {
			int min = getMin(endtime1);
			list1.add(list2.get(min));
			// The picked slot is overwritten with the largest time, so later passes take the
			// end times still left.
			endtime1[min] = Long.MAX_VALUE;
		}
		List<List<Map<String, String>>> list = new ArrayList<List<Map<String, String>>>();
		list.add(data);
		list.add(list1);
		return list;
	}

	/**
	 * Returns the index of the smallest value; on ties the first index wins, since only a strictly
	 * smaller value moves it. The array must not be empty, and both callers only call it inside
	 * loops that run when it has entries.
	 */
	public int getMin(long[] time) {
		long min = time[0];
		int location = 0;
		for (int i = 1; i < time.length; i++) {
			if (time[i] < min) {
				min = time[i];
				location = i;
			}
		}
		return location;
	}
}
