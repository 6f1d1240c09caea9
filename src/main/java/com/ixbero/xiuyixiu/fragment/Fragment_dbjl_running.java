/*
 * Shows the current user's in-progress records as a paged, pull-to-refresh list loaded from a
 * remote JSON endpoint. onCreateView wires up the list, its adapter and the refresh listener, then
 * starts the first MyTask. Each MyTask fetches one page in the background, then parses it on the
 * main thread into the parallel lists `list` and `numlist`, which Myadapter reads at the same
 * position. Pull-down goes back to page 1 and replaces the rows; pull-up moves to the next page
 * and appends, bounded by the pageCount from the last response. The flags isRefresh and
 * isLoadingMore carry the gesture's mode into onPostExecute, which resets them.
 */
package com.ixbero.xiuyixiu.fragment;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.ixbero.xiuyixiu.BaseAplication;
import com.ixbero.xiuyixiu.R;
import com.ixbero.xiuyixiu.activity.TcJxxqActivity;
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
import org.json.JSONObject;

public class Fragment_dbjl_running extends Fragment {
	private FinalBitmap bitmap;
	private Myadapter adapter;
	/**
	 * One map of string fields per row, filled in onPostExecute; index i here belongs to the same
	 * row as index i in numlist.
	 */
	private List<Map<String, String>> list;
	private ListView duobao_listview;
	private BaseAplication app;
	private LinearLayout duobao_null;
	/**
	 * The numbers for each row, kept in step with list: the two are cleared together and appended
	 * together.
	 */
	List<List<String>>numlist;
	private static final String URL_STR = "http://api.example/index.php?s=/home/record/ing/userid/";
	 private PullToRefreshListView mListView;
	/**
	 * Page sent in the request URL, starting at 1; after each successful parse it is replaced by
	 * the server's startPage.
	 */
	private int page = 1;
	/**
	 * Stays 0 until the first response arrives, so a pull-up before that gives page 2 > 0 and only
	 * shows the toast.
	 */
	private int pageCount = 0;
	/**
	 * Set when a pull gesture starts a load, so onPostExecute knows to finish the refresh
	 * indicators and stamp the update time.
	 */
	private boolean isRefresh = false;
	/**
	 * Marks a load as an append, which stops onPostExecute from clearing the lists and lets a
	 * failed fetch roll page back.
	 */
	private boolean isLoadingMore = false;
	@SuppressLint("SimpleDateFormat")
	private SimpleDateFormat mDateFormat = new SimpleDateFormat("MM-dd HH:mm");
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View rootView = inflater.inflate(R.layout.activity_fragment_dbjl_all, null);
		duobao_null = (LinearLayout) rootView.findViewById(R.id.duobao_null);
		app = (BaseAplication) getActivity().getApplication();
		list = new ArrayList<Map<String, String>>();
		numlist = new ArrayList<List<String>>();
		adapter = new Myadapter();
		bitmap = FinalBitmap.create(getActivity());
		
