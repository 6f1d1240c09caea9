/*
 * Shows a paged grid of draws fetched from the backend, each row either counting down to its end
 * time or showing its winner. init requests a page and appends rows to list, while copyList holds
 * one {position, time} entry for each row that is still counting down. The adapter draws from
 * list, and MyCountTimer ticks every 66 ms, lowering each copyList time and writing the text
 * straight into visible rows. When a countdown drops to 66 ms or less, the row is marked status 3
 * and its winner is fetched, after which the row is patched in place. onResume and pull-down
 * refresh restart from page 1, and scrolling near the bottom loads the next page.
 */
package com.ixbero.xiuyixiu.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.ixbero.xiuyixiu.BaseActivity;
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
import org.json.JSONObject;

/*
 * 开奖
 */
public class ZuiXinJieXiaoActivity extends BaseActivity {

	private ImageView back_img;
	private MyGridView zxjx_gridview;
	private MyGridAdapter aGridAdapter;
	/**
	 * Rows of the grid in display order, one map of string fields per draw; appended page by page
	 * and cleared on refresh and resume.
	 */
	private List<Map<String, String>> list;

	/**
	 * Countdown entries, each holding "position" (index into list) and "time" (milliseconds left);
	 * an entry is added once per row and only goes away when the whole list is cleared.
	 */
	private List<Map<String, String>> copyList;
	private PullToRefreshScrollView mypullrefreshscrollview;
	private MyScrollView myScrollView;
	private FinalBitmap bitmap;
	/**
	 * Total pages reported by the server; with startPage it decides whether reaching the bottom
	 * asks for another page.
	 */
	private int pageCount = 1;
	/**
	 * Page to request; reset to 1 on refresh and resume, raised by one for load-more, and
	 * overwritten by the page number each response returns.
	 */
	private int startPage = 1;
	private LinearLayout ll;
	/**
	 * Parses now_time and djs_end_time from the server, and formats the shifted now_time written
	 * after a winner arrives.
	 */
	private SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	private MyCountTimer countTimer;
	/**
	 * Cleared in onDestroy so that a tick still running cancels the timer instead of touching the
	 * list.
	 */
	private boolean counttime = true;
	/**
	 * Set from the intent; "db" requests pages without a category, "tc" adds cid, and any other
	 * value makes init send no request.
	 */
	private String tag = "";
	private String cid = "";
	/**
	 * Set only by pull-down refresh, so the response callback knows to close the refresh header
	 * and stamp the update time.
	 */
	private boolean isrefresh = false;
	/**
	 * True from the start of init until a response is handled, so scrolling doesn't request the
	 * same page again meanwhile.
	 */
	private boolean isLoading = false;
	/**
	 * Format of the last-updated label, month-day hour:minute.
	 */
	private SimpleDateFormat mDateFormat = new SimpleDateFormat("MM-dd HH:mm");

