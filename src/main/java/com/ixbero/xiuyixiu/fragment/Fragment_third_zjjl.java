/*
 * Shows the current user's winning records as a paged, pull-to-refresh list, fetched from a web
 * endpoint by user id and page number. A resume or pull-down reloads page 1 and replaces the rows;
 * a pull-up asks for the next page only while it is within the server's pageCount, and appends.
 * zhongjiangdanTask reads the body off the main thread and parses it in onPostExecute into two
 * parallel lists that MyAdapter reads at the same position. Tapping a row's number link opens a
 * dialog listing that row's numbers.
 */
package com.ixbero.xiuyixiu.fragment;

import android.app.Dialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.ixbero.xiuyixiu.BaseAplication;
import com.ixbero.xiuyixiu.R;
import com.ixbero.xiuyixiu.view.pulltorefresh.PullToRefreshBase;
import com.ixbero.xiuyixiu.view.pulltorefresh.PullToRefreshListView;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.tsz.afinal.FinalBitmap;

import org.json.JSONArray;
import org.json.JSONObject;

public class Fragment_third_zjjl extends Fragment {
	/**
	 * Parallel to list: index i holds the all_numbers strings of row i, and both lists are cleared
	 * and appended together so positions stay aligned.
	 */
	List<List<String>> numlist;
	public List<Map<String, String>> list;
	private MyAdapter adapter;
	private FinalBitmap bitmap;
	private ListView mListView;
	private BaseAplication app;
	private LinearLayout zhongjiang_null;
	private PullToRefreshListView mPullToRefreshListView;
	private String ZHONGJIANG_URL = "http://api.example/index.php?s=/Home/Award/index/userid/";

	/**
	 * 1-based page sent as startPage; each successful response overwrites it with the server's
	 * startPage, and pageCount stays 0 until the first response arrives.
	 */
	private int page = 1;
	private int pageCount = 0;
	/**
	 * isRefresh marks a request whose pull indicators must be ended; isLoadingMore is set with it
	 * on pull-up so onPostExecute appends instead of clearing.
	 */
	private boolean isRefresh = false;
	private boolean isLoadingMore = false;
	private SimpleDateFormat mDateFormat = new SimpleDateFormat("MM-dd HH:mm");

	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View rootView = inflater.inflate(R.layout.fragment_third_zjjl,
				container, false);
		app = (BaseAplication) getActivity().getApplication();
		list = new ArrayList<Map<String, String>>();
		numlist = new ArrayList<List<String>>();

		zhongjiang_null = (LinearLayout) rootView
				.findViewById(R.id.third_zhongjiang_null);
		mPullToRefreshListView = (PullToRefreshListView) rootView
				.findViewById(R.id.third_zhongjiang_List);