		mListView = (PullToRefreshListView) rootView.findViewById(R.id.duobao_listview);
		mListView.setPullRefreshEnabled(true);
		mListView.setScrollLoadEnabled(true);
		mListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				duobao_listview.setAdapter(adapter);
				// Page 1 with isRefresh set and isLoadingMore clear makes onPostExecute clear both
				// lists first, so the new first page replaces the old rows.
				page=1;
				isRefresh=true;
				new MyTask().execute();
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				// Page is increased before the check: with pageCount 3 and page 3, page becomes 4
				// and no request is sent.
				page++;
	            if (page <= pageCount) {
	                isLoadingMore = true;
					// isRefresh is set as well, so the pull-up indicator is completed when the
					// task ends.
					isRefresh = true;
	                new MyTask().execute();
	            } else {
	            	Toast.makeText(getActivity(), "没有更多数据", Toast.LENGTH_SHORT).show();
					mListView.onPullUpRefreshComplete();
	            }
			}
		});
		
		// The inner ListView holds the adapter and the click listener; it is assigned here, before
		// any refresh callback can use it.
		duobao_listview = mListView.getRefreshableView();
		
		
		duobao_listview.setAdapter(adapter);
		duobao_listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				//跳转详情
				Intent intent = new Intent(getActivity(),TcJxxqActivity.class);
				// The click position indexes list directly, in the same row order the adapter
				// uses.
				intent.putExtra("aid", list.get(position).get("aid"));
				intent.putExtra("qs", list.get(position).get("qs"));
				startActivity(intent);
				
			}
		});
		
		// The first load runs with page 1 and both flags false, so rows are appended to the fresh
		// lists and the refresh indicators are left alone.
		new MyTask().execute();
		return rootView;
	}
	
	/**
	 * Called after a pull finishes, to show when the data was last refreshed.
	 */
	private void setLastUpdateTime() {
		String text = formatDateTime(System.currentTimeMillis());
		mListView.setLastUpdatedLabel(text);
	}

	/**
	 * A time of 0 gives an empty label; otherwise the "MM-dd HH:mm" pattern turns, for example, 5
	 * March 14:07 into "03-05 14:07".
	 */
	private String formatDateTime(long time) {
		if (0 == time) {
			return "";
		}
		return mDateFormat.format(new Date(time));
	}
		// 开的未揭晓*******
		public void wjx(List<String> nmlist, Map<String, String> map) {

			// Builds and shows a dialog titled with the row's name that lists all of the row's
			// numbers.
			final LayoutInflater inf = getActivity().getLayoutInflater();

			View view = inf.inflate(R.layout.dialog_ckhm, null);
			Dialog choose = new Dialog(getActivity(),
					R.style.draw_dialog);
			

			TextView dialog_title = (TextView) view
					.findViewById(R.id.dialog_title);
			dialog_title.setText(map.get("name"));
			
		
			TextView dialog_1 = (TextView) view
					.findViewById(R.id.dialog_1);
			// toString gives "[12, 34]". Replacing each comma gives "[12  34]", and removing the
			// last and then the first character leaves "12  34".
			String all1 = nmlist
					.toString();
			String all2 = all1.replaceAll(",", " ");

			String all3 = all2.substring(0, all2.length() - 1);

			String all4 = all3.substring(1);
			dialog_1.setText(all4);

		

			Button dialog_ok = (Button) view
					.findViewById(R.id.dialog_ok);

			dialog_ok.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

			

					choose.dismiss();
				}
			});

			
			choose.setContentView(view);
			DisplayMetrics dm = new DisplayMetrics();
			getActivity().getWindowManager().getDefaultDisplay()
					.getMetrics(dm);
			android.view.WindowManager.LayoutParams p = choose.getWindow()
					.getAttributes(); // 获取对话框当前的参数值
			// The dialog takes 4/5 of the display width and 4/10 of its height; a 1080x1920
			// display gives 864x768.
			p.width = (dm.widthPixels * 4 / 5); // 宽度设置为屏幕的0.8
			p.height = (dm.heightPixels * 4 / 10);
			choose.getWindow().setAttributes(p);
			choose.setCancelable(true);
			choose.setCanceledOnTouchOutside(true);
			android.view.WindowManager.LayoutParams winlp = choose.getWindow()
					.getAttributes();
			// The attributes are read again after the size is applied, and the window is made 90%
			// opaque.
			winlp.alpha = 0.9f; // 透明度
			choose.getWindow().setAttributes(winlp);

			choose.show();
		}
	
	/**
	 * Fetches and applies one page. A new instance is made for every load, because an AsyncTask
	 * runs only once.
	 */
	class MyTask extends AsyncTask<Void, Void, String> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}
		@Override
		protected String doInBackground(Void... params) {
			String result = null;
			try {
				// The URL is built as base + user id + "/startPage/" + page, reading page when the
				// task runs.
				URL url = new URL(URL_STR+app.getUid()+"/startPage/"+page);
				HttpURLConnection conn = (HttpURLConnection) url.openConnection();
				conn.setReadTimeout(10000);
				// A non-200 response, or any exception, leaves result null, which onPostExecute
				// handles as a failed fetch.
				if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
					InputStream is = conn.getInputStream();

					BufferedReader br;

					// The body is decoded as GB2312 and its lines are joined without separators,
					// which JSON parsing tolerates.
					br = new BufferedReader(new InputStreamReader(is,
							"Gb2312"));

					StringBuffer buffer = new StringBuffer();
					while (true) {
						String line = br.readLine();
						if (line == null) {
							break;
						} else {
							buffer.append(line);
						}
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
			if (result != null) {
				try {
					System.out.println(result+"-------------------------");
					JSONObject jsonObject = new JSONObject(result);
					// The page number the server reports overrides the local one.
					page=Integer.parseInt(jsonObject.getString("startPage"));
					pageCount = jsonObject.getInt("pageCount");
					JSONArray dataArray = jsonObject.getJSONArray("data");
					
	                // Only a pull-down refresh clears the lists; the first load and load-more
	                // append.
	                if (isRefresh&&!isLoadingMore) {
	                	list.clear();
	                	numlist.clear();
					}
					
					for (int i = 0; i < dataArray.length(); i++) {
						Map<String, String> map = new HashMap<String, String>();
						List<String>nums = new ArrayList<String>();
						
						JSONObject object = dataArray.getJSONObject(i);
						// If a key is missing, an exception is thrown and caught below; rows added
						// before that point stay in both lists.
						JSONArray numarray = object.getJSONArray("all_numbers");
						
						for (int j = 0; j < numarray.length(); j++) {
							String num = numarray.getString(j);
							
							nums.add(num);
						}

						map.put("picurl", object.getString("picurl"));
						map.put("name", object.getString("name"));
						map.put("all", object.getString("all"));
						map.put("join", object.getString("join"));
						map.put("winjoin", object.getString("winjoin"));
						map.put("aid", object.getString("aid"));
						map.put("qs", object.getString("qs"));
						map.put("win", object.getString("win"));
						map.put("number", object.getString("number"));
						map.put("date", object.getString("date"));
						map.put("reg", object.getString("reg"));
						map.put("surplus", object.getString("surplus"));
						list.add(map);
						numlist.add(nums);
					}
					
					// The empty placeholder is shown only when no rows remain after the parse.
					if (list.size()==0) {
						duobao_null.setVisibility(View.VISIBLE);
					}
					else {
						duobao_null.setVisibility(View.GONE);
					}

				} catch (Exception e) {
					e.printStackTrace();
				}
			} else if (isLoadingMore) {
				page--;
			}
			// Runs even after a failure, so the list always matches the current contents of list.
			adapter.notifyDataSetChanged();
			// Both completion calls are made, because the single flag covers either pull
			// direction.
			if (isRefresh) {
				mListView.onPullUpRefreshComplete();
				mListView.onPullDownRefreshComplete();
				setLastUpdateTime();
				isRefresh = false;
				isLoadingMore = false;
			}
		}
	}

	class Myadapter extends BaseAdapter {

		@Override
		public int getCount() {

			// The row count comes from list; numlist must be at least this long, because getView
			// indexes it at the same position.
			return list.size();
		}

		@Override
		public Object getItem(int position) {

			// Returns the position, not the row's map; callers read list themselves.
			return position;
		}

		@Override
		public long getItemId(int position) {

			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			ViewHolder holder;
			// A new row view is inflated and its children looked up only when there is no recycled
			// view; otherwise the holder is taken back from the tag.
			if (convertView == null) {
				convertView = LayoutInflater.from(getActivity()).inflate(
						R.layout.duobaojilu_item, null);
				holder = new ViewHolder();
				holder.imag = (ImageView) convertView.findViewById(R.id.imag);
				holder.progress = (ProgressBar) convertView
						.findViewById(R.id.progress);
				holder.title_s = (TextView) convertView
						.findViewById(R.id.title_s);
				holder.num_all = (TextView) convertView
						.findViewById(R.id.num_all);

				holder.canyu_num = (TextView) convertView
						.findViewById(R.id.canyu_num);
				holder.win = (TextView) convertView.findViewById(R.id.win);
				holder.luck_num = (TextView) convertView
						.findViewById(R.id.luck_num);
				holder.time = (TextView) convertView.findViewById(R.id.time);
				holder.ckhm_wjx = (TextView) convertView
						.findViewById(R.id.ckhm_wjs);
				
				holder.title = (TextView) convertView
						.findViewById(R.id.title);
				holder.yicanyu = (TextView) convertView.findViewById(R.id.yicanyu);
				holder.all = (TextView) convertView.findViewById(R.id.all);
				holder.shengyu = (TextView) convertView.findViewById(R.id.shengyu);
				holder.num = (TextView) convertView.findViewById(R.id.num);
				holder.add = (TextView) convertView.findViewById(R.id.add);
				holder.jiexiao_layout = (LinearLayout) convertView.findViewById(R.id.jiexiao_layout);
				holder.jinxing_layout = (LinearLayout) convertView.findViewById(R.id.jinxing_layout);
				
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			final Map<String, String> map = list.get(position);
			final List<String>nmlist = numlist.get(position);
			String reg = map.get("reg");
			
			
			// Every bind hides the finished layout and shows the in-progress one. A reg of 0 shows
			// the add control and 1 hides it; any other reg leaves the recycled row's old content
			// unchanged.
			holder.jiexiao_layout.setVisibility(View.GONE);
			holder.jinxing_layout.setVisibility(View.VISIBLE);
			if (Integer.parseInt(reg) == 1||Integer.parseInt(reg) == 0){
				if (Integer.parseInt(reg) == 0) {
					holder.add.setVisibility(View.VISIBLE);
				}else {
					holder.add.setVisibility(View.GONE);
				}
				bitmap.display(holder.imag, map.get("picurl"));
				holder.title_s.setText(map.get("name"));
				int all = Integer.parseInt(map.get("all"));
				int join = Integer.parseInt(map.get("join"));
				
				holder.all.setText(String.valueOf(all));
				holder.shengyu.setText(map.get("surplus"));
				holder.num.setText(nmlist.size()+"");
				holder.yicanyu.setText(map.get("join"));
				
				// The bar's maximum is the total and its progress is the joined count; all 100 and
				// join 35 show the bar 35% full.
				holder.progress.setMax(all);
				holder.progress.setProgress(join);
			}
			// Listeners are set again on every bind, so a recycled view acts on the current row's
			// map and numbers.
			holder.ckhm_wjx.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					wjx(nmlist, map);
					
				}
			});
			holder.add.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(getActivity(),TcJxxqActivity.class);
					intent.putExtra("aid", map.get("aid"));
					intent.putExtra("qs", map.get("qs"));
					// Unlike an item tap, which sends only aid and qs, this also sends type and
					// tag as "1".
					intent.putExtra("type","1");
					intent.putExtra("tag","1");
					startActivity(intent);
				}
			});
			return convertView;
		}

		/**
		 * Holds the child views found once at inflation, so later binds skip findViewById.
		 */
		class ViewHolder {
			
			private ImageView imag, imag_img;
			private TextView title, title_s, num_all, canyu_num, win,
					luck_num, time, ckhm_wjx;
			private ProgressBar progress;
			private TextView all, yicanyu, shengyu, num, add, win_num;
			private TextView line;
			LinearLayout jiexiao_layout,jinxing_layout;
		}
	}
}