	/**
	 * Builds the views and listeners and starts the countdown timer; the first page is not
	 * requested here but by onResume, which follows.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_zui_xin_jie_xiao);
		// The grid and its container come from a separate layout; ll is added into the
		// pull-to-refresh scroll view so the whole grid scrolls inside it.
		View view = getLayoutInflater().inflate(R.layout.zuixin_refresh_layout,null);
		list = new ArrayList<Map<String, String>>();
		copyList = new ArrayList<Map<String, String>>();
		aGridAdapter = new MyGridAdapter();
		mypullrefreshscrollview = (PullToRefreshScrollView) findViewById(R.id.mypullrefreshscrollview);
		zxjx_gridview = (MyGridView) view.findViewById(R.id.zxjx_gridview);
		zxjx_gridview.setAdapter(aGridAdapter);
		ll = (LinearLayout) view.findViewById(R.id.ll);
		myScrollView = (MyScrollView) mypullrefreshscrollview.getRefreshableView();
		myScrollView.addView(ll);
		mypullrefreshscrollview.setPullRefreshEnabled(true);
		// Only pull-down is used; further pages come from the scroll listener through
		// detectScrollX instead of pull-up.
		mypullrefreshscrollview.setPullLoadEnabled(false);
		mypullrefreshscrollview.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ScrollView>() {

					@Override
					public void onPullDownToRefresh(
							PullToRefreshBase<ScrollView> refreshView) {
						// Refresh starts over from page 1 with both lists empty, so copyList
						// positions stay in step with list indexes; isrefresh tells the callback
						// to close the header.
						isrefresh = true;
						startPage = 1;
						list.clear();
						copyList.clear();
						init();
					}
					@Override
					public void onPullUpToRefresh(
							PullToRefreshBase<ScrollView> refreshView) {
					}
				});
		bitmap = FinalBitmap.create(this);
		bitmap.configLoadfailImage(R.drawable.ic_launcher);
		myScrollView.setOnScrollListener(new MyScrollView.OnScrollListener() {
			@Override
			public void onScrollDwon() {
				// Fired on downward scroll; detectScrollX decides whether the bottom was reached.
				detectScrollX();

			}

			@Override
			public void onScroll(int scrollX) {

			}
		});
		// init calls equals on tag, so the intent needs a tag extra.
		tag = getIntent().getStringExtra("tag");
		cid = getIntent().getStringExtra("cid");
		zxjx_gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View itemView, int position,
					long id) {
				Intent intent = new Intent(ZuiXinJieXiaoActivity.this,TcJxxqActivity.class);
				// position is the grid position, which is also the index into list. aiid and id go out
				// as aid and qs, the same pair the winner request uses.
				intent.putExtra("aid", list.get(position).get("aiid"));
				intent.putExtra("qs", list.get(position).get("id"));
				startActivity(intent);
			}
		});
		// 倒计时
		countTimer = new MyCountTimer(System.currentTimeMillis(), 66);
		// The duration passed is the current epoch time in milliseconds, so the timer effectively
		// keeps running while the page is open; each 66 ms tick drives every countdown in
		// copyList.
		countTimer.start();
		back_img = (ImageView) findViewById(R.id.back_img);
		back_img.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				ZuiXinJieXiaoActivity.this.finish();
			}
		});
	}

	// 监听滑到底部的方法
	public void detectScrollX() {
		// After a 400 ms delay, checks whether the content left below the top of the view fits
		// within the view height plus 40 dp; e.g. with ll 2000 px tall, scrollY 1200, a 760 px
		// view and an 80 px margin, 800 ≤ 840, so the next page loads. A load still in flight
		// blocks this.
		new Handler().postDelayed(new Runnable() {

			@Override
			public void run() {
				int flHeight = GetDataUtil.dip2px(ZuiXinJieXiaoActivity.this, 40);
				int scrollY = myScrollView.getScrollY();
				if (ll.getHeight() - scrollY <= myScrollView
						.getHeight() + flHeight && !isLoading) {
					// startPage holds the page last returned by the server, so paging stops at
					// pageCount and a toast shows instead.
					if (startPage < pageCount) {
						startPage++;
						init();
					} else {
						Toast.makeText(ZuiXinJieXiaoActivity.this, "暂无更多数据！",
								Toast.LENGTH_SHORT).show();
					}
				}
			}
		}, 400);
	}

	/**
	 * Runs after onCreate and on every return to the page, reloading from page 1 so rows and
	 * countdowns are rebuilt from fresh server times.
	 */
	protected void onResume() {
		super.onResume();
		startPage = 1;
		list.clear();
		copyList.clear();
		init();
	}

