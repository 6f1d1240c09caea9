/*
 * Shows one page of notices for the user id held by the application object. MyTask fetches the
 * page as GB2312-decoded JSON on a background thread. On the UI thread it then replaces the shared
 * list with the parsed rows and attaches Myadapter, which renders each row. The fetch starts in
 * onCreate and again on every onResume. Tapping a row opens WebActivity on the detail page for
 * that row's ID, and leaving by the back image or the first back-key press writes 4 under
 * "bianliang" in the "xiuyixiu" preferences.
 */
package com.ixbero.xiuyixiu.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.ixbero.xiuyixiu.BaseActivity;
import com.ixbero.xiuyixiu.BaseAplication;
import com.ixbero.xiuyixiu.R;
import com.ixbero.xiuyixiu.view.CustomProgressDialog;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class XitonggaonggaoActivity extends BaseActivity {
	private ListView lingdang_listview;
	private List<Map<String, String>> list;
	private BaseAplication app;
	private Myadapter adapter;
	private LinearLayout lingdang_null;
	private SharedPreferences preferences;
	private ImageView back_img;
	/**
	 * Sent as startPage in the list request; nothing in this class changes it, so every fetch asks
	 * for page 1.
	 */
	private int page = 1;
	private int pageCount = 0;
	/**
	 * When false, MyTask shows its progress dialog; nothing in this class sets it true, so the
	 * dialog appears on every fetch.
	 */
	private boolean isRefresh = false;
	private boolean isLoadingMore = false;

	@Override
	protected void onResume() {
		super.onResume();
				// onResume follows onCreate and also runs on every return to the foreground, so
				// the list is fetched again, for example after the detail WebActivity closes. The
				// notify call only redraws the current rows; new data arrives later in
				// onPostExecute.
				new MyTask().execute();	adapter.notifyDataSetChanged();

	}

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_xitonggaonggao);

		app = (BaseAplication) getApplication();
		lingdang_null = (LinearLayout) findViewById(R.id.lingdang_layout);
		preferences = getSharedPreferences("xiuyixiu", MODE_PRIVATE);
		back_img = (ImageView) findViewById(R.id.back_img);
		list = new ArrayList<Map<String, String>>();
		lingdang_listview = (ListView) findViewById(R.id.lingdang_lv);
		new MyTask().execute();
		// Created after the task starts but before its onPostExecute can run, since that callback
		// is posted to this same UI thread after onCreate returns; onPostExecute and onResume both
		// rely on adapter being non-null.
		adapter = new Myadapter();	
		lingdang_listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				Intent intent = new Intent(XitonggaonggaoActivity.this,
						WebActivity.class);
				// The detail URL carries the tapped row's ID and the user id; position indexes
				// list directly because getCount reports list.size().
				intent.putExtra("web", "http://server.example"
						+ "/index.php?s=/Home/Article/noticedetail/id/"
						+ list.get(position).get("ID") + "/uid/" + app.getUid());
				intent.putExtra("title", "系统公告");
				startActivity(intent);
			}
		});

		back_img.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Same preference write as the back-key path, so either way out leaves bianliang
				// at 4; commit writes synchronously before finish.
				preferences.edit().putInt("bianliang", 4).commit();
				finish();
			}
		});
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only a first press of back (repeat count 0) is consumed here and returns true; held-key
		// repeats and every other key go to the superclass.
		if ((keyCode == KeyEvent.KEYCODE_BACK)
				&& event.getRepeatCount() == 0) {
			finish();
			preferences.edit().putInt("bianliang", 4).commit();
		} else {
			return super.onKeyDown(keyCode, event);
		}
		return true;
	}

	class MyTask extends AsyncTask<Void, Void, String> {
		private CustomProgressDialog dialog;

		protected void onPreExecute() {
			super.onPreExecute();
			dialog = new CustomProgressDialog(XitonggaonggaoActivity.this);
			dialog.setMessage("正在加载中...");
			if (!isRefresh) {
				dialog.show();
			}
		}

		@Override
		protected String doInBackground(Void... params) {
			URL url = null;
			HttpURLConnection conn = null;
			String result = null;
			try {
				// GET request for one page with a 20-second read timeout; the body is read line by
				// line and joined without separators. A non-200 status or any exception leaves
				// result null.
				url = new URL("http://server.example/index.php?s=/Home/Article/noticelist"
						+ "/uid/" + app.getUid() + "/startPage/" + page);
						
				conn = (HttpURLConnection) url.openConnection();
				conn.setReadTimeout(20000);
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
		protected void onPostExecute(String result) {
			super.onPostExecute(result);

			if (dialog != null && dialog.isShowing())
				dialog.dismiss();
			// A null result leaves list and the views untouched, so rows from an earlier fetch
			// stay on screen.
			if (result != null) {
				try {
					// Cleared before parsing so each successful fetch replaces rather than
					// appends. If an element lacks any of the six keys, getString throws, the loop
					// stops with only the earlier rows in list, and the catch just notifies the
					// adapter.
					list.clear();
					JSONObject object = new JSONObject(result);
					JSONArray date = object.getJSONArray("date");
					
					
				
					for (int i = 0; i < date.length(); i++) {
						
						Map<String, String> map = new HashMap<String, String>();
						JSONObject object2 = date.getJSONObject(i);
						String ArticleTitle = object2.getString("ArticleTitle");
						String ArticleContent = object2
								.getString("ArticleContent");
						String ArticleClick = object2.getString("ArticleClick");
						String ArticleTime = object2.getString("ArticleTime");
						String UserClick = object2.getString("UserClick");
						String ID = object2.getString("ID");
						map.put("ArticleTitle", ArticleTitle);
						map.put("ArticleContent", ArticleContent);
						map.put("ArticleClick", ArticleClick);
						map.put("ArticleTime", ArticleTime);
						map.put("UserClick", UserClick);
						map.put("ID", ID);
						list.add(map);
					
					}
					// The empty-state layout shows only when the date array had zero elements,
					// e.g. {"date":[]}.
					if (list.size() == 0) {
						lingdang_null.setVisibility(View.VISIBLE);
					} else {
						lingdang_null.setVisibility(View.GONE);
					}
					lingdang_listview.setDividerHeight(10);
					// Setting the adapter on each successful parse makes the ListView re-read list
					// from its first row.
					lingdang_listview.setAdapter(adapter);
			
					

				} catch (Exception e) {
					e.printStackTrace();
					adapter.notifyDataSetChanged();
				}
			}
		}
	}

	class Myadapter extends BaseAdapter {

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Object getItem(int position) {
			// Returns the position itself, not the row map; callers read rows from list directly.
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A new row is inflated on every call rather than reusing convertView. The image gets
			// the messsage drawable only when UserClick is exactly "0"; any other value keeps the
			// layout's default image.
			View view = getLayoutInflater().inflate(
					R.layout.lingdang_item, null);
			ImageView image = (ImageView) view
					.findViewById(R.id.guanyuwomen_Img);
			TextView title_Tv = (TextView) view.findViewById(R.id.titles_Tv);
			TextView more_tv = (TextView) view.findViewById(R.id.mores_tv);
			TextView time = (TextView) view.findViewById(R.id.time);
			title_Tv.setText(list.get(position).get("ArticleTitle"));
			more_tv.setText(list.get(position).get("ArticleContent"));
			time.setText(list.get(position).get("ArticleTime"));
			if (list.get(position).get("UserClick").equals("0")) {
				image.setImageResource(R.drawable.messsage);
			}
			return view;
		}

	}

}