		mPullToRefreshListView.setPullRefreshEnabled(true);
		mPullToRefreshListView.setScrollLoadEnabled(true);
		mPullToRefreshListView
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
					@Override
					public void onPullDownToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						mListView.setAdapter(adapter);
						page = 1;
						isRefresh = true;
						new zhongjiangdanTask().execute();
					}

					@Override
					public void onPullUpToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						// page is raised before the check, so with page 3 and pageCount 3 it
						// becomes 4, no request is made, and page keeps that value until a
						// response or a reset.
						page++;
						if (page <= pageCount) {
							isLoadingMore = true;
							isRefresh = true;
							new zhongjiangdanTask().execute();
						} else {
							// No more pages, so only the footer's loading state is ended.
							mPullToRefreshListView.onPullUpRefreshComplete();
						}
					}
				});
		mListView = mPullToRefreshListView.getRefreshableView();
		adapter = new MyAdapter();
		mListView.setAdapter(adapter);
		bitmap = FinalBitmap.create(getActivity());
		bitmap.configLoadingImage(R.drawable.moren);
		return rootView;
	}

	@Override
	public void onResume() {
		super.onResume();
		// Each resume reloads from page 1 and replaces the rows.
		page = 1;
		isRefresh = true;
		new zhongjiangdanTask().execute();
	}

	private void setLastUpdateTime() {
		String text = formatDateTime(System.currentTimeMillis());
		mPullToRefreshListView.setLastUpdatedLabel(text);
	}

	/**
	 * Returns "" for 0; otherwise, for example, 14:05 on 3 March becomes "03-03 14:05".
	 */
	private String formatDateTime(long time) {
		if (0 == time) {
			return "";
		}
		return mDateFormat.format(new Date(time));
	}

	/**
	 * Builds key=value pairs joined by "&", with each value URL-encoded in the given charset, e.g.
	 * {a: "x y"} in UTF-8 gives "a=x+y". For an empty map deleteCharAt(-1) throws; the exception
	 * is caught and an empty buffer is returned.
	 */
	public StringBuffer getRequestData(Map<String, String> params, String encode) {
		StringBuffer stringBuffer = new StringBuffer();
		try {
			for (Map.Entry<String, String> entry : params.entrySet()) {
				stringBuffer.append(entry.getKey()).append("=")
						.append(URLEncoder.encode(entry.getValue(), encode))
						.append("&");
			}
			stringBuffer.deleteCharAt(stringBuffer.length() - 1);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return stringBuffer;
	}

	class zhongjiangdanTask extends AsyncTask<Void, Void, String> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(Void... params) {
			URL url = null;
			String result = null;
			try {
				// For page 2 this requests the base URL followed by the uid, then "/startPage/2".
				url = new URL(ZHONGJIANG_URL + app.getThirdUid()
						+ "/startPage/" + page);
				HttpURLConnection conn = (HttpURLConnection) url
						.openConnection();
				conn.setReadTimeout(10000);
				if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
					InputStream is = conn.getInputStream();
					// The body is decoded as GB2312; readLine drops line breaks, so lines are
					// joined with no separator.
					BufferedReader br = new BufferedReader(
							new InputStreamReader(is, "Gb2312"));
					StringBuffer buffer = new StringBuffer();
					String line;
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
			// Stays null on a non-200 status or any I/O error; onPostExecute then keeps the rows
			// and only ends the refresh.
			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			if (result != null) {
				try {
					JSONObject jsonObject = new JSONObject(result);
					// page follows whatever page the server says it returned, not the value that
					// was requested.
					page = Integer.parseInt(jsonObject.getString("startPage"));
					pageCount = jsonObject.getInt("pageCount");
					JSONArray array = jsonObject.getJSONArray("data");

					// Only a resume or pull-down clears the rows; a pull-up keeps them. Clearing
					// happens after startPage, pageCount and data are read, so a malformed
					// top-level body leaves the old rows, while an error partway through the array
					// keeps the rows parsed up to that point.
					if (isRefresh && !isLoadingMore) {
						list.clear();
						numlist.clear();
					}
					for (int i = 0; i < array.length(); i++) {
						JSONObject json = array.getJSONObject(i);
						Map<String, String> map = new HashMap<String, String>();
						List<String> l = new ArrayList<String>();
						JSONArray numarray = json.getJSONArray("all_numbers");
						for (int j = 0; j < numarray.length(); j++) {
							String num = numarray.getString(j);
							l.add(num);
						}
						String imageurl = json.getString("imageurl");
						String name = json.getString("name");
						String date = json.getString("date");
						String join = json.getString("join");
						String maxPeople = json.getString("maxPeople");
						String PsStatus = json.getString("PsStatus");
						String luck_num = json.getString("luck_num");
						String id = json.getString("id");
						String qs = json.getString("qs");

						// Every backslash is removed from the image URL before it is stored, e.g.
						// "a\b" becomes "ab".
						map.put("imageurl", imageurl.replace("\\", ""));
						map.put("name", name);
						map.put("date", date);
						map.put("qs", qs);
						map.put("join", join);
						map.put("maxPeople", maxPeople);
						map.put("PsStatus", PsStatus);
						map.put("luck_num", luck_num);
						map.put("id", id);
						list.add(map);
						numlist.add(l);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			// The empty view shows whenever no rows are held, including after a failed first load.
			if (list.size() == 0) {
				zhongjiang_null.setVisibility(View.VISIBLE);
				mListView.setVisibility(View.GONE);
			} else {
				zhongjiang_null.setVisibility(View.GONE);
				mListView.setVisibility(View.VISIBLE);
			}
			// Both header and footer are completed because the flags do not record which gesture
			// started the request; clearing the flags lets the next response be treated as fresh.
			if (isRefresh) {
				mPullToRefreshListView.onPullUpRefreshComplete();
				mPullToRefreshListView.onPullDownRefreshComplete();
				setLastUpdateTime();
				isLoadingMore = false;
				isRefresh = false;
			}
			adapter.notifyDataSetChanged();
		};
	}

	/**
	 * Builds a dialog titled with the row's name that shows the row's numbers; the dialog is sized
	 * from the screen and closed by its button, the back key or a touch outside.
	 */
	public void jx(List<String> nmlist,
			Map<String, String> map) {
		View view = getActivity().getLayoutInflater().inflate(
				R.layout.dialog_ckhm, null);
		final Dialog choose = new Dialog(getActivity(), R.style.draw_dialog);
		TextView dialog_title = (TextView) view.findViewById(R.id.dialog_title);
		TextView dialog_1 = (TextView) view.findViewById(R.id.dialog_1);
		Button dialog_ok = (Button) view.findViewById(R.id.dialog_ok);
		dialog_title.setText(map.get("name"));
		// Strip the list's brackets and commas to show the numbers space-separated
		String all = nmlist.toString();
		// For example [101, 102] ends as "101  102": the comma's following space remains, so
		// numbers are split by two spaces.
		String all1 = all.replaceAll(",", " ");
		String all3 = all1.substring(0, all1.length() - 1);
		String all2 = all3.substring(1);
		dialog_1.setText(all2);
		for (int i = 0; i < nmlist.size(); i++) {
			if(map.get("luck_num").equals(nmlist.get(i))){
				
			}
		}
		dialog_ok.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				choose.dismiss();
			}
		});
		choose.setContentView(view);
		DisplayMetrics metrics = new DisplayMetrics();
		getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);
		android.view.WindowManager.LayoutParams params = choose.getWindow()
				.getAttributes();
		// 80% of the screen width and 40% of its height, e.g. 1080x1920 gives 864x768.
		params.width = metrics.widthPixels * 4 / 5;
		params.height = metrics.heightPixels * 4 / 10;
		choose.getWindow().setAttributes(params);
		choose.setCancelable(true);
		choose.setCanceledOnTouchOutside(true);
		android.view.WindowManager.LayoutParams winlp = choose.getWindow()
				.getAttributes();
		// Window alpha 0.9 makes the dialog slightly see-through.
		winlp.alpha = 0.9f;
		choose.getWindow().setAttributes(winlp);
		choose.show();
	}

	/**
	 * getItem returns the position itself rather than the row map; the row data is read from list
	 * and numlist directly.
	 */
	class MyAdapter extends BaseAdapter {
		public int getCount() {
			return list.size();
		}

		public Object getItem(int position) {
			return position;
		}

		public long getItemId(int position) {
			return position;
		}

		/**
		 * Reuses convertView through its Viewholder tag; every bind installs a new click listener
		 * capturing this position's map and numbers, so a recycled view opens the dialog for the
		 * row it now shows.
		 */
		public View getView(int position, View convertView, ViewGroup parent) {
			Viewholder holder;
			if (convertView == null) {
				convertView = getActivity().getLayoutInflater().inflate(
						R.layout.zhongjiangjilu_item, null, false);
				holder = new Viewholder();

				holder.header_Img = (ImageView) convertView
						.findViewById(R.id.shangpin_Img);
				holder.title_name_TView = (TextView) convertView
						.findViewById(R.id.shangpinmc_Tv);
				holder.time_TView = (TextView) convertView
						.findViewById(R.id.riqi_Tv);
				holder.state = (TextView) convertView.findViewById(R.id.ps_Tv);
				holder.zhongjiang_all_tv = (TextView) convertView
						.findViewById(R.id.zongxurenci_Tv);
				holder.myJoin_TView = (TextView) convertView
						.findViewById(R.id.renci_Tv);
				holder.zhongjiang_lucknum_tv = (TextView) convertView.findViewById(R.id.xingyunma_Tv);
				holder.chakanhaoma_Tv = (TextView) convertView.findViewById(R.id.chakanhaoma_Tv);

				convertView.setTag(holder);
			} else {
				holder = (Viewholder) convertView.getTag();
			}
			final Map<String, String> map=list.get(position);
			final List<String> nmlist=numlist.get(position);
			holder.title_name_TView.setText(list.get(position).get("name"));
			holder.time_TView.setText(list.get(position).get("date"));
			holder.myJoin_TView.setText(list.get(position).get("join"));
			holder.zhongjiang_all_tv.setText("总需"+ list.get(position).get("maxPeople")+ "人次");
			holder.zhongjiang_lucknum_tv.setText(list.get(position).get("luck_num"));
			holder.chakanhaoma_Tv.setVisibility(View.VISIBLE);
			holder.state.setVisibility(View.GONE);
			holder.chakanhaoma_Tv.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					jx(nmlist,map);
				}
			});
			
			String urlString = list.get(position).get("imageurl");
			// FinalBitmap loads the image asynchronously and shows the placeholder configured in
			// onCreateView until it arrives.
			bitmap.display(holder.header_Img, urlString);

			return convertView;
		}

		class Viewholder {
			ImageView header_Img;
			TextView title_name_TView, time_TView, state, myJoin_TView,
					zhongjiang_all_tv,zhongjiang_lucknum_tv,chakanhaoma_Tv;
		}
	}
}