	/**
	 * Requests page startPage and, in the callback, appends the rows to list, registers a
	 * countdown in copyList for each new row still before its end, redraws the grid and clears
	 * isLoading. Both branches post to the same address and differ only in sending cid.
	 */
	public void init() {
		isLoading = true;
		if (tag.equals("db")) {
			Map<String, String> map = new HashMap<String, String>();
			map.put("startPage", String.valueOf(startPage));
			new GetData(map, "http://backend.example/index.php?s=/Home/Djs/index") {

				@Override
				public void getResult(String result) {
					try {
						JSONObject jsonObject = new JSONObject(result);
						// The server's page numbers replace the local ones, which later load-more
						// checks use.
						startPage = Integer.parseInt(jsonObject.getString("startPage"));
						pageCount = Integer.parseInt(jsonObject.getString("pageCount"));
						JSONArray datajson = jsonObject.getJSONArray("data");
						for (int i = 0; i < datajson.length(); i++) {
							Map<String, String> map = new HashMap<String, String>();
							JSONObject daJsonObject = datajson.getJSONObject(i);
							// Every field is read with getString, so a missing key throws and the
							// rest of the response is dropped by the outer catch.
							map.put("status", daJsonObject.getString("status"));
							map.put("picker", daJsonObject.getString("picker"));
							map.put("id", daJsonObject.getString("id"));
							map.put("aiid", daJsonObject.getString("aiid"));
							map.put("title", daJsonObject.getString("title"));
							map.put("djs_end_time", daJsonObject.getString("djs_end_time"));
							map.put("win", daJsonObject.getString("win"));
							map.put("join", daJsonObject.getString("join"));
							map.put("number", daJsonObject.getString("number"));
							map.put("date", daJsonObject.getString("date"));
							map.put("now_time", daJsonObject.getString("now_time"));
							list.add(map);
						}

						// 倒计时状态的数据标识为position,time为正在倒计时的数据，3：表示计算中 2：表示已开奖 1：进行中
						List<String> positionList = new ArrayList<String>();
						// Positions already counting down, collected before the pass, so rows from
						// earlier pages keep their running entry instead of getting a new one with
						// the stale server gap.
						for (int i = 0; i < copyList.size(); i++) {
							positionList.add(copyList.get(i).get("position"));
						}

						for (int j = 0; j < list.size(); j++) {
							// A status 1 row not yet tracked gets an entry holding the gap between
							// end and server now, e.g. an end 90 seconds after now_time gives
							// "90000".
							if (list.get(j).get("status").equals("1")&&!positionList.contains(String.valueOf(j))) {
								Map<String, String> map = new HashMap<String, String>();
								map.put("position", String.valueOf(j));
								try {
									long nowtime = format.parse(list.get(j).get("now_time")).getTime();
									long endtime = format.parse(list.get(j).get("djs_end_time")).getTime();
									map.put("time", String.valueOf(endtime- nowtime));
								} catch (ParseException e) {
									e.printStackTrace();
								}
								copyList.add(map);
							}else if(list.get(j).get("status").equals("2")&&!positionList.contains(String.valueOf(j))){
								long nowtime = format.parse(list.get(j).get("now_time")).getTime();
								long endtime = format.parse(list.get(j).get("djs_end_time")).getTime();
								if(endtime > nowtime){
									Map<String, String> map = new HashMap<String, String>();
									map.put("position", String.valueOf(j));
									map.put("time", String.valueOf(endtime- nowtime));
									copyList.add(map);
								}
							}
						}
						aGridAdapter.notifyDataSetChanged();
						isLoading = false;
						if(isrefresh){
							isrefresh = false;
							mypullrefreshscrollview.onPullUpRefreshComplete();
							// 更新时间
							setLastUpdateTime();
							// 重置PullToRefreshScrollView视图
							mypullrefreshscrollview.onPullDownRefreshComplete();
						}
					} catch (Exception e) {
						e.printStackTrace();
					}

				}
			}.startTask();
		}
		// Same handling as the db branch, with cid added to the request.
		if(tag.equals("tc")){
			Map<String, String> map = new HashMap<String, String>();
			map.put("startPage", String.valueOf(startPage));
			map.put("cid", cid);
			new GetData(map, "http://backend.example/index.php?s=/Home/Djs/index") {

				@Override
				public void getResult(String result) {
					try {
						JSONObject jsonObject = new JSONObject(result);
						startPage = Integer.parseInt(jsonObject.getString("startPage"));
						pageCount = Integer.parseInt(jsonObject.getString("pageCount"));
						JSONArray datajson = jsonObject.getJSONArray("data");
						for (int i = 0; i < datajson.length(); i++) {
							Map<String, String> map = new HashMap<String, String>();
							JSONObject daJsonObject = datajson.getJSONObject(i);
							map.put("status", daJsonObject.getString("status"));
							map.put("picker", daJsonObject.getString("picker"));
							map.put("id", daJsonObject.getString("id"));
							map.put("aiid", daJsonObject.getString("aiid"));
							map.put("title", daJsonObject.getString("title"));
							map.put("djs_end_time", daJsonObject.getString("djs_end_time"));
							map.put("win", daJsonObject.getString("win"));
							map.put("join", daJsonObject.getString("join"));
							map.put("number", daJsonObject.getString("number"));
							map.put("date", daJsonObject.getString("date"));
							map.put("now_time", daJsonObject.getString("now_time"));
							list.add(map);
						}

						// 倒计时状态的数据标识为position,time为正在倒计时的数据，3：表示计算中 2：表示已开奖 1：进行中
						List<String> positionList = new ArrayList<String>();
						for (int i = 0; i < copyList.size(); i++) {
							positionList.add(copyList.get(i).get("position"));
						}

						for (int j = 0; j < list.size(); j++) {
							if (list.get(j).get("status").equals("1")&&!positionList.contains(String.valueOf(j))) {
								Map<String, String> map = new HashMap<String, String>();
								map.put("position", String.valueOf(j));
							
									long nowtime = format.parse(list.get(j).get("now_time")).getTime();
									long endtime = format.parse(list.get(j).get("djs_end_time")).getTime();
									map.put("time", String.valueOf(endtime- nowtime));
								copyList.add(map);
							}else if(list.get(j).get("status").equals("2")&&!positionList.contains(String.valueOf(j))){
								long nowtime = format.parse(list.get(j).get("now_time")).getTime();
								long endtime = format.parse(list.get(j).get("djs_end_time")).getTime();
								if(endtime > nowtime){
									Map<String, String> map = new HashMap<String, String>();
									map.put("position", String.valueOf(j));
									map.put("time", String.valueOf(endtime- nowtime));
									copyList.add(map);
								}
							}
						}
						aGridAdapter.notifyDataSetChanged();
						isLoading = false;
						if(isrefresh){
							isrefresh = false;
							mypullrefreshscrollview.onPullUpRefreshComplete();
							setLastUpdateTime();
							mypullrefreshscrollview.onPullDownRefreshComplete();
						}
					} catch (Exception e) {
						e.printStackTrace();
					}

				}
			}.startTask();
		}
	}

