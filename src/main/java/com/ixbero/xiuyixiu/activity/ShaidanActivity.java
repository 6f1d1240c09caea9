/*
 * Loads shared posts for one cid and shows them in a pull-to-refresh list. onCreate posts the cid
 * to a server endpoint with FinalHttp, turns each item of the JSON "data" array into a string map
 * in list and its image URLs into numlist at the same index, and MyAdapter builds rows from those
 * two lists. An avatar file cached under external storage is decoded into the bitmap field, or
 * AvatarDownloadTask fetches it first. Tapping a row opens WebActivity on a URL built from that
 * row's shareid. Leaving through the back image or the back key stores 4 under "bianliang" in the
 * "xiuyixiu" preferences.
 */
package com.ixbero.xiuyixiu.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.ixbero.xiuyixiu.BaseActivity;
import com.ixbero.xiuyixiu.BaseAplication;
import com.ixbero.xiuyixiu.R;
import com.ixbero.xiuyixiu.tools.BitmapTools;
import com.ixbero.xiuyixiu.view.pulltorefresh.PullToRefreshBase;
import com.ixbero.xiuyixiu.view.pulltorefresh.PullToRefreshListView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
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
import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ShaidanActivity extends BaseActivity {

	private ImageView back_img;
	private ListView mListView;
	private PullToRefreshListView mPullToRefreshListView;
	/**
	 * list and numlist run in parallel: index i in both comes from the same JSON item, and getView
	 * reads both at one position, so they must always be appended together.
	 */
	private List<Map<String, String>> list;
	private String cid;
	private MyAdapter adapter;
	private SharedPreferences preferences;
	private LinearLayout shaidan_null_layout;
	List<List<String>> numlist;
	private File cache;
	private BaseAplication app;
	FinalBitmap finalBitmap = null;
	/**
	 * Holds the rounded avatar, set from the cached file in onSuccess or after a download in
	 * onPostExecute.
	 */
	private Bitmap bitmap;
	private Bitmap bitmapNew;
	Bitmap bitmap2;
	private String WDSD_URL = "http://api.example/index.php?s=/Home/Share/all";

	/**
	 * Only the pull callbacks set this to true, and they cannot run before onCreate returns, so
	 * the check in onCreate still sees false and the dialog is shown.
	 */
	private boolean isrefresh = false;
	private String UserName;

	/**
	 * Month-day and 24-hour time, e.g. 7 March at 14:05 formats as "03-07 14:05".
	 */
	private SimpleDateFormat mDateFormat = new SimpleDateFormat("MM-dd HH:mm");

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_shaidan);
		app = (BaseAplication) getApplication();
		// mkdir creates only this one directory level; both the cached-avatar lookup and the
		// download use the file named uid + "xiuyixiu.jpg" inside it.
		cache = new File(Environment.getExternalStorageDirectory(), "xiuyixiu");
		if (!cache.exists()) {
			cache.mkdir();
		}
		back_img = (ImageView) findViewById(R.id.back_imag);
		back_img.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// preferences is assigned further down in onCreate, but a click can only arrive
				// after onCreate returns, so it is set by then.
				preferences.edit().putInt("bianliang", 4).commit();

				finish();
			}
		});

		preferences = getSharedPreferences("xiuyixiu", MODE_PRIVATE);
		list = new ArrayList<Map<String, String>>();
		numlist = new ArrayList<List<String>>();

		cid = getIntent().getStringExtra("cid");

		shaidan_null_layout = (LinearLayout) findViewById(R.id.shaidan_null_layout);
		mPullToRefreshListView = (PullToRefreshListView) findViewById(R.id.zhongjiang_List);
		mPullToRefreshListView.setPullRefreshEnabled(true);
		mPullToRefreshListView.setScrollLoadEnabled(true);
		mListView = mPullToRefreshListView.getRefreshableView();
		mPullToRefreshListView
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

					@Override
					public void onPullDownToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						// Pull-down sends no new request; it re-sets the same adapter, updates the
						// label and completes at once.
						isrefresh = true;
						mListView.setAdapter(adapter);
						setLastUpdateTime();
						mPullToRefreshListView.onPullDownRefreshComplete();

					}

					@Override
					public void onPullUpToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						isrefresh = true;
						// Pull-up completes immediately and loads no further rows.
						mPullToRefreshListView.onPullUpRefreshComplete();

					}
				});

		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The click position is used directly as an index into list, and its "id" value is
				// appended to the detail URL.
				String shareid = list.get(position).get("id");
				Intent intent = new Intent(ShaidanActivity.this,
						WebActivity.class);
				intent.putExtra("title", "晒单详情");
				intent.putExtra("web",
						"http://api.example/index.php?s=/home/share/sharecon/shareid/"
								+ shareid);
				startActivity(intent);
			}

		});

		// adapter is only assigned at the end of onCreate while onSuccess calls it, so that
		// assignment has to happen before any callback runs.
		FinalHttp ffh = new FinalHttp();
		AjaxParams params = new AjaxParams();
		params.put("cid", cid);
		if (!isrefresh) {
			showDialog();
		}
		ffh.post(WDSD_URL, params, new AjaxCallBack<Object>() {

			@Override
			public void onSuccess(Object t) {
				super.onSuccess(t);

				try {
					JSONObject json = new JSONObject(t.toString());
					JSONArray jsonArr = json.getJSONArray("data");
					for (int i = 0; i < jsonArr.length(); i++) {
						Map<String, String> map = new HashMap<String, String>();
						List<String> l = new ArrayList<String>();
						JSONObject j = jsonArr.getJSONObject(i);
						// Every item needs an "imageurl" array and each string key read below; a
						// missing key throws JSONException, which stops the loop at that item.
						JSONArray arr = j.getJSONArray("imageurl");
						for (int k = 0; k < arr.length(); k++) {
							l.add(arr.getString(k));
						}
						final String image = j.getString("picurl");
						if (!TextUtils.isEmpty(image)) {
							// The file name depends only on the uid, not on picurl, so every item
							// with a non-empty picurl checks the same file and decodes it again
							// once it exists.
							File file = new File(cache, app.getUid()
									+ "xiuyixiu.jpg");
							if (file.exists()) {
								String fileString = file.getAbsolutePath();
								// The text after the last slash is the file's name; if it were
								// empty, a drawable resource would be decoded instead of the file.
								if (fileString.substring(
										fileString.lastIndexOf("/") + 1)
										.equals("")) {
									bitmap = BitmapFactory.decodeResource(
											getResources(),
											R.drawable.duobaoshengming);
								} else {
									bitmap = BitmapFactory.decodeFile(file
											.getAbsolutePath());
								}
								bitmap = BitmapTools.getRoundCornerBitmap(
										bitmap, 360);
							} else {
								// Each item seen while the file is still absent starts its own
								// download task, and all of them write that same file.
								new AvatarDownloadTask().execute(image);
							}
						}

						// Server keys are renamed here: neirong becomes content, shopname becomes
						// join and shareid becomes id; getView and the click listener read these
						// new keys.
						map.put("name", j.getString("name"));
						map.put("title", j.getString("title"));
						map.put("content", j.getString("neirong"));
						map.put("date", j.getString("date"));
						map.put("join", j.getString("shopname"));
						map.put("id", j.getString("shareid"));
						map.put("picurl", j.getString("picurl"));
						list.add(map);
						numlist.add(l);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				// Items parsed before a JSONException stay in list and numlist, so a partly read
				// response still shows its rows; the dialog is dismissed either way.
				dismissDialog();
				// A non-empty list refreshes the adapter and hides the empty layout; an empty
				// result shows the empty layout instead.
				if (list.size() > 0) {
					adapter.notifyDataSetChanged();
					shaidan_null_layout.setVisibility(View.GONE);
					mListView.setVisibility(View.VISIBLE);
				} else {
					dismissDialog();
					shaidan_null_layout.setVisibility(View.VISIBLE);
					mListView.setVisibility(View.GONE);
				}
			}

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
				dismissDialog();
				shaidan_null_layout.setVisibility(View.VISIBLE);
				mListView.setVisibility(View.GONE);
			}
		});
		adapter = new MyAdapter();
		mListView.setDividerHeight(10);
		mListView.setAdapter(adapter);

	}

	/**
	 * getCount follows list, and getItem returns the position itself rather than the row's map.
	 */
	class MyAdapter extends BaseAdapter {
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

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A new row is inflated on every call; convertView is not used.
			View view = getLayoutInflater().inflate(R.layout.shaidan_item, null);
			ImageView image = (ImageView) view.findViewById(R.id.shaidan1_Img);
			ImageView image1 = (ImageView) view.findViewById(R.id.shaidan2_Img);
			ImageView image2 = (ImageView) view.findViewById(R.id.shaidan3_Img);
			ImageView image3 = (ImageView) view.findViewById(R.id.shaidan4_Img);
			ImageView touxiang_Img = (ImageView) view
					.findViewById(R.id.touxiang);
			TextView title_Tv = (TextView) view.findViewById(R.id.title_Tv);
			TextView riqi_Tv = (TextView) view.findViewById(R.id.riqi_Tv);
			TextView nicheng_Tv = (TextView) view.findViewById(R.id.nicheng_Tv);
			TextView pinglun_Tv = (TextView) view.findViewById(R.id.pinglun_Tv);
			TextView name = (TextView) view.findViewById(R.id.name);

			Map<String, String> map = list.get(position);
			List<String> nmlist = numlist.get(position);
			// A FinalBitmap is created on each getView call and stored in the field.
			finalBitmap = FinalBitmap.create(ShaidanActivity.this);
			// The number of URLs, from one to four, decides how many of the four image slots are
			// filled; slots beyond the first become visible as needed. For example, 3 URLs fill
			// image, image1 and image2. Zero or more than four URLs load no post images.
			if (nmlist.size() == 2) {
				image1.setVisibility(View.VISIBLE);
				finalBitmap.display(image, nmlist.get(0));
				finalBitmap.display(image1, nmlist.get(1));
			} else if (nmlist.size() == 3) {
				image1.setVisibility(View.VISIBLE);
				image2.setVisibility(View.VISIBLE);
				finalBitmap.display(image, nmlist.get(0));
				finalBitmap.display(image1, nmlist.get(1));
				finalBitmap.display(image2, nmlist.get(2));
			} else if (nmlist.size() == 4) {
				image1.setVisibility(View.VISIBLE);
				image2.setVisibility(View.VISIBLE);
				image3.setVisibility(View.VISIBLE);
				finalBitmap.display(image, nmlist.get(0));
				finalBitmap.display(image1, nmlist.get(1));
				finalBitmap.display(image2, nmlist.get(2));
				finalBitmap.display(image3, nmlist.get(3));
			} else if (nmlist.size() == 1) {
				finalBitmap.display(image, nmlist.get(0));
			}

			bitmapNew = BitmapTools.getRoundCornerBitmap(bitmap, 360);
			finalBitmap.display(touxiang_Img, map.get("picurl"));
			nicheng_Tv.setText(map.get("name"));
			title_Tv.setText(map.get("title"));
			name.setText(map.get("join"));
			pinglun_Tv.setText(map.get("content"));
			riqi_Tv.setText(map.get("date"));
			return view;
		}
	}

	/**
	 * Joins entries as key=value pairs separated by "&", with each value URL-encoded in the given
	 * charset, then drops the trailing "&": {"cid":"5"} gives "cid=5". On an empty map,
	 * deleteCharAt(-1) throws, the catch swallows it and an empty buffer is returned.
	 */
	public StringBuffer getRequestData(Map<String, String> params,
			String encode) {
		StringBuffer stringBuffer = new StringBuffer();
		try {
			for (Map.Entry<String, String> entry : params.entrySet()) {
				stringBuffer.append(entry.getKey())
						.append("=")
						.append(URLEncoder.encode(entry.getValue(), encode))
						.append("&");
			}
			stringBuffer.deleteCharAt(stringBuffer.length() - 1);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return stringBuffer;
	}

	private void setLastUpdateTime() {
		String text = formatDateTime(System.currentTimeMillis());
		mPullToRefreshListView.setLastUpdatedLabel(text);
	}

	private String formatDateTime(long time) {
		// Zero maps to an empty label instead of a 1970 date.
		if (0 == time) {
			return "";
		}
		return mDateFormat.format(new Date(time));
	}

	// 网络下载
	class AvatarDownloadTask extends AsyncTask<String, Void, String> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(String... params) {
			// This is the same uid-based path that onSuccess checks, so a finished download
			// overwrites it.
			File file = new File(cache, app.getUid() + "xiuyixiu.jpg");
			try {
				URL url = new URL(params[0]);
				HttpURLConnection conn = (HttpURLConnection) url
						.openConnection();
				// Reads time out after 6000 ms.
				conn.setReadTimeout(6000);
				// A non-200 response writes nothing, but the path is still returned.
				if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
					InputStream is = conn.getInputStream();
					FileOutputStream fos = new FileOutputStream(file);
					byte[] buffer = new byte[1024];
					int len;
					while ((len = is.read(buffer)) != -1) {
						fos.write(buffer, 0, len);
					}
					is.close();
					fos.close();
				}
				conn.disconnect();
			} catch (Exception e) {
				e.printStackTrace();
			}
			// The path is returned whether or not the download succeeded, so onPostExecute decodes
			// whatever the file holds at that point.
			return file.getAbsolutePath();
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			if (result == null) {
				Toast.makeText(ShaidanActivity.this, "请检查您的网络连接。",
						Toast.LENGTH_LONG).show();
			} else {
				bitmap = BitmapFactory.decodeFile(result);
				bitmap = BitmapTools.getRoundCornerBitmap(bitmap, 360);
			}
		}

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// Only the first back press is handled (repeat count 0); the activity finishes, 4 is
		// committed under "bianliang", and returning true consumes the event.
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getRepeatCount() == 0) {
			finish();
			preferences.edit().putInt("bianliang", 4).commit();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
