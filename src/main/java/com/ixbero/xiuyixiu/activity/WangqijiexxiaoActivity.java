/*
 * Shows a paged list of past draw results for the item whose "aid" arrives as an intent extra.
 * PastRevealsTask fetches one page of JSON for the current page number, turns each entry of its
 * "data" array into a string map and appends it to list, which MyAdapter renders. Pulling down
 * resets page to 1 and reloads from scratch, while pulling up advances page and loads only while
 * it stays within pageCount. The listeners set the shared flags isRefresh and isLoadingMore before
 * starting a task, and onPostExecute reads and then clears them to decide whether to clear the
 * list, roll back the page or stop the pull indicators.
 */
package com.ixbero.xiuyixiu.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ixbero.xiuyixiu.BaseActivity;
import com.ixbero.xiuyixiu.R;
import com.ixbero.xiuyixiu.view.pulltorefresh.PullToRefreshBase;
import com.ixbero.xiuyixiu.view.pulltorefresh.PullToRefreshListView;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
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
 * 往期揭晓
 */
public class WangqijiexxiaoActivity extends BaseActivity {
	/**
	 * doInBackground appends the aid and "/startPage/" plus the page number to this base address.
	 */
	private static String URL_STR = "http://api.shop.example/index.php?s=/Home/Record/wqjx/aid/";// 往期揭晓
	private FinalBitmap bitmap;
	private List<Map<String, String>> list;
	private List<Map<String, String>> wjxList;// 未揭晓记录
	private Intent it;
	private String aidString = "";
	private PullToRefreshListView listview_wjx;
	private MyAdapter adapter;
	private ImageView back_img;
	private PullToRefreshListView mListView;
	private ListView listView;

	/**
	 * One-based page number. It is incremented before the pull-up check and decremented again when
	 * a load-more fails.
	 */
	private int page = 1;
	/**
	 * Stays 0 until a non-empty response sets it, so a pull-up before then computes 2 <= 0 and
	 * only shows the "no more data" toast.
	 */
	private int pageCount = 0;// 总页数
	/**
	 * True when a pull gesture started the load: onPreExecute then skips the progress dialog, and
	 * onPostExecute stops the pull indicators.
	 */
	private boolean isRefresh = false;
	/**
	 * True only for pull-up loads, so new rows are appended rather than replacing the list, and
	 * the page is rolled back if the load fails.
	 */
	private boolean isLoadingMore = false;// 是否加载中
	/**
	 * Formats the last-updated label, for example "03-07 14:05".
	 */
	private SimpleDateFormat mDateFormat = new SimpleDateFormat("MM-dd HH:mm");