	/**
	 * Stops the timer both by cancel and by the flag, which a tick already queued checks before
	 * touching the list.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		counttime = false;
		countTimer.cancel();
	}

	/**
	 * Adapter over list; getItem returns the position itself, and visible rows are also changed
	 * directly by updateProgressPartly and updatePartly through the ViewHolder tag.
	 */
	class MyGridAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		/**
		 * Chooses between the countdown and result layouts from status and the server's now/end
		 * gap; later checks override earlier ones, so a status 3 row whose end is still ahead ends
		 * with the calculating text. The countdown text itself is not set here; the next timer
		 * tick fills it for visible rows.
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			if (convertView == null) {
				convertView = getLayoutInflater().inflate(
						R.layout.grid_zuixin_layout, null);
				holder = new ViewHolder();
				holder.goods_img = (ImageView) convertView
						.findViewById(R.id.goods_img);
				holder.goods_title = (TextView) convertView
						.findViewById(R.id.goods_title);
				holder.zhuangtai = (TextView) convertView
						.findViewById(R.id.zhuangtai);
				holder.timer = (TextView) convertView.findViewById(R.id.timer);
				holder.winner_name = (TextView) convertView
						.findViewById(R.id.winner_name);
				holder.winner_join = (TextView) convertView
						.findViewById(R.id.winner_join);
				holder.winner_num = (TextView) convertView
						.findViewById(R.id.winner_num);
				holder.winner_date = (TextView) convertView
						.findViewById(R.id.winner_date);
				holder.jiexiao_ing_layout = (LinearLayout) convertView
						.findViewById(R.id.jiexiao_ing_layout);
				holder.jiexiao_ed_layout = (LinearLayout) convertView
						.findViewById(R.id.jiexiao_ed_layout);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			final Map<String, String> map = list.get(position);
			holder.timer.setTextSize(20);
			bitmap.display(holder.goods_img, map.get("picker"));
			holder.goods_title.setText(map.get("title"));

			int status = Integer.parseInt(map.get("status"));
			try {
				long nowtime = format.parse(map.get("now_time")).getTime();
				long endtime = format.parse(map.get("djs_end_time")).getTime();
				// Example: status 2 with now one second past the end gives -1000 < 0, so the
				// winner layout shows; the winner callback writes now_time this way.
				if (status == 2 && endtime - nowtime < 0) {// 已经开奖
					holder.jiexiao_ing_layout.setVisibility(View.GONE);
					holder.jiexiao_ed_layout.setVisibility(View.VISIBLE);
					holder.winner_name.setText(map.get("win"));
					holder.winner_join.setText(map.get("join"));
					holder.winner_num.setText(map.get("number"));
					holder.winner_date.setText(map.get("date"));
				}
				if (status == 1 || endtime - nowtime > 0) {// 正在进行
					holder.jiexiao_ing_layout.setVisibility(View.VISIBLE);
					holder.jiexiao_ed_layout.setVisibility(View.GONE);
					holder.timer.setTextSize(20);
				}
				if (status == 3) {// 已经到截止时间，等待开奖中
					holder.jiexiao_ing_layout.setVisibility(View.VISIBLE);
					holder.jiexiao_ed_layout.setVisibility(View.GONE);
					holder.timer.setTextSize(20);
					holder.timer.setText("正在计算...");
				}

			} catch (ParseException e) {
				e.printStackTrace();
			}
			return convertView;
		}

		class ViewHolder {
			ImageView goods_img;
			TextView goods_title;
			TextView zhuangtai;
			TextView timer;
			TextView winner_name;
			TextView winner_join;
			TextView winner_num;
			TextView winner_date;
			LinearLayout jiexiao_ing_layout;
			LinearLayout jiexiao_ed_layout;
		}

	}

	/**
	 * Ticks every 66 ms and lowers each countdown by exactly 66, not by measured clock time.
	 */
	class MyCountTimer extends CountDownTimer {

