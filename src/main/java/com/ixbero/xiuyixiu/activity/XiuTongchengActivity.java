/*
 * Shows a city-scoped listing screen with an auto-advancing banner pager, a grid of countdown
 * items, a paged grid of progress items, three filter popups (category, area, order) and a city
 * picker. onCreate inflates a secondary layout and calls init, which finds views, creates the
 * shared lists and adapters, and starts the first requests. Each request goes through GetData, and
 * its getResult callback fills a shared list and notifies the matching adapter. The fields cid,
 * aid, colum_id, orderBy and startPage are the query state for loadData: a filter change clears
 * sy_list, resets paging and reloads, while scrolling near the bottom raises startPage. The filter
 * bar view child moves between an in-content container, a pinned top container and whichever popup
 * is open, and isTop records where to put it back.
 */
package com.ixbero.xiuyixiu.activity;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.View.MeasureSpec;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.PopupWindow.OnDismissListener;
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
import com.ixbero.xiuyixiu.view.pulltorefresh.PullToRefreshBase.OnRefreshListener;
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

public class XiuTongchengActivity extends BaseActivity {
	/**
	 * Scrollable view inside the pull-to-refresh wrapper; init adds ll to it, so the inflated
	 * content scrolls here and its scroll events drive pinning and paging.
	 */
	private MyScrollView myscrollview;
	/**
	 * Items for the countdown grid, rebuilt from the "djs" array on every loadData reply: ended
	 * items come first, then running ones, each group ordered by end time.
	 */
	private List<Map<String,String>>jx_list;
	/**
	 * FinalBitmap loader that shows remote images in the banner pages and both grids; a failed
	 * load shows ic_launcher.
	 */
	private FinalBitmap bitmap;
	private MyGridView xtc_zxjx_gridview,xtc_sy_gridview;
	/**
	 * The three orderby_ labels are the filter tab headers; their selected state and trailing
	 * arrow show which popup is open, and their text shows the current choice.
	 */
	private TextView xzcs,ckgd_xtc,orderby_quanbu,orderby_znpx,shaidan,tuijian,xianchangzq,shiyuanzq,orderby_quancheng;
	private ImageView back_img;
	private RelativeLayout title_layout;
	/**
	 * child is the filter bar; it sits in paixu_layout while in place, in paixu_layout_top while
	 * pinned, and inside the popup layout while a filter popup is open.
	 */
	private LinearLayout paixu_layout,ll,group_radio,paixu_layout_top,child;
	/**
	 * Single popup shared by all four windows; each show method dismisses the current one before
	 * replacing it, so only one is on screen at a time.
	 */
	private PopupWindow popupWindow;
	private PullToRefreshScrollView mypullrefreshscrollview;
	private DjsGridAdapter djsGridAdapter;
	private MyGridAdapter aGridAdapter;
	/**
	 * Categories from getFenLei; the entry whose "tag" is "1" is the one highlighted as chosen.
	 */
	private List<Map<String,String>>list;
	private List<Map<String,String>>city_list;
	/**
	 * Subcategories of the chosen category, parsed from that category's sub_column JSON text when
	 * it is clicked.
	 */
	private List<Map<String,String>>list_sub;
	CategoryAdapter categoryAdapter;
	private SubCategoryAdapter subCategoryAdapter;
	/**
	 * areaList holds areas with their sub-areas kept as JSON text under "ad"; areaList2 is the
	 * parsed sub-areas of the clicked area; sy_list gathers items across pages until a filter
	 * change or refresh clears it.
	 */
	private List<Map<String,String>>areaList,areaList2,sy_list;
	private ViewPager adv_pager;
	private AreaAdapter areaAdapter;
	private SubAreaAdapter subAreaAdapter;
	/**
	 * Fixed sort options built by initOrder; the chosen entry's "order" value becomes orderBy.
	 */
	private List<Map<String,String>>orderList;
	private OrderAdapter orderAdapter;
	private BaseAplication app;
	/**
	 * Banner pages, one ImageView per banner image, served to the pager by MyAdapter.
	 */
	private List<ImageView> mImageViews;
	private MyAdapter bannerAdapter;
	/**
	 * Indicator dots, one per banner page; onPageSelected keeps only the current page's dot
	 * selected.
	 */
	private List<TextView> mRadios;
	/**
	 * Number of banner pages from the last banner reply; it is 0 while a banner load is pending,
	 * so the handler leaves the pager alone.
	 */
	private int viewpagers=0;
	/**
	 * Parses "yyyy-MM-dd HH:mm:ss" server times such as now_time and djs_end_time for the
	 * countdowns and their ordering.
	 */
	private SimpleDateFormat format=new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	/**
	 * True during a pull-down refresh; loadData then skips the progress dialog, and a successful
	 * reply finishes the refresh header.
	 */
	private boolean isrefresh=false;
	/**
	 * cid starts at "1" and is replaced by the saved city in init; empty aid or colum_id means
	 * that filter is left out of the request.
	 */
	private String cid="1",aid="",colum_id="";
	/**
	 * startPage and pageCount are overwritten from each reply; orderBy stays 0 until a sort option
	 * is picked.
	 */
	private int startPage=1,pageCount=1,orderBy=0;
	/**
	 * isLoading stops detectScrollX from asking for another page while one is pending; isshow
	 * keeps MyThread1 looping.
	 */
	private boolean isLoading=false,isshow=true;
	/**
	 * Runs on the main thread and receives what == 1 from MyThread1, with arg1 as the page to
	 * show; nothing moves while viewpagers is 0.
	 */
	Handler handler=new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				if(viewpagers==0){
				}else{
					adv_pager.setCurrentItem(msg.arg1);
				}
				break;
			default:
				break;
			}
			
		}
	};
	/**
	 * 0 when the filter bar was in paixu_layout as a popup opened, 1 when it was pinned in
	 * paixu_layout_top; each onDismiss uses it to put the bar back.
	 */
	private int isTop=0;
	/**
	 * While false, each MyCountTimer cancels itself on its next tick; loadData clears it while
	 * rebuilding jx_list and sets it again before the grid rebinds.
	 */
	private boolean isCountTime=true;
	/**
	 * Inflated content layout; most widgets are looked up here rather than in the activity layout,
	 * and its ll child is moved into the scroll view.
	 */
	private View view;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_xiu_tongcheng);
		
		view=getLayoutInflater().inflate(R.layout.xiutongcheng_pull_layout, null);
		
		group_radio=(LinearLayout) view.findViewById(R.id.group_radio);
		adv_pager=(ViewPager) view.findViewById(R.id.adv_pager);
		mRadios=new ArrayList<TextView>();
		// ViewPager treats limits below 1 as 1, so neighbouring pages stay attached anyway.
		adv_pager.setOffscreenPageLimit(0);
        // Keeps the indicator dots in step with the page the user or the auto-scroll thread lands
        // on.
        adv_pager.setOnPageChangeListener(new OnPageChangeListener() {
			
			@Override
			public void onPageSelected(int position) {
				for(int i=0;i<mRadios.size();i++){
					if(i==position){
						mRadios.get(i).setSelected(true);
					}
					else{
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
		// app must be set before init, because init reads the saved city id and name from it.
		app=(BaseAplication) getApplication();
		init();
		
		back_img.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		// Opens the full list with tag "tc" and the current city so the next screen can scope
		// itself.
		ckgd_xtc.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent=new Intent(XiuTongchengActivity.this,ZuiXinJieXiaoActivity.class);
				intent.putExtra("tag", "tc");
				intent.putExtra("cid", cid);
				startActivity(intent);
			}
		});
		
		// Countdown items carry their parent id under "aiid", and it is sent as "aid"; the item id
		// goes out as "qs".
		xtc_zxjx_gridview.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View itemView, int position,
					long id) {
				Intent itIntent=new Intent(XiuTongchengActivity.this, TcJxxqActivity.class);
				itIntent.putExtra("aid", jx_list.get(position).get("aiid"));
				itIntent.putExtra("qs", jx_list.get(position).get("id"));
				itIntent.putExtra("cid", cid);
				startActivity(itIntent);
			}
		});
		
		// Progress items carry "aid" directly, unlike countdown items, so each grid reads its own
		// key.
		xtc_sy_gridview.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View itemView, int position,
					long id) {
				Intent itIntent=new Intent(XiuTongchengActivity.this,TcJxxqActivity.class);
				itIntent.putExtra("cid", cid);
				itIntent.putExtra("aid", sy_list.get(position).get("aid"));
				itIntent.putExtra("qs", sy_list.get(position).get("id"));
				startActivity(itIntent);
			}
		});
		
		orderby_quanbu.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				showCategoryWindow();
			}
		});
		orderby_quancheng.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				showAreaWindow();
			}
		});
		orderby_znpx.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				showOrderWindow();
			}
		});
		// Toggles: with no popup showing it opens the city picker; with any popup showing,
		// including a filter popup, it only dismisses that popup.
		xzcs.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(popupWindow==null||!popupWindow.isShowing())
				showCityWindow();
				else
				popupWindow.dismiss();
			}
		});
		
		// Pull-down resets to the first page, drops gathered items and parsed sub-areas, and
		// reloads categories, areas and data; the banner and city list are kept. isrefresh is set
		// first so loadData skips the dialog.
		mypullrefreshscrollview.setOnRefreshListener(new OnRefreshListener<ScrollView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ScrollView> refreshView) {
				isrefresh=true;
				startPage=1;
				sy_list.clear();
				areaList2.clear();
				getFenLei();
				getAllAdress();
				loadData();
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ScrollView> refreshView) {
				
			}
		});
		
		// Pins the filter bar once scrollY passes searchLayoutTop minus 40dp; for example, with
		// the bar's bottom at 600px and a density of 3, pinning starts past 480px. The getParent
		// checks stop the bar being moved again on every scroll event.
		myscrollview.setOnScrollListener(new MyScrollView.OnScrollListener() {
			@Override
			public void onScroll(int scrollY) {
				if(scrollY>searchLayoutTop-GetDataUtil.dip2px(XiuTongchengActivity.this, 40)){
					if(child.getParent()!=paixu_layout_top){
						try {
							paixu_layout.removeView(child);
							paixu_layout_top.addView(child);
						} catch (Exception e) {
						}
					}
				}else{
					if(child.getParent()!=paixu_layout){
						try {
							paixu_layout_top.removeView(child);
							paixu_layout.addView(child);
						} catch (Exception e) {
						}
					}
				}
			}

			@Override
			public void onScrollDwon() {
				detectScrollX();
			}
		});
	}
	
	//获取城市列表
	public void getCity(){
		// The city list is replaced only when status is 1; a failed or malformed reply leaves the
		// previous cities in place for the picker.
		Map<String, String>map=new HashMap<String, String>();
		new GetData(map,"http://shop.example/index.php?s=/Home/City/cityList") {
			@Override
			public void getResult(String result) {
				JSONObject jsonObject;
				try {
					jsonObject = new JSONObject(result);
					if(jsonObject.getInt("status")==1){
						city_list.clear();
						JSONArray data=jsonObject.getJSONArray("data");
						for(int i=0;i<data.length();i++){
							Map<String, String> map=new HashMap<String, String>();
							JSONObject object=data.getJSONObject(i);
							map.put("id", object.getString("id"));
							map.put("name", object.getString("name"));
							map.put("province", object.getString("province"));
							city_list.add(map);
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}.startTask();
	}
	
	//获取地址列表
	public void getAdress(){
		Map<String, String>map=new HashMap<String, String>();
		map.put("aid", "1");
		new GetData(map,"http://shop.example/index.php?s=/Home/City/addressList") {
			@Override
			public void getResult(String result) {
				
			}
		}.startTask();
	}
	
	//根据城市获取全部地址列表接口
	public void getAllAdress(){
		// Clears areaList before parsing, so a reply without status 1 leaves the area popup empty;
		// each area's "ad" array stays as JSON text until that area is clicked.
		Map<String, String>map=new HashMap<String, String>();
		map.put("cid", cid);
		new GetData(map,"http://shop.example/index.php?s=/Home/City/allList") {
			@Override
			public void getResult(String result) {
				areaList.clear();
				JSONObject jsonObject;
				try {
					jsonObject = new JSONObject(result);
					if(jsonObject.getInt("status")==1){
						JSONArray array=jsonObject.getJSONArray("data");
						for(int i=0;i<array.length();i++){
							JSONObject object=array.getJSONObject(i);
							Map<String, String>map=new HashMap<String, String>();
							map.put("id", object.getString("id"));
							map.put("name", object.getString("name"));
							map.put("ad", object.getJSONArray("ad").toString());
							map.put("isSelect", "0");
							areaList.add(map);
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}.startTask();
	}
	
	//根据城市获取区域列表
	public void getAreaAdress(){
	    // Writes the same areaList with id, name, city_id, admin_id and rank, replacing it only
	    // when status is 1.
	    Map<String,String> areaMap=new HashMap<String, String>();
		areaMap.put("cid", cid);
		new GetData(areaMap,"http://shop.example/index.php?s=/Home/City/areaList") {
			@Override
			public void getResult(String result) {
				JSONObject object;
				try {
					object = new JSONObject(result);
					 if(object.getInt("status")==1){
						 areaList.clear();
						 JSONArray dataArray=object.getJSONArray("data");
						 for(int i=0;i<dataArray.length();i++){
							 Map<String, String>map=new HashMap<String, String>();
							 JSONObject jsonObject=dataArray.getJSONObject(i);
							 map.put("id", jsonObject.getString("id"));
							 map.put("name", jsonObject.getString("name"));
							 map.put("city_id", jsonObject.getString("city_id"));
							 map.put("admin_id", jsonObject.getString("admin_id"));
							 map.put("rank", jsonObject.getString("rank"));
							 areaList.add(map);
						 }
					 }
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}.startTask();
	}
	
	//获取分类
	public void getFenLei() {
		// The category list is cleared before parsing, so a reply missing "repo" or "data" throws
		// and leaves it empty; this request uses startGetTask, while the others use startTask.
		Map<String, String>fenleimap=new HashMap<String, String>();
		new GetData(fenleimap, "http://shop.example/index.php?s=/Home/Menu/leftmenu/categoryFlag/2") {
			@Override
			public void getResult(String result) {
				list.clear();
				try {
					JSONObject jObject=new JSONObject(result);
					JSONObject repoObject=jObject.getJSONObject("repo");
					Map<String, String> repoMap=new HashMap<String, String>();
					JSONArray dataArray=jObject.getJSONArray("data");
					for(int i=0;i<dataArray.length();i++){
					JSONObject object=dataArray.getJSONObject(i);
					Map<String, String> map=new HashMap<String, String>();
					map.put("id", object.getString("id"));
					map.put("title", object.getString("title"));
					map.put("image", object.getString("image"));
					// Subcategories stay as JSON text until the category is clicked in the popup;
					// every category starts unhighlighted with tag "0".
					map.put("sub_column", object.getJSONArray("sub_column").toString());
					map.put("tag", "0");
					list.add(map);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
		  }
	    }.startGetTask();
	   }
		
	/**
	 * Waits 400ms for the scroll to settle, then loads the next page when the space left below the
	 * viewport is within 50dp. For example, with ll 3000px tall, scrollY 1800, viewport 1100 and
	 * 50dp = 150px, 1200 <= 1250 triggers a load; on the last page a toast shows instead.
	 */
	public void detectScrollX() {
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				int flHeight = GetDataUtil.dip2px(XiuTongchengActivity.this, 50);
				int lastY1 = myscrollview.getScrollY();
				if (ll.getHeight() - lastY1 <= myscrollview.getHeight() + flHeight
						&& isLoading == false) {
					if(startPage < pageCount) {
						startPage++;
						loadData();
					}else{
						Toast.makeText(XiuTongchengActivity.this, "暂无更多数据！", Toast.LENGTH_SHORT).show();
					}
				}
			}
		}, 400);
	}
	
	/**
	 * Fills the sort popup rows in display order; the order values 1 to 4 are sent as orderBy, and
	 * the third row carries order 3 even though its map is named map3.
	 */
	public void initOrder(){
		Map<String, String>map=new HashMap<String, String>();
		map.put("name", "人气");
		map.put("isSelect", "0");
		map.put("order", "1");
		orderList.add(map);
		Map<String, String>map1=new HashMap<String, String>();
		map1.put("name", "最新");
		map1.put("isSelect", "0");
		map1.put("order", "2");
		orderList.add(map1);
		Map<String, String>map3=new HashMap<String, String>();
		map3.put("name", "进度");
		map3.put("isSelect", "0");
		map3.put("order", "3");
		orderList.add(map3);
		Map<String, String>map2=new HashMap<String, String>();
		map2.put("name", "总需");
		map2.put("isSelect", "0");
		map2.put("order", "4");
		orderList.add(map2);
	}
	
	/**
	 * Needs adv_pager and group_radio, found in onCreate, and app already set. It builds the
	 * lists, adapters and order options before starting the banner, city, category, area and data
	 * requests, whose replies can arrive in any order.
	 */
	public void init() {
		mImageViews=new ArrayList<ImageView>();
		bitmap=FinalBitmap.create(this);
		bitmap.configLoadfailImage(R.drawable.ic_launcher);
		paixu_layout=(LinearLayout) view.findViewById(R.id.paixu_layout);
		jx_list=new ArrayList<Map<String,String>>();
		areaList=new ArrayList<Map<String,String>>();
		areaList2=new ArrayList<Map<String,String>>();
		orderList=new ArrayList<Map<String,String>>();
		city_list=new ArrayList<Map<String,String>>();
		list_sub=new ArrayList<Map<String,String>>();
		sy_list=new ArrayList<Map<String,String>>();
		back_img=(ImageView) findViewById(R.id.back_img);
		ll=(LinearLayout) view.findViewById(R.id.ll);
		mypullrefreshscrollview=(PullToRefreshScrollView) findViewById(R.id.mypullrefreshscrollview);
		shaidan=(TextView) view.findViewById(R.id.shaidan);
		tuijian=(TextView) view.findViewById(R.id.tuijian);
		xianchangzq=(TextView) view.findViewById(R.id.xianchangzq);
		shiyuanzq=(TextView) view.findViewById(R.id.shiyuanzq);
		shiyuanzq.setOnClickListener(mClickListener);
		shaidan.setOnClickListener(mClickListener);
		tuijian.setOnClickListener(mClickListener);
		xianchangzq.setOnClickListener(mClickListener);
		xzcs=(TextView) findViewById(R.id.xzcs);
		ckgd_xtc=(TextView) view.findViewById(R.id.ckgd_xtc);
		title_layout=(RelativeLayout) findViewById(R.id.title_layout);
		xtc_zxjx_gridview=(MyGridView) view.findViewById(R.id.xtc_zxjx_gridview);
		xtc_sy_gridview=(MyGridView) view.findViewById(R.id.xtc_sy_gridview);
		orderby_quanbu=(TextView) view.findViewById(R.id.orderby_quanbu);
		orderby_znpx=(TextView) view.findViewById(R.id.orderby_znpx);
		orderby_quancheng=(TextView) view.findViewById(R.id.orderby_quancheng);
		paixu_layout_top=(LinearLayout) findViewById(R.id.paixu_layout_top);
		child=(LinearLayout) view.findViewById(R.id.child);
		myscrollview=(MyScrollView) mypullrefreshscrollview.getRefreshableView();
		// ll from the inflated layout becomes the scroll view's content, so its height is what
		// detectScrollX compares against.
		myscrollview.addView(ll);
		mypullrefreshscrollview.setPullLoadEnabled(false);
		mypullrefreshscrollview.setPullRefreshEnabled(true);
		adv_pager.setFocusable(true);
		adv_pager.setFocusableInTouchMode(true);
        adv_pager.requestFocus();
        bannerAdapter=new MyAdapter();
        adv_pager.setAdapter(bannerAdapter);
		initOrder();
		list=new ArrayList<Map<String,String>>();
		djsGridAdapter=new DjsGridAdapter();
		aGridAdapter=new MyGridAdapter();
		xtc_zxjx_gridview.setAdapter(djsGridAdapter);
		xtc_sy_gridview.setAdapter(aGridAdapter);
		// A saved city from an earlier visit overrides the default cid "1" before any request is
		// built.
		if(!TextUtils.isEmpty(app.getCityidString())){
			cid=app.getCityidString();
			xzcs.setText("咻同城-"+app.getCityString());
		}
		bannerAdapter=new MyAdapter();
		adv_pager.setAdapter(bannerAdapter);
		loadBanner();
		getCity();
		getFenLei();
		getAllAdress();
		loadData();
	}
	
	/**
	 * Clearing isshow and viewpagers before emptying mImageViews stops the running auto-scroll
	 * thread and makes the handler and destroyItem skip the old page indexes while the reply is
	 * pending.
	 */
	public void loadBanner() {
		isshow=false;
		viewpagers=0;
		mImageViews.clear();
		Map<String, String>bannerMap=new HashMap<String, String>();
		bannerMap.put("cid", cid);
		new GetData(bannerMap,"http://shop.example/index.php?s=/Home/City/banner") {
			@Override
			public void getResult(String result) {
				JSONObject jsonObject;
				try {
					jsonObject = new JSONObject(result);
					JSONArray array=jsonObject.getJSONArray("cityBanner");
					// A reply without "cityBanner" throws here, leaves isshow false, and so starts
					// no auto-scroll thread.
					viewpagers=array.length();
					for(int i=0;i<array.length();i++){
						JSONObject object=array.getJSONObject(i);
						ImageView imageView=new ImageView(XiuTongchengActivity.this);
						imageView.setScaleType(ScaleType.FIT_XY);
						bitmap.display(imageView, object.getString("image"));
						mImageViews.add(imageView);
					}
					// MyAdapter returns POSITION_NONE, so this notify rebuilds every page from the
					// new image list.
					bannerAdapter.notifyDataSetChanged();
					viewpagers=array.length();
					group_radio.removeAllViews();
					mRadios.clear();
					for(int i=0;i<mImageViews.size();i++){
						 TextView radio=new TextView(XiuTongchengActivity.this);
						 // Dots are 20 by 20 pixels with a 10 pixel left gap; the first one starts
						 // selected to match page 0.
						 LayoutParams params=new LayoutParams(20, 20);
						 params.setMargins(10, 0, 0, 0);
						 radio.setLayoutParams(params);
						 radio.setBackground(getResources().getDrawable(R.drawable.radio_select));
						 if(i==0)
						 radio.setSelected(true);
						 group_radio.addView(radio);
						 mRadios.add(radio);
					}
					// A new thread starts for each banner reply, once isshow is true again, with
					// its page counter at 0.
					isshow=true;
					new MyThread1().start();
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}.startTask();
	}

	/**
	 * aid and colum_id are sent only when non-empty, so the server sees no area or category filter
	 * until one is chosen. orderBy and startPage are always sent.
	 */
	public void loadData() {
		if(!isrefresh)
		showDialog();
		isLoading=true;
		Map<String, String> map=new HashMap<String, String>();
		map.put("cid", cid);
		if(!TextUtils.isEmpty(aid))
		map.put("aid", aid);
		if(!TextUtils.isEmpty(colum_id))
		map.put("colum_id", colum_id);
		map.put("orderBy", String.valueOf(orderBy));
		map.put("startPage", String.valueOf(startPage));
		new GetData(map, "http://shop.example/index.php?s=/Home/City/all") {
			public void getResult(String result) {
					try {
						JSONObject jobject = new JSONObject(result);
						// Page numbers are read in their own try, so a reply without them keeps
						// the current startPage and pageCount and still lists its items.
						try {
							startPage = Integer.parseInt(jobject.getString("startPage"));
							pageCount = jobject.getInt("pageCount");
						} catch (Exception e) {
						}
						
						jx_list.clear();
						
						// Stopping every tick and nulling the three position timers lets
						// DjsGridAdapter create fresh ones for positions 0 to 2 when the rebuilt
						// list binds.
						isCountTime=false;
						if(countTimer1!=null) countTimer1.cancel();
						if(countTimer2!=null) countTimer2.cancel();
						if(countTimer3!=null) countTimer3.cancel();
						countTimer1=countTimer2=countTimer3=null;
						JSONArray djsArray=jobject.getJSONArray("djs");
						List<Map<String, String>>djjlist=new ArrayList<Map<String,String>>();
						for(int i=0;i<djsArray.length();i++){
							Map<String, String>map=new HashMap<String, String>();
							JSONObject object=djsArray.getJSONObject(i);
							map.put("status", object.getString("status"));
							map.put("picker", object.getString("picker"));
							map.put("id", object.getString("id"));
							map.put("aiid", object.getString("aiid"));
							map.put("title", object.getString("title"));
							map.put("djs_end_time", object.getString("djs_end_time"));
							map.put("win", object.getString("win"));
							map.put("join", object.getString("join"));
							map.put("number", object.getString("number"));
							map.put("date", object.getString("date"));
							map.put("now_time", object.getString("now_time"));
							djjlist.add(map);
						}
						// For example, with now 11:00 and end times A 10:00, B 12:00 and C 09:00,
						// the ended group is [C, A] and the running group is [B], so jx_list
						// becomes [C, A, B].
						List<List<Map<String, String>>>mlist=getOrderData(djjlist);
						jx_list=mlist.get(1);
						jx_list.addAll(mlist.get(0));
						JSONArray dataArray=jobject.getJSONArray("data");
						// Unlike jx_list, which is replaced by each reply, these items are
						// appended, so the lower grid grows page by page until a filter change or
						// refresh clears sy_list.
						for(int i=0;i<dataArray.length();i++){
							Map<String, String>map1=new HashMap<String, String>();
							JSONObject object1=dataArray.getJSONObject(i);
							map1.put("picker", object1.getString("picker"));
							map1.put("aid", object1.getString("aid"));
							map1.put("id", object1.getString("id"));
							map1.put("title", object1.getString("title"));
							map1.put("all", object1.getString("all"));
							map1.put("minBuy", object1.getString("minBuy"));
							map1.put("join", object1.getString("join"));
							sy_list.add(map1);
						}
						// Set before notifying so timers created during the rebind tick instead of
						// cancelling themselves.
						isCountTime=true;
						djsGridAdapter.notifyDataSetChanged();
						aGridAdapter.notifyDataSetChanged();
						isLoading = false;
	                    // Only a pull-down refresh needs its header closed and its last-updated
	                    // label set; a normal load only hides the dialog.
	                    if(isrefresh){
	                    	isrefresh=false;
							mypullrefreshscrollview.onPullUpRefreshComplete();
							setLastUpdateTime();
							mypullrefreshscrollview.onPullDownRefreshComplete();
						}
						dismissDialog();
					} catch (JSONException e) {
						e.printStackTrace();
						isLoading = false;
						isrefresh=false;
						mypullrefreshscrollview.onPullDownRefreshComplete();
						dismissDialog();
					}
				}
		}.startTask();
	}

	/**
	 * Dismissing first runs the old popup's onDismiss, which returns the filter bar to its
	 * container. The bar is then detached, with isTop noting its origin, so it can head the new
	 * popup.
	 */
	public void showCategoryWindow() {
		if(popupWindow!=null&&popupWindow.isShowing()){
			popupWindow.dismiss();
		}
		if(child.getParent()==paixu_layout){
			isTop=0;
			paixu_layout.removeView(child);
		}
		else
		if(child.getParent()==paixu_layout_top){
			isTop=1;
			paixu_layout_top.removeView(child);
		}
		orderby_quanbu.setSelected(true);
		orderby_quancheng.setSelected(false);
		orderby_znpx.setSelected(false);
		
		
		Drawable drawable=getResources().getDrawable(R.drawable.up);
		Drawable drawable1=getResources().getDrawable(R.drawable.down);
		drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
		// The down arrow is sized with the up arrow's bounds so both take the same space and the
		// label does not shift.
		drawable1.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
		orderby_quanbu.setCompoundDrawables(null, null, drawable, null);
		orderby_quancheng.setCompoundDrawables(null, null, drawable1, null);
		orderby_znpx.setCompoundDrawables(null, null, drawable1, null);
		
		// Fresh adapters on each open; list_sub keeps the subcategories from the last category
		// clicked until another is chosen.
		categoryAdapter=new CategoryAdapter();
		subCategoryAdapter=new SubCategoryAdapter();
		final LinearLayout myLayout1=new LinearLayout(this);
		final LinearLayout myLayout=new LinearLayout(this);
		myLayout1.setOrientation(LinearLayout.VERTICAL);
		myLayout.setOrientation(LinearLayout.HORIZONTAL);
		
		myLayout1.addView(child);
		myLayout1.addView(myLayout);
		
		ListView listview_fl=new ListView(this);
		listview_fl.setAdapter(categoryAdapter);
		// Both columns take the height of the category list's first four rows, so the subcategory
		// column follows that height whatever its own length.
		int height=getTotalHeightofListView(listview_fl);
		ListView listView1_fl=new ListView(this);
		listView1_fl.setAdapter(subCategoryAdapter);
		myLayout.addView(listview_fl, new LayoutParams(LayoutParams.WRAP_CONTENT, height,1));
		myLayout.addView(listView1_fl, new LayoutParams(LayoutParams.WRAP_CONTENT, height,1));
		myLayout.setBackgroundColor(getResources().getColor(R.color.bg1));
		myLayout1.setBackgroundColor(getResources().getColor(R.color.bg1));
		listview_fl.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View itemView,
					int position, long id) {
				// The "全部" entry and any category without subcategories apply at once: they set
				// colum_id, close the popup and reload from page 1. Other categories only fill the
				// right column and wait for a subcategory choice.
				if(list.get(position).get("title").equals("全部")){
					for(int i=0;i<list.size();i++){
						if(i==position){
							list.get(i).put("tag", "1");
						}else{
							list.get(i).put("tag", "0");
						}
					}
					list_sub.clear();
					orderby_quanbu.setText(list.get(position).get("title"));
					colum_id=list.get(position).get("id");
					popupWindow.dismiss();
					sy_list.clear();
					startPage=1;
					pageCount=1;
					loadData();
					categoryAdapter.notifyDataSetChanged();
					subCategoryAdapter.notifyDataSetChanged();
				}else{
					for(int i=0;i<list.size();i++){
						if(i==position){
							list.get(i).put("tag", "1");
						}else{
							list.get(i).put("tag", "0");
						}
					}
					list_sub.clear();
					categoryAdapter.notifyDataSetChanged();
					String txtString=list.get(position).get("sub_column");
					try {
						JSONArray array=new JSONArray(txtString);
						if(array.length()==0){
							orderby_quanbu.setText(list.get(position).get("title"));
							colum_id=list.get(position).get("id");
							popupWindow.dismiss();
							sy_list.clear();
							startPage=1;
							pageCount=1;
							loadData();
							categoryAdapter.notifyDataSetChanged();
							subCategoryAdapter.notifyDataSetChanged();
							return;
						}
						for(int i=0;i<array.length();i++){
							Map<String, String>map=new HashMap<String, String>();
							JSONObject object=array.getJSONObject(i);
							map.put("id", object.getString("id"));
							map.put("name", object.getString("name"));
							map.put("isSelect", "0");
							list_sub.add(map);
						}
						subCategoryAdapter.notifyDataSetChanged();
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
		});
		// A subcategory choice replaces colum_id with its own id, marks it with "isSelect" = "1",
		// and reloads from page 1.
		listView1_fl.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View itemView,
					int position, long id) {
				orderby_quanbu.setText(list_sub.get(position).get("name"));
				colum_id=list_sub.get(position).get("id");
				list_sub.get(position).put("isSelect", "1");
				for(int i=0;i<list_sub.size();i++){
					if(i!=position){
						list_sub.get(i).put("isSelect", "0");
					}
				}
				popupWindow.dismiss();
				sy_list.clear();
				startPage=1;
				pageCount=1;
				loadData();
				subCategoryAdapter.notifyDataSetChanged();
			}
		});
		DisplayMetrics metrics=new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metrics);
		int height1=metrics.heightPixels;
		// The popup is a third of the screen tall, for example 640px on a 1920px screen, and drops
		// below the title bar.
		popupWindow=new PopupWindow(myLayout1, LayoutParams.MATCH_PARENT, height1*1/3);
		popupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		popupWindow.setOutsideTouchable(true);
		popupWindow.setFocusable(true);
		// A non-null background is what lets PopupWindow close on an outside touch or the back key
		// on older platform versions.
		popupWindow.setBackgroundDrawable(new AnimationDrawable());
		 popupWindow.showAsDropDown(title_layout, 0, 0);
		 // removeAllViews must run first because the bar can have only one parent; it then goes
		 // back to the container isTop names, and every arrow points down again.
		 popupWindow.setOnDismissListener(new OnDismissListener() {
			@Override
			public void onDismiss() {
				myLayout1.removeAllViews();
				if(isTop==0)
				paixu_layout.addView(child);
				else
				paixu_layout_top.addView(child);
				    orderby_quanbu.setCompoundDrawables(null, null, drawable1, null);
				    orderby_quancheng.setCompoundDrawables(null, null, drawable1, null);
				    orderby_znpx.setCompoundDrawables(null, null, drawable1, null);
			}
		});
	}
	
	/**
	 * Follows the same popup pattern as the category window, with areas on the left and sub-areas
	 * on the right; only a sub-area choice changes aid and reloads.
	 */
	public void showAreaWindow() {
		paixu_layout.setBackgroundColor(Color.WHITE);
		if(popupWindow!=null&&popupWindow.isShowing()){
			popupWindow.dismiss();
		}
		if(child.getParent()==paixu_layout){
			isTop=0;
			paixu_layout.removeView(child);
		}
		else
		if(child.getParent()==paixu_layout_top){
			isTop=1;
			paixu_layout_top.removeView(child);
		}
		orderby_quanbu.setSelected(false);
		orderby_quancheng.setSelected(true);
		orderby_znpx.setSelected(false);
		
		Drawable drawable=getResources().getDrawable(R.drawable.up);
		Drawable drawable1=getResources().getDrawable(R.drawable.down);
		drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
		drawable1.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
		orderby_quancheng.setCompoundDrawables(null, null, drawable, null);
		orderby_quanbu.setCompoundDrawables(null, null, drawable1, null);
		orderby_znpx.setCompoundDrawables(null, null, drawable1, null);
		
		final LinearLayout myLayout=new LinearLayout(this);
		final LinearLayout myLayout1=new LinearLayout(this);
		myLayout.setOrientation(LinearLayout.HORIZONTAL);	
		myLayout.setBackgroundColor(Color.WHITE);
		myLayout1.setOrientation(LinearLayout.VERTICAL);
		LinearLayout.LayoutParams layoutParams=new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		myLayout1.setLayoutParams(layoutParams);
		myLayout1.addView(child);
		myLayout1.addView(myLayout);
		ListView listView1=new ListView(this);
		ListView listView2=new ListView(this);
		areaAdapter=new AreaAdapter();
		subAreaAdapter=new SubAreaAdapter();
		listView1.setAdapter(areaAdapter);
		listView2.setAdapter(subAreaAdapter);
		int height=getTotalHeightofListView(listView1);
		myLayout.addView(listView1, new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, height, 1));
		myLayout.addView(listView2, new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, height, 1));
		myLayout1.setBackgroundColor(getResources().getColor(R.color.bg1));
		listView1.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View itemView,
					int position, long id) {
				// Clicking an area only highlights it and lists its sub-areas from the stored "ad"
				// JSON; the query filter is unchanged until a sub-area is picked.
				areaList.get(position).put("isSelect", "1");
				for(int i=0;i<areaList.size();i++){
					if(i!=position){
						areaList.get(i).put("isSelect", "0");
					}
				}
				areaList2.clear();
				areaAdapter.notifyDataSetChanged();
				String txtString=areaList.get(position).get("ad");
				try {
					JSONArray array=new JSONArray(txtString);
					for(int i=0;i<array.length();i++){
						Map<String, String>map=new HashMap<String, String>();
						JSONObject object=array.getJSONObject(i);
						map.put("id", object.getString("id"));
						map.put("name", object.getString("name"));
						map.put("isSelect", "0");
						areaList2.add(map);
					}
					subAreaAdapter.notifyDataSetChanged();
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
		
		// The sub-area id becomes aid and the tab shows its name; the gathered items are cleared
		// and page 1 is reloaded.
		listView2.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View itemView,
					int position, long id) {
				areaList2.get(position).put("isSelect", "1");
				aid=areaList2.get(position).get("id");
				orderby_quancheng.setText(areaList2.get(position).get("name"));
				for(int i=0;i<areaList2.size();i++){
					if(i!=position){
						areaList2.get(i).put("isSelect", "0");
					}
				}
				popupWindow.dismiss();
				sy_list.clear();
				startPage=1;
				pageCount=1;
				loadData();
				subAreaAdapter.notifyDataSetChanged();
			}
		});
		DisplayMetrics metrics=new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metrics);
		int height1=metrics.heightPixels;
		popupWindow=new PopupWindow(myLayout1, LayoutParams.MATCH_PARENT, height1*1/3);
		popupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		popupWindow.setOutsideTouchable(true);
		popupWindow.setFocusable(true);
		popupWindow.setBackgroundDrawable(new AnimationDrawable());
		popupWindow.showAsDropDown(title_layout, 0, 0);
		popupWindow.setOnDismissListener(new OnDismissListener() {
			@Override
			public void onDismiss() {
				myLayout1.removeAllViews();
				if(isTop==0)
				paixu_layout.addView(child);
				else
				paixu_layout_top.addView(child);
				orderby_quancheng.setCompoundDrawables(null, null, drawable1, null);
				orderby_quanbu.setCompoundDrawables(null, null, drawable1, null);
				orderby_znpx.setCompoundDrawables(null, null, drawable1, null);
			}
		});
	}
	
	/**
	 * Holds a single column of sort options under the filter bar; the list takes the remaining
	 * popup height through weight 1.
	 */
	public void showOrderWindow(){
		if(popupWindow!=null&&popupWindow.isShowing()){
			popupWindow.dismiss();
		}
		if(child.getParent()==paixu_layout){
			isTop=0;
			paixu_layout.removeView(child);
		}
		else
		if(child.getParent()==paixu_layout_top){
			isTop=1;
			paixu_layout_top.removeView(child);
		}
		orderby_quanbu.setSelected(false);
		orderby_quancheng.setSelected(false);
		orderby_znpx.setSelected(true);
		
		Drawable drawable=getResources().getDrawable(R.drawable.up);
		Drawable drawable1=getResources().getDrawable(R.drawable.down);
		drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
		drawable1.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
		orderby_quancheng.setCompoundDrawables(null, null, drawable1, null);
		orderby_quanbu.setCompoundDrawables(null, null, drawable1, null);
		orderby_znpx.setCompoundDrawables(null, null, drawable, null);
		
		final LinearLayout myLayout1=new LinearLayout(this);
		myLayout1.setOrientation(LinearLayout.VERTICAL);
		LinearLayout.LayoutParams layoutParams=new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		myLayout1.setLayoutParams(layoutParams);
		myLayout1.addView(child);
		ListView listView=new ListView(this);
		orderAdapter=new OrderAdapter();
		listView.setAdapter(orderAdapter);
		listView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View itemView,
					int position, long id) {
				// The row's "order" string, 1 to 4, becomes orderBy, and the list restarts from
				// page 1 under the new sort.
				orderList.get(position).put("isSelect", "1");
				orderby_znpx.setText(orderList.get(position).get("name"));
				orderBy=Integer.parseInt(orderList.get(position).get("order"));
				for(int i=0;i<orderList.size();i++){
					if(i!=position){
						orderList.get(i).put("isSelect", "0");
					}
				}
				popupWindow.dismiss();
				sy_list.clear();
				startPage=1;
				pageCount=1;
				loadData();
				orderAdapter.notifyDataSetChanged();
			}
		});
		LinearLayout.LayoutParams layoutParams1=new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.WRAP_CONTENT, 1);
		myLayout1.addView(listView,layoutParams1);
		myLayout1.setBackgroundColor(getResources().getColor(R.color.bg1));
		DisplayMetrics metrics=new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metrics);
		int height1=metrics.heightPixels;
		popupWindow=new PopupWindow(myLayout1, LayoutParams.MATCH_PARENT, height1*1/3);
		popupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		popupWindow.setOutsideTouchable(true);
		popupWindow.setFocusable(true);
		popupWindow.setBackgroundDrawable(new AnimationDrawable());
		popupWindow.showAsDropDown(title_layout, 0, 0);
		popupWindow.setOnDismissListener(new OnDismissListener() {
			@Override
			public void onDismiss() {
				myLayout1.removeAllViews();
				if(isTop==0)
				paixu_layout.addView(child);
				else
				paixu_layout_top.addView(child);
				orderby_quancheng.setCompoundDrawables(null, null, drawable1, null);
				orderby_quanbu.setCompoundDrawables(null, null, drawable1, null);
				orderby_znpx.setCompoundDrawables(null, null, drawable1, null);
			}
		});
	}
	
	/**
	 * Unlike the filter popups it leaves the filter bar in place and is not outside-touchable; the
	 * city label shows tc_up while open and more_tc after closing.
	 */
	public void showCityWindow(){
		if(popupWindow!=null&&popupWindow.isShowing()){
			popupWindow.dismiss();
		}
		
		Drawable drawable=getResources().getDrawable(R.drawable.more_tc);
		Drawable drawable1=getResources().getDrawable(R.drawable.tc_up);
		drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
		drawable1.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
		
		xzcs.setCompoundDrawables(null, null, drawable1, null);
		
		DisplayMetrics metrics=new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metrics);
		int height1=metrics.heightPixels;
		View view=getLayoutInflater().inflate(R.layout.city_layout, null);
		MyGridView city_gridview=(MyGridView) view.findViewById(R.id.city_gridview);
		city_gridview.setAdapter(new CityAdapter());
		city_gridview.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View itemView,
					int position, long id) {
				// A new city is saved on the application object and resets every filter, its label
				// and tab highlight, then reloads categories, areas, page 1 and the banner for
				// that city.
				cid=city_list.get(position).get("id");
				app.setCityidString(cid);
				app.setCityString(city_list.get(position).get("name"));
				xzcs.setText("咻同城-"+city_list.get(position).get("name"));
				orderby_quanbu.setText("全部分类");
				orderby_quancheng.setText("全城");
				colum_id="";
				orderBy=0;
				aid="";
				areaList2.clear();
				orderby_quanbu.setSelected(false);
				orderby_quancheng.setSelected(false);
				orderby_znpx.setSelected(false);
				getFenLei();
				getAllAdress();
				sy_list.clear();
				startPage=1;
				pageCount=1;
				loadData();
				loadBanner();
				popupWindow.dismiss();
			}
		});
		popupWindow=new PopupWindow(view, LayoutParams.MATCH_PARENT, height1*1/3);
		popupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		popupWindow.setOutsideTouchable(false);
		popupWindow.setFocusable(true);
		popupWindow.setBackgroundDrawable(new AnimationDrawable());
		popupWindow.showAsDropDown(title_layout, 0, 0);
		popupWindow.setOnDismissListener(new OnDismissListener() {
			@Override
			public void onDismiss() {
				xzcs.setCompoundDrawables(null, null, drawable, null);
			}
		});
	}
	
	/**
	 * Updates a countdown row in place when its draw ends; off-screen rows are skipped because
	 * their map was already changed and getView will show the new state. For example, with first
	 * visible 2 and position 4, the child at index 2 is the row.
	 */
	private void updatePartly(Map<String, String>map,int position) {
		int firstVisiblePos=xtc_zxjx_gridview.getFirstVisiblePosition();
		int lastVisiblePos = xtc_zxjx_gridview.getLastVisiblePosition();
		if(position<firstVisiblePos||position>lastVisiblePos){
			return;
			}
		View view =xtc_zxjx_gridview.getChildAt(position-firstVisiblePos);
			// Only rows bound by DjsGridAdapter carry its holder, so the cast is checked before
			// the row switches to the ended layout with the winner.
			if(view.getTag() instanceof DjsGridAdapter.ViewHolder){
				DjsGridAdapter.ViewHolder vh=(DjsGridAdapter.ViewHolder) view.getTag();
				vh.layout_jieshu.setVisibility(View.VISIBLE);
				vh.layout_weijieshu.setVisibility(View.GONE);
				vh.layout_shengyu.setVisibility(View.GONE);
				vh.winner.setText(map.get("win"));
			}
	}
	
	/**
	 * Left column of the category popup; a row with tag "1" gets the bg1 background and pink text,
	 * the others white and black.
	 */
	class CategoryAdapter extends BaseAdapter{
		@Override
		public int getCount() {
			return list.size();
		}
		@Override
		public Object getItem(int position) {
			// Returns the index, not the data; click handlers read list themselves.
			return position;
		}
		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder=null;
			if(convertView==null){
				convertView=getLayoutInflater().inflate(R.layout.quanbu_list_item, null);
				holder=new ViewHolder();
				holder.name=(TextView) convertView.findViewById(R.id.name);
				convertView.setTag(holder);
			}else{
				holder=(ViewHolder) convertView.getTag();
			}
			holder.name.setText(list.get(position).get("title"));
			if(list.get(position).get("tag").equals("0")){
				holder.name.setBackgroundColor(getResources().getColor(R.color.white));
				holder.name.setTextColor(getResources().getColor(R.color.black));
				}else{
					holder.name.setBackgroundColor(getResources().getColor(R.color.bg1));
					holder.name.setTextColor(getResources().getColor(R.color.pink));
				}
			return convertView;
		}

		class ViewHolder{
			TextView name;
		}
	}
	
	/**
	 * Right column of the category popup; the check image shows only on the row whose "isSelect"
	 * is "1".
	 */
	class SubCategoryAdapter extends BaseAdapter{

		@Override
		public int getCount() {
			return list_sub.size();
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
			ViewHolder holder=null;
			if(convertView==null){
				convertView=getLayoutInflater().inflate(R.layout.sub_fl_item, null);
				holder=new ViewHolder();
				holder.gou=(ImageView) convertView.findViewById(R.id.gou);
				holder.name=(TextView) convertView.findViewById(R.id.name);
				convertView.setTag(holder);
			}else{
				holder=(ViewHolder) convertView.getTag();
			}
			holder.name.setText(list_sub.get(position).get("name"));
			if(list_sub.get(position).get("isSelect").equals("0")){
				holder.gou.setVisibility(View.INVISIBLE);
				holder.name.setTextColor(getResources().getColor(R.color.black));
			}else{
				holder.gou.setVisibility(View.VISIBLE);
				holder.name.setTextColor(getResources().getColor(R.color.red));
			}
			return convertView;
		}

		 class ViewHolder{
			TextView name;
			ImageView gou;
		}
		
	}
			
	/**
	 * The bar's bottom edge is only known after layout, so the pinning threshold is taken when the
	 * window gains focus.
	 */
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		if(hasFocus){
        	searchLayoutTop=paixu_layout.getBottom();
		}
	}

	private int searchLayoutTop;

	/**
	 * Cells for the city picker grid, showing each city's name from city_list.
	 */
	class CityAdapter extends BaseAdapter{

		@Override
		public int getCount() {
			return city_list.size();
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
			MyHolder holder=null;
			View view;
			if(convertView==null){
				holder=new MyHolder();
				view=getLayoutInflater().inflate(R.layout.city_gridview_item, null);
				holder.city=(TextView) view.findViewById(R.id.city);
				view.setTag(holder);
			}else{
				view=convertView;
				holder=(MyHolder) view.getTag();
			}
			holder.city.setText(city_list.get(position).get("name"));
			return view;
		}

		class MyHolder{
			TextView city;
		}
	}
	
	/**
	 * Inflates a new row on every call instead of reusing convertView; the chosen area shows red
	 * text on bg1, the others black on white.
	 */
	class AreaAdapter extends BaseAdapter{
		@Override
		public int getCount() {
			return areaList.size();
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
			View view=getLayoutInflater().inflate(R.layout.area_list_layout, null);
			TextView tView=(TextView) view.findViewById(R.id.tv);
			tView.setText(areaList.get(position).get("name"));
			if(areaList.get(position).get("isSelect").equals("0")){
				tView.setTextColor(getResources().getColor(R.color.black));
				tView.setBackgroundColor(getResources().getColor(R.color.white));
			}
			else{
				tView.setTextColor(getResources().getColor(R.color.red));
				tView.setBackgroundColor(getResources().getColor(R.color.bg1));
			}
			return view;
		}
	}
	
	/**
	 * Shares the area row layout but strips its compound drawables and always uses bg1; only the
	 * colour of the text marks the chosen sub-area.
	 */
	class SubAreaAdapter extends BaseAdapter{

		@Override
		public int getCount() {
			return areaList2.size();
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
			View view=getLayoutInflater().inflate(R.layout.area_list_layout, null);
			TextView tView=(TextView) view.findViewById(R.id.tv);
			tView.setText(areaList2.get(position).get("name"));
			tView.setCompoundDrawables(null, null, null, null);
			tView.setBackgroundColor(getResources().getColor(R.color.bg1));
			if(areaList2.get(position).get("isSelect").equals("0"))
			tView.setTextColor(getResources().getColor(R.color.black));
			else
			tView.setTextColor(getResources().getColor(R.color.red));
			return view;
		}
		
	}
	
	/**
	 * Same row treatment as the sub-area list, used for the four sort options.
	 */
	class OrderAdapter extends BaseAdapter{
		@Override
		public int getCount() {
			return orderList.size();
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
		    View view=getLayoutInflater().inflate(R.layout.area_list_layout, null);
			TextView tView=(TextView) view.findViewById(R.id.tv);
			tView.setText(orderList.get(position).get("name"));
			tView.setCompoundDrawables(null, null, null, null);
			tView.setBackgroundColor(getResources().getColor(R.color.bg1));
			if(orderList.get(position).get("isSelect").equals("0"))
			tView.setTextColor(getResources().getColor(R.color.black));
			else
			tView.setTextColor(getResources().getColor(R.color.red));
			return view;
		}
	}
	
	 /**
	  * Measures at most the first four rows with no size limit and adds dividers between them. For
	  * example, six 120px rows with 2px dividers give 4 × 120 + 3 × 2 = 486px, and three rows give
	  * 360 + 4 = 364px.
	  */
	 public static int getTotalHeightofListView(ListView listView) {  
	        ListAdapter mAdapter = listView.getAdapter();   
	        int totalHeight = 0; 
	        if(mAdapter!=null){
	        	if(mAdapter.getCount()>4){
		  	        for (int i = 0; i < 4; i++) { 
		  	            View mView = mAdapter.getView(i, null, listView); 
		  	            mView.measure(  
		  	                    MeasureSpec.makeMeasureSpec(0,   
		  	                            MeasureSpec.UNSPECIFIED),   
		  	                    MeasureSpec.makeMeasureSpec(0,   
		  	                            MeasureSpec.UNSPECIFIED));  
		  	            mView.measure(0, 0);
		  	            totalHeight += mView.getMeasuredHeight();
		  	        }
		  	        totalHeight += listView.getDividerHeight() * (3);  
	           }else{
	        	   for (int i = 0; i < mAdapter.getCount(); i++) { 
		  	            View mView = mAdapter.getView(i, null, listView); 
		  	            mView.measure(  
		  	                    MeasureSpec.makeMeasureSpec(0,   
		  	                            MeasureSpec.UNSPECIFIED),   
		  	                    MeasureSpec.makeMeasureSpec(0,   
		  	                            MeasureSpec.UNSPECIFIED));  
		  	            mView.measure(0, 0);
		  	            totalHeight += mView.getMeasuredHeight();
		  	        }
		  	        totalHeight += listView.getDividerHeight() * (mAdapter.getCount()-1);  
	           }
	        }
	        return totalHeight; 
	}

	//按结束时间排序：第一项为未结束的，第二项为已结束的
	public List<List<Map<String, String>>> getOrderData(List<Map<String, String>> list1){
		List<Map<String, String>> list2=new ArrayList<Map<String,String>>();
		List<Map<String, String>> list3=new ArrayList<Map<String,String>>();
		List<Map<String, String>> list4=new ArrayList<Map<String,String>>();
		for(int i=0;i<list1.size();i++){
			try {
				Map<String, String> map=list1.get(i);
				long now=format.parse(map.get("now_time")).getTime();
				long end=format.parse(map.get("djs_end_time")).getTime();
				Log.e("", String.valueOf(now));
				Log.e("", String.valueOf(end));
				if(now>=end){
					list3.add(map);
				}else{
					list4.add(map);
				}
			} catch (Exception e) {
			}
		}
		// Both times already parsed in the first loop, so these parses repeat values known to be
		// valid.
		long[] times1=new long[list4.size()];
		for(int i=0;i<times1.length;i++){
			try {
				times1[i]=format.parse(list4.get(i).get("djs_end_time")).getTime();
			} catch (ParseException e) {
				e.printStackTrace();
			}
		}
		list1.clear();
		for(int i=0;i<times1.length;i++){
			// getMin keeps the first of equal values, so items with the same end time keep their
			// input order.
			int position=getMin(times1);
			list1.add(list4.get(position));
			//已取出的项标记为最大值，不再被选中
			times1[position]=Long.MAX_VALUE;
			Log.e("", "111111111111");
		}
		Log.e("", list1.toString());
		long[] times=new long[list3.size()];
		for(int i=0;i<times.length;i++){
			try {
				times[i]=format.parse(list3.get(i).get("djs_end_time")).getTime();
			} catch (ParseException e) {
				e.printStackTrace();
			}
		}
		// The same selection pass orders the ended group, ending up in list2.
		for(int i=0;i<times.length;i++){
			int position=getMin(times);
			list2.add(list3.get(position));
			times[position]=Long.MAX_VALUE;
		}
		List<List<Map<String, String>>> result=new ArrayList<List<Map<String,String>>>();
		result.add(list1);
		result.add(list2);
		return result;
	}

	//返回数组中最小值的下标
	public int getMin(long[] longs){
		long min=longs[0];
		int position=0;
		for(int k=1;k<longs.length;k++){
			if(longs[k]<min){
				min=longs[k];
				position=k;
			}
		}
		return position;
	}
	 
	 /**
	  * Binds the countdown grid: ended items show the winner layout, running items show the
	  * countdown layout and start their timers.
	  */
	 class DjsGridAdapter extends BaseAdapter {
			@Override
			public int getCount() {
				return jx_list.size();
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
				ViewHolder holder = null;
				if (convertView == null) {
					convertView = getLayoutInflater().inflate(R.layout.xdb_item, null);
					holder = new ViewHolder();
					holder.layout_jieshu = (LinearLayout) convertView.findViewById(R.id.layout_jieshu);
					holder.layout_weijieshu = (LinearLayout) convertView.findViewById(R.id.layout_weijieshu);
					holder.layout_shengyu = (LinearLayout) convertView.findViewById(R.id.layout_shengyu);
					holder.shangpin = (ImageView) convertView.findViewById(R.id.shangpin);
					holder.name = (TextView) convertView.findViewById(R.id.name);
					holder.winner = (TextView) convertView.findViewById(R.id.winner);
					holder.yiqiang_num = (TextView) convertView.findViewById(R.id.yiqiang_num);
					holder.zonggong_num = (TextView) convertView.findViewById(R.id.zonggong_num);
					holder.shengyu_num = (TextView) convertView.findViewById(R.id.shengyu_num);
					holder.daojishi = (TextView) convertView.findViewById(R.id.daojishi);
					holder.jindu_bar = (ProgressBar) convertView.findViewById(R.id.jindu_bar);
					convertView.setTag(holder);
				} else {
					holder = (ViewHolder) convertView.getTag();
				}
				Map<String, String>map=jx_list.get(position);
				holder.name.setText(map.get("title"));
				bitmap.display(holder.shangpin, map.get("picker"));
				String djs_end_time=map.get("djs_end_time");
				String now_time=map.get("now_time");
				if(holder.timer!=null) holder.timer.cancel();
				try {
					// Both times come from the same reply, so the remaining time is the server's
					// difference; for example, an end at 12:00:30 with now at 12:00:00 gives 30000
					// ms.
					long time=format.parse(djs_end_time).getTime()-format.parse(now_time).getTime();
					if(time<=0){
						holder.layout_jieshu.setVisibility(View.VISIBLE);
						holder.layout_weijieshu.setVisibility(View.GONE);
						holder.layout_shengyu.setVisibility(View.GONE);
						holder.winner.setText(map.get("win"));
					}else{
						holder.layout_jieshu.setVisibility(View.GONE);
						holder.layout_weijieshu.setVisibility(View.VISIBLE);
						holder.layout_shengyu.setVisibility(View.GONE);
						// The first three positions also get an activity-level timer, made only
						// while its field is null after loadData, so loadData can cancel them by
						// reference.
						if(position==0&&countTimer1==null){
							countTimer1=new MyCountTimer(time, 66,holder.daojishi,position);
							countTimer1.start();
						}
						if(position==1&&countTimer2==null){
							countTimer2=new MyCountTimer(time, 66,holder.daojishi,position);
							countTimer2.start();
						}

						if(position==2&&countTimer3==null){
							countTimer3=new MyCountTimer(time, 66,holder.daojishi,position);
							countTimer3.start();
						}
						
						// Each bind also starts a holder-owned timer, which is cancelled above
						// when the view is bound again, so a recycled view does not keep counting
						// for the item it showed before.
						holder.timer=new MyCountTimer(time, 33,holder.daojishi,position);
						holder.timer.start();
					}
				} catch (ParseException e) {
					e.printStackTrace();
				}
				return convertView;
			}

			class ViewHolder {
				ImageView shangpin, img1;
				TextView name, yiqiang_num, zonggong_num, shengyu_num, money, daojishi, winner;
				ProgressBar jindu_bar;
				LinearLayout layout_jieshu, layout_weijieshu, layout_shengyu;
				/**
				 * Holds the countdown tied to this view so the next bind can cancel it.
				 */
				MyCountTimer timer;
			}

		}
	 
	 /**
	  * Timers for positions 0, 1 and 2; null means none has started for the current load.
	  */
	 private MyCountTimer countTimer1,countTimer2,countTimer3;
	 
	/**
	 * Writes the remaining time into its TextView, then asks the server for the winner of the item
	 * at its position when time runs out.
	 */
	private class MyCountTimer extends CountDownTimer {
			TextView tv;
			int position;
			public MyCountTimer(long millisInFuture, long countDownInterval,TextView tv,int position) {
				super(millisInFuture, countDownInterval);
				this.tv=tv;
				this.position=position;
			}

			@Override
			public void onFinish() {
				if (jx_list.size() <= position) return; // the list was reloaded, e.g. for another city
				tv.setText("正在开奖");
				tv.setTextSize(10);
				String aid=jx_list.get(position).get("aiid");
				String qs=jx_list.get(position).get("id");
				// The item's aiid and id go into the request path.
				new GetData(new HashMap<String, String>(), "http://shop.example/index.php?s=/home/Jisuan/get_winner/aid/"+aid+"/qs/"+qs) {
					@Override
					public void getResult(String result) {
						try {
							JSONObject jsonObject=new JSONObject(result);
							if(jsonObject.getInt("status")==1){
							JSONObject daJsonObject=jsonObject.getJSONObject("data");
							// Setting now_time equal to the end time makes the next getView
							// compute 0 and show the ended layout, and the winner data fills that
							// layout.
							jx_list.get(position).put("status", "2");
							jx_list.get(position).put("join", daJsonObject.getString("JoinSum"));
							jx_list.get(position).put("win", daJsonObject.getString("UserName"));
							jx_list.get(position).put("number", daJsonObject.getString("WinningID"));
							jx_list.get(position).put("date",jx_list.get(position).get("djs_end_time"));
							jx_list.get(position).put("now_time",jx_list.get(position).get("djs_end_time"));
							updatePartly(jx_list.get(position),position);
							}
						} catch (Exception e) {}
					}
				}.startTask();
			}
			@Override
			public void onTick(long millisUntilFinished) {
				// Once isCountTime is cleared, by loadData or onDestroy, a tick cancels the timer
				// instead of writing stale text.
				if(isCountTime){
				tv.setText(GetDataUtil.gettext(millisUntilFinished));
				}else{
					cancel();
				}
			}
		}
	 
	 /**
	  * Binds the progress grid from sy_list, always showing the remaining-count layout.
	  */
	 class MyGridAdapter extends BaseAdapter {
			@Override
			public int getCount() {
				return sy_list.size();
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
				ViewHolder holder = null; 
				if (convertView == null) {
					convertView = getLayoutInflater().inflate(R.layout.xdb_item, null);
					holder = new ViewHolder();
					holder.layout_jieshu = (LinearLayout) convertView.findViewById(R.id.layout_jieshu);
					holder.layout_weijieshu = (LinearLayout) convertView.findViewById(R.id.layout_weijieshu);
					holder.layout_shengyu = (LinearLayout) convertView.findViewById(R.id.layout_shengyu);
					holder.shangpin = (ImageView) convertView.findViewById(R.id.shangpin);
					holder.syt=(ImageView) convertView.findViewById(R.id.syt);
					holder.name = (TextView) convertView.findViewById(R.id.name);
					holder.winner = (TextView) convertView.findViewById(R.id.winner);
					holder.yiqiang_num = (TextView) convertView.findViewById(R.id.yiqiang_num);
					holder.zonggong_num = (TextView) convertView.findViewById(R.id.zonggong_num);
					holder.shengyu_num = (TextView) convertView.findViewById(R.id.shengyu_num);
					holder.daojishi = (TextView) convertView.findViewById(R.id.daojishi);
					holder.jindu_bar = (ProgressBar) convertView.findViewById(R.id.jindu_bar);
					convertView.setTag(holder);
				} else {
					holder = (ViewHolder) convertView.getTag();
				}
				holder.layout_jieshu.setVisibility(View.GONE);
				holder.layout_weijieshu.setVisibility(View.GONE);
				holder.layout_shengyu.setVisibility(View.VISIBLE);
				Map<String, String>map=sy_list.get(position);
				holder.name.setText(map.get("title"));
				bitmap.display(holder.shangpin, map.get("picker"));
				// For example, all 100 and join 37 give a bar at 37 of 100 and 63 remaining; syt
				// is shown only when minBuy is exactly "10".
				int all=Integer.parseInt(map.get("all"));
                int join=Integer.parseInt(map.get("join"));
                if(map.get("minBuy").equals("10")){
                	holder.syt.setVisibility(View.VISIBLE);
                }else{
                	holder.syt.setVisibility(View.INVISIBLE);
                }
                holder.jindu_bar.setMax(all);
				holder.jindu_bar.setProgress(join);
				holder.yiqiang_num.setText(String.valueOf(join));
				holder.zonggong_num.setText(String.valueOf(all));
				holder.shengyu_num.setText(String.valueOf(all-join));
				return convertView;
			}

			class ViewHolder {
				ImageView syt,shangpin,img1;
				TextView name,yiqiang_num,zonggong_num,shengyu_num,money,daojishi,winner;
				ProgressBar jindu_bar;
				LinearLayout layout_jieshu,layout_weijieshu,layout_shengyu;
			}
		}
	
	/**
	 * Posts the city, the user id and the trimmed password; when status is 1 it closes the dialog
	 * and opens XianChangActivity with the reply's "data" as pid.
	 */
	public void showPasswordDialog() {
		View view=getLayoutInflater().inflate(R.layout.psw_dialog, null);
		final EditText psw_edit=(EditText) view.findViewById(R.id.psw_edit);
		TextView jinru=(TextView) view.findViewById(R.id.jinru);
		final Dialog choose=new Dialog(this, R.style.draw_dialog);
		jinru.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				String psw=psw_edit.getText().toString().trim();
				Map<String, String>map=new HashMap<String, String>();
				map.put("cid", cid);
				map.put("uid", app.getUid());
				map.put("pw", psw);
				new GetData(map, "http://shop.example/index.php?s=/Home/City/entry") {
					@Override
					public void getResult(String result) {
						JSONObject jsonObject;
						try {
							jsonObject = new JSONObject(result);
							if(jsonObject.getInt("status")==1){
								choose.dismiss();
								Intent it=new Intent(XiuTongchengActivity.this, XianChangActivity.class);
								it.putExtra("pid",new JSONObject(result).getString("data"));
								startActivity(it);
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}.startTask();
			}
		});
		choose.setContentView(view);
		DisplayMetrics metrics=new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metrics);
		WindowManager.LayoutParams params=choose.getWindow().getAttributes();
		// The dialog is sized from the screen, for example 864 by 512 on a 1080 by 1920 display,
		// and the whole window is drawn at 0.9 alpha.
		params.width=metrics.widthPixels*4/5;
		params.height=metrics.heightPixels*4/15;
		choose.getWindow().setAttributes(params);
		choose.setCancelable(true);
		choose.setCanceledOnTouchOutside(true);
		WindowManager.LayoutParams winlp = choose.getWindow().getAttributes();
		winlp.alpha=0.9f;
		choose.getWindow().setAttributes(winlp);
		choose.show();
	}
	
	/**
	 * Serves the banner image views as pages; the page object is the view itself, so
	 * isViewFromObject compares by identity.
	 */
	class MyAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			return mImageViews.size();
		}

		@Override
		public boolean isViewFromObject(View pageView, Object object) {
			return pageView == object;
		}

		@Override
		public int getItemPosition(Object object) {
			// POSITION_NONE makes every notifyDataSetChanged destroy and re-create all pages,
			// which the banner reload needs once the image list is swapped.
			return POSITION_NONE;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			Object object = null;
			try {
				// An exception from addView or get, such as a view that already has a parent,
				// leaves null as the page object for that position.
				container.addView(mImageViews.get(position));
				object = mImageViews.get(position);
			} catch (Exception e) {

			}
			return object;
		}

		@Override
		public void destroyItem(ViewGroup container, int position,
				Object object) {
				// After loadBanner clears the images, viewpagers is 0, so old pages are not looked
				// up in the emptied list.
				if(position<viewpagers)
				container.removeView(mImageViews.get(position));
		}

	}
	
	private void setLastUpdateTime() {
		String text = formatDateTime(System.currentTimeMillis());
		mypullrefreshscrollview.setLastUpdatedLabel(text);
	}

	/**
	 * Month-day hour:minute, used only for the refresh header label.
	 */
	@SuppressLint("SimpleDateFormat")
	private SimpleDateFormat mDateFormat = new SimpleDateFormat("MM-dd HH:mm");

	private String formatDateTime(long time) {
		// A time of 0 gives an empty label.
		if (0 == time) {
			return "";
		}
		return mDateFormat.format(new Date(time));
	}
	
	 /**
	  * Shortcut entries: two of them open ShiyuanzhuanquActivity with the same id "486" but
	  * different titles, the live entry needs a logged-in uid before the password dialog, and
	  * every entry that opens a screen passes the current city.
	  */
	 private View.OnClickListener mClickListener = new View.OnClickListener() {
		 @Override
			public void onClick(View v) {	
		    Intent intent;
			switch (v.getId()) {
			case R.id.shiyuanzq:
				intent = new Intent(XiuTongchengActivity.this, ShiyuanzhuanquActivity.class);
				intent.putExtra("id", "486");
				intent.putExtra("title", "十元专区");
				intent.putExtra("cid", cid);
				intent.putExtra("aid", aid);
				startActivity(intent);
				break;
			case R.id.tuijian:
				intent = new Intent(XiuTongchengActivity.this, ShiyuanzhuanquActivity.class);
				intent.putExtra("id", "486");
				intent.putExtra("title", "推荐");
				intent.putExtra("cid", cid);
				intent.putExtra("aid", aid);
				startActivity(intent);
				break;
			case R.id.xianchangzq:
				if(!TextUtils.isEmpty(app.getUid()))
					showPasswordDialog();
				else
					Toast.makeText(XiuTongchengActivity.this, "请先登录", Toast.LENGTH_SHORT).show();
				break;
			case R.id.shaidan:
				intent = new Intent(XiuTongchengActivity.this,ShaidanActivity.class);
				intent.putExtra("cid", cid);
				startActivity(intent);
				break;
			default:
				break;
			}
		}
	  };
	  
	  @Override
	protected void onDestroy() {
		super.onDestroy();
		// Running timers stop at their next tick, and the banner thread leaves its loop after the
		// sleep in progress.
		isCountTime=false;
		isshow=false;
	}
	  
	  /**
	   * Background loop that posts the next banner index to the handler every 3 seconds and wraps
	   * to 0 after the last page; with 3 pages it sends 0, 1, 2, 0 and so on, starting with page 0
	   * at once.
	   */
	  class MyThread1 extends Thread{
			@Override
			public void run() {
				super.run();
				int num=0;
				while(isshow){
					if(viewpagers!=0){
							if(num==viewpagers)
							num=0;
							Message msg=handler.obtainMessage();
							msg.arg1=num;
							msg.what=1;
							handler.sendMessage(msg);
							try {
								Thread.sleep(3000);
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
							num++;
					}
				}
			}		}

}