	@SuppressWarnings("unchecked")
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_wangqijiexxiao);

		it = getIntent();
		aidString = it.getStringExtra("aid");

		list = new ArrayList<Map<String, String>>();
		wjxList = new ArrayList<Map<String, String>>();
		bitmap = FinalBitmap.create(WangqijiexxiaoActivity.this);// 初始化FinalBitmap模块
		bitmap.configLoadingImage(R.drawable.moren);// 设置默认图片
		bitmap.configLoadfailImage(R.drawable.moren);// 设置加载失败图片

		back_img = (ImageView) findViewById(R.id.back_img);
		back_img.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		mListView = (PullToRefreshListView) findViewById(R.id.jiexiao_list);
		mListView.setPullRefreshEnabled(true);// 是否可以下拉刷新
		mListView.setScrollLoadEnabled(true);// 是否可以上拉刷新
		mListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

			@Override
			public void onPullDownToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				// The list is cleared and the adapter re-set before the request, so the old rows
				// disappear at once instead of after the reload.
				list.clear();
				wjxList.clear();
				listView.setAdapter(adapter);
				page = 1;
				isRefresh = true;
				new PastRevealsTask().execute();
			}

			@Override
			public void onPullUpToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				// Example: page 2 with pageCount 3 becomes 3, and 3 <= 3 loads page 3; the next
				// pull gives 4 > 3 and only shows the toast.
				page++;

				// 判断是否有下一页
				if (page <= pageCount) {
					isRefresh = true;
					isLoadingMore = true;
					new PastRevealsTask().execute();
				} else {
					Toast.makeText(WangqijiexxiaoActivity.this, "没有更多数据",
							Toast.LENGTH_SHORT).show();
					mListView.onPullUpRefreshComplete();
				}
			}
		});

		listView = mListView.getRefreshableView();
		adapter = new MyAdapter();

		listView.setDividerHeight(10);
		// The first load runs with isRefresh false, so onPreExecute shows the progress dialog.
		new PastRevealsTask().execute();// 执行异步任务
		listView.setAdapter(adapter);

	}

	private void setLastUpdateTime() {
		String text = formatDateTime(System.currentTimeMillis());
		mListView.setLastUpdatedLabel(text);
	}

	private String formatDateTime(long time) {
		// Zero maps to an empty label. The only caller passes the current time.
		if (0 == time) {
			return "";
		}

		return mDateFormat.format(new Date(time));
	}

	// 往期揭晓Listview适配器
	class MyAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Object getItem(int position) {
			// Returns the position itself, not the row's map.
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			Viewholder holder = null;
			if (convertView == null) {
				convertView = getLayoutInflater().inflate(
						R.layout.activity_item_wangqijiexiao, null);
				holder = new Viewholder();
				holder.header_img = (ImageView) convertView
						.findViewById(R.id.header_img);
				holder.name_tv = (TextView) convertView
						.findViewById(R.id.name_tv);
				holder.ID_xingyun_tv = (TextView) convertView
						.findViewById(R.id.ID_xingyun_tv);

				holder.join_tv = (TextView) convertView
						.findViewById(R.id.join_tv);
				holder.new_jiexiao_qishu_tv = (TextView) convertView
						.findViewById(R.id.new_jiexiao_qishu_tv);
				holder.jiexiao_shijian_tv = (TextView) convertView
						.findViewById(R.id.jiexiao_shijian_tv);
				holder.wjx_layout = (LinearLayout) convertView
						.findViewById(R.id.wjx_layout);
				holder.yjx_layout = (RelativeLayout) convertView
						.findViewById(R.id.yjx_layout);
				holder.mydv = convertView.findViewById(R.id.mydv);

				convertView.setTag(holder);
			} else {
				holder = (Viewholder) convertView.getTag();
			}

			Map<String, String> map = list.get(position);
			System.out.println(list);
			// An empty "date" marks an entry not yet drawn, so the drawn-result layout is hidden
			// for it.
			if (map.get("date").equals("")) {
				holder.wjx_layout.setVisibility(View.VISIBLE);
				holder.yjx_layout.setVisibility(View.GONE);
				
			} else {
				holder.wjx_layout.setVisibility(View.VISIBLE);
				holder.yjx_layout.setVisibility(View.VISIBLE);
			}
			bitmap.display(holder.header_img, map.get("picurl"));
			holder.name_tv.setText(map.get("win"));
			holder.ID_xingyun_tv.setText(map.get("number"));
			holder.join_tv.setText(map.get("winjoin"));
			holder.new_jiexiao_qishu_tv.setText("第" + map.get("qs") + "期");

			// Undrawn entries get a red "coming soon" line and hide mydv instead of showing a draw
			// time.
			if (map.get("date").equals("")) {
				holder.jiexiao_shijian_tv.setText("即将揭晓，祝您好运......");
				holder.jiexiao_shijian_tv.setTextColor(Color.RED);
				holder.mydv.setVisibility(View.GONE);
			} else {
				holder.jiexiao_shijian_tv
						.setText("揭晓时间： " + map.get("date"));
			}

			return convertView;
		}

		class Viewholder {
			ImageView header_img; // 商品图片
			TextView name_tv;
			TextView ID_xingyun_tv;
			TextView join_tv;// 幸运者参与次数
			TextView new_jiexiao_qishu_tv;// 最新揭晓期数
			TextView jiexiao_shijian_tv;// 最新揭晓时间
			LinearLayout wjx_layout;// 未揭晓布局
			RelativeLayout yjx_layout;// 已揭晓布局
			View mydv;
		}
	}

	// 异步Task
	class PastRevealsTask extends AsyncTask<String, Void, String> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			if (!isRefresh) {
				showDialog();// 显示进度条
			}
		}

		@Override
		protected String doInBackground(String... arg0) {
			String result = null;

			try {
				// For example, aid "12" on page 2 gives the base address followed by
				// "12/startPage/2".
				URL url = new URL(URL_STR + aidString + "/startPage/" + page);
				HttpURLConnection conn = (HttpURLConnection) url
						.openConnection();
				conn.setReadTimeout(10000);
				// Any status other than 200 leaves result null, which onPostExecute treats the
				// same as a network failure.
				if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
					InputStream is = conn.getInputStream();
					BufferedReader br = new BufferedReader(
							new InputStreamReader(is, "Gb2312"));
					StringBuffer buffer = new StringBuffer();
					String line = null;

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
		protected void onPostExecute(final String result) {
			super.onPostExecute(result);
			dismissDialog();// 关闭进度条
			System.out.println(result);

			// On a null result, the page advance of a failed load-more is undone and both
			// indicators are stopped, so a later pull can retry the same page.
			if (result == null) {
				Toast.makeText(WangqijiexxiaoActivity.this, "请检查您的网络连接。", Toast.LENGTH_LONG)
						.show();
				if (isLoadingMore) {
					page--;
				}
				mListView.onPullUpRefreshComplete();
				mListView.onPullDownRefreshComplete();
				isLoadingMore = false;
				isRefresh = false;
			} else {
				try {
					// 先创建一个JSONObject对象
					JSONObject jsonObject = new JSONObject(result);

					// A pull-down refresh replaces the list, while a load-more or the first load
					// appends to it.
					if (isRefresh && !isLoadingMore) {
						list.clear();
					}

					// 在把JSONArray子节点里的数据取出,并用HashMap存出,并发存入到一个List集合中
					JSONArray array = jsonObject.getJSONArray("data");
					// An empty "data" array leaves pageCount unchanged.
					if (array.toString().equals("[]")) {
						Toast.makeText(
								WangqijiexxiaoActivity.this,
								"还没有人获得过此宝贝",
								Toast.LENGTH_SHORT).show();
						setLastUpdateTime();
						mListView.onPullUpRefreshComplete();
						mListView.onPullDownRefreshComplete();
					} else {
						pageCount = jsonObject.getInt("pageCount");
						// A missing key throws JSONException and abandons the rest of the array.
						// Maps already added in this loop stay in the list.
						for (int i = 0; i < array.length(); i++) {
							JSONObject object = array.getJSONObject(i);
							Map<String, String> map = new HashMap<String, String>();

							map.put("picurl", object.getString("picurl"));
							map.put("name", object.getString("num_name"));
							map.put("aid", object.getString("aid"));
							map.put("qs", object.getString("qs"));
							map.put("winjoin", object.getString("winjoin"));
							map.put("win", object.getString("win"));
							map.put("number", object.getString("number"));
							map.put("date", object.getString("date"));
							map.put("userid", object.getString("userid"));
							map.put("reg", object.getString("reg"));
							list.add(map);

						}
						listView.setAdapter(adapter);

						// Only loads started by a gesture have pull indicators to stop and flags
						// to reset.
						if (isRefresh) {
							mListView.onPullUpRefreshComplete();
							mListView.onPullDownRefreshComplete();
							setLastUpdateTime();
							isLoadingMore = false;
							isRefresh = false;
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
					// A malformed response is handled like a failed request: the page is rolled
					// back and the flags are cleared.
					if (isLoadingMore) {
						page--;
					}
					mListView.onPullUpRefreshComplete();
					mListView.onPullDownRefreshComplete();
					isLoadingMore = false;
					isRefresh = false;
				}
			}
		}
	}

}