		public MyCountTimer(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onFinish() {

		}

		/**
		 * Entries at 66 or below are left alone, so each row reaches the winner request once: e.g.
		 * time 150 becomes 84 and is shown, next tick it becomes 18, which marks status 3 and
		 * sends the request, and 18 is never touched again. Any exception ends the current tick,
		 * and the next tick starts over.
		 */
		@Override
		public void onTick(long millisUntilFinished) {
			try {
				if (!counttime) {// 页面销毁时候
					this.cancel();
				} else {
					for (int i = 0; i < copyList.size(); i++) {
						long surplustime = Long.parseLong(copyList.get(i).get(
								"time"));
						final String position = copyList.get(i).get("position");

						if (surplustime > 66) {
							surplustime = surplustime - 66;
							if (surplustime <= 66) {
								// Status 3 makes getView show the calculating text until the
								// winner comes back.
								list.get(Integer.parseInt(position)).put("status",
										"3");
								copyList.get(i).put("time",
										String.valueOf(surplustime));
								aGridAdapter.notifyDataSetChanged();

								String aid = list.get(Integer.parseInt(position))
										.get("aiid");
								String qs = list.get(Integer.parseInt(position))
										.get("id");
								// The request carries aiid and id in the path; the grid click
								// passes the same pair to the detail page.
								new GetData(
										new HashMap<String, String>(),
										"http://backend.example/index.php?s=/home/Jisuan/get_winner/aid/"
												+ aid + "/qs/" + qs) {
									@Override
									public void getResult(String result) {

										try {
											JSONObject jsonObject = new JSONObject(result);
											if (jsonObject.getInt("status") == 1) {
												JSONObject daJsonObject = jsonObject.getJSONObject("data");
												// A refresh or resume may have cleared and reloaded
												// list while the request ran, so the index is
												// checked before writing.
												if (list.size() > Integer.valueOf(position)) {
													list.get(Integer.valueOf(position)).put("status", "2");
													list.get(Integer.valueOf(position)).put("join", daJsonObject.getString("JoinSum"));
													list.get(Integer.valueOf(position)).put("win",daJsonObject.getString("UserName"));
													list.get(Integer.valueOf(position)).put("number",daJsonObject.getString("WinningID"));
													list.get(Integer.valueOf(position)).put("date",
															list.get(Integer.valueOf(position)).get("djs_end_time"));
													// The end counts as reached, so that every redraw shows the row as drawn.
													list.get(Integer.valueOf(position)).put("now_time", format.format(new Date(
															format.parse(list.get(Integer.valueOf(position)).get("djs_end_time")).getTime() + 1000)));
													// Redraws just this row if visible; an off-screen
													// row picks up the result from list when getView
													// next draws it.
													updatePartly(list.get(Integer.valueOf(position)),Integer.parseInt(position));
												}
											}
										} catch (Exception e) {
										}
									}
								}.startTask();
							} else {
								// 更新可视区域的view的进度
								updateProgressPartly(GetDataUtil.gettext(surplustime),Integer.parseInt(position));
								copyList.get(i).put("time",String.valueOf(surplustime));
							}
						}
					}
				}
			}catch (Exception e) {
			}
		}
	}

	/**
	 * 更新可见范围内倒计时
	 * 
	 * @param time
	 *            倒计时显示文本
	 * @param position
	 *            更新item
	 */
	private void updateProgressPartly(String time, int position) {
		// Writes the countdown text only into a row on screen: the child index is the position
		// minus the first visible position, e.g. position 7 with first visible 4 is child 3.
		// Off-screen rows are skipped, and the tick after they appear fills them.
		int firstVisiblePosition = zxjx_gridview.getFirstVisiblePosition();
		int lastVisiblePosition = zxjx_gridview.getLastVisiblePosition();

		if (position >= firstVisiblePosition
				&& position <= lastVisiblePosition) {
			// 可视范围内
			View view = zxjx_gridview.getChildAt(position-firstVisiblePosition);
			// Only views built by the adapter carry a ViewHolder tag.
			if (view.getTag() instanceof MyGridAdapter.ViewHolder) {
				MyGridAdapter.ViewHolder vh = (MyGridAdapter.ViewHolder) view.getTag();
				vh.timer.setText(time);
			}
		}
	}

	/**
	 * Switches a visible row to the result layout with the winner fields; the date is cut at the
	 * first space, so "yyyy-MM-dd HH:mm:ss" shows only its day part, while getView shows the full
	 * string.
	 */
	private void updatePartly(Map<String, String> map, int position) {
		int firstVisiblePosition = zxjx_gridview.getFirstVisiblePosition();
		int lastVisiblePosition = zxjx_gridview.getLastVisiblePosition();
		if (position >= firstVisiblePosition&& position <= lastVisiblePosition) {
			// 可视范围内
			View view = zxjx_gridview.getChildAt(position-firstVisiblePosition);
			if (view.getTag() instanceof MyGridAdapter.ViewHolder) {
				MyGridAdapter.ViewHolder vh = (MyGridAdapter.ViewHolder) view.getTag();
				vh.jiexiao_ing_layout.setVisibility(View.GONE);
				vh.jiexiao_ed_layout.setVisibility(View.VISIBLE);
				vh.winner_name.setText(map.get("win"));
				vh.winner_join.setText(map.get("join"));
				vh.winner_num.setText(map.get("number"));
				String[] strings = map.get("date").split(" ");
				vh.winner_date.setText(strings[0]);
			}
		}
	}

	/**
	 * Called only after a pull-down refresh response, labelling the header with the current time.
	 */
	private void setLastUpdateTime() {
        String text = formatDateTime(System.currentTimeMillis());
        mypullrefreshscrollview.setLastUpdatedLabel(text);
    }
	
	private String formatDateTime(long time) {
        // A zero time gives an empty label instead of a formatted epoch start.
        if (0 == time) {
            return "";
        }

        return mDateFormat.format(new Date(time));
    }
}
