/*
 * Shows the outcome of a payment by fetching a result from the server and filling summary counts
 * and a per-item list. onCreate reads the "result" extra, wires the views and adapter, and starts
 * PayResultTask. That task downloads the JSON off the main thread and parses it in onPostExecute.
 * Parsed rows go into list, which MyAdapter reads directly, so the adapter is notified after list
 * is refilled. On status 1 the activity also asks the server whether the user has a pay address
 * and opens PayaddActivity when the answer is "0".
 */
package com.ixbero.xiuyixiu.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.ixbero.xiuyixiu.BaseActivity;
import com.ixbero.xiuyixiu.BaseAplication;
import com.ixbero.xiuyixiu.R;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PayResultActivity extends BaseActivity {

	private TextView text_success, jilu, duobao,text_success1;
	/**
	 * Used when the result extra is non-empty; the record ids are appended as they are to this
	 * path.
	 */
	private static String URL_STR_RECORDIDS = MyUrl.MY_URL_STRING+"/Home/Orderpay/paysuccess/recordids/";
	/**
	 * Fallback path used when no record ids were passed; the application's uid is appended.
	 */
	private static String URL_STR_USERID = MyUrl.MY_URL_STRING+"/Home/Orderpay/paysuccess/userid/";
	private Intent it;
	/**
	 * Replaced in onCreate by the "result" extra, which is null when the extra is absent;
	 * doInBackground treats null and empty alike.
	 */
	private String recordids = "";
	private SharedPreferences preferences;
	/**
	 * Rows for the list view, one map per record with the keys ProductName, JoinSum, qs and
	 * CodeNumber, all holding strings.
	 */
	private List<Map<String, String>> list;
	private MyAdapter adapter;
	private ListView listview;
	private TextView sp_num, renci_num;
	private BaseAplication app;
	private ImageView chenggong_img;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_pay_result);
		preferences = getSharedPreferences("xiuyixiu", MODE_PRIVATE);
		it = getIntent();
		app = (BaseAplication) getApplication();
		recordids = it.getStringExtra("result");
		System.out.println(recordids);

		chenggong_img= (ImageView) findViewById(R.id.chenggong_img);
		list = new ArrayList<Map<String, String>>();
		adapter = new MyAdapter();
		text_success1 = (TextView) findViewById(R.id.text_success1);
		text_success = (TextView) findViewById(R.id.text_success);
		jilu = (TextView) findViewById(R.id.jilu);
		duobao = (TextView) findViewById(R.id.duobao);
		sp_num = (TextView) findViewById(R.id.sp_num);
		renci_num = (TextView) findViewById(R.id.renci_num);
		listview = (ListView) findViewById(R.id.listview);
		listview.setAdapter(adapter);

		jilu.setOnClickListener(listener);
		duobao.setOnClickListener(listener);

		new PayResultTask().execute();

	}

	/**
	 * Reads list directly, so list must only change on the main thread and be followed by
	 * notifyDataSetChanged.
	 */
	class MyAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Object getItem(int position) {
			// Returns the position itself rather than the row map, so callers of getItem receive
			// an Integer.
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			// Inflates a row only when no recycled view is given and caches its four text views in
			// a ViewHolder tag, so reused rows skip findViewById.
			if (convertView == null) {
				convertView = getLayoutInflater().inflate(R.layout.payresult_item,
						null);
				holder = new ViewHolder();
				holder.result_duobao_num = (TextView) convertView
						.findViewById(R.id.result_duobao_num);
				holder.result_title = (TextView) convertView
						.findViewById(R.id.result_title);
				holder.result_num = (TextView) convertView
						.findViewById(R.id.result_num);
				holder.result_qihao_num = (TextView) convertView
						.findViewById(R.id.result_qihao_num);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();

			}

			// Binds fields by key from the maps built in onPostExecute; the key names here must
			// match the ones put there.
			Map<String, String> map = list.get(position);
			holder.result_title.setText(map.get("ProductName"));
			holder.result_num.setText(map.get("JoinSum"));
			holder.result_qihao_num.setText(map.get("qs"));
			holder.result_duobao_num.setText(map.get("CodeNumber"));

			return convertView;
		}

		class ViewHolder {
			TextView result_duobao_num;
			TextView result_title;
			TextView result_num;
			TextView result_qihao_num;
		}
	}

	class PayResultTask extends AsyncTask<String, Void, String> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// showDialog comes from BaseActivity; onPostExecute dismisses it before handling the
			// result, including the null case.
			showDialog();
		}

		@Override
		protected String doInBackground(String... arg0) {
			String result = null;

			try {
				URL url = null;
				// Record ids take priority; the request falls back to the current uid only when
				// they are null or empty.
				if (!TextUtils.isEmpty(recordids)) {
					url = new URL(URL_STR_RECORDIDS + recordids);
				} else {
					url = new URL(URL_STR_USERID + app.getUid());
				}
				HttpURLConnection conn = (HttpURLConnection) url
						.openConnection();
				conn.setConnectTimeout(10000);
				// Any status other than 200 leaves result null, as an exception does, and
				// onPostExecute reports both as a network problem.
				if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
					InputStream is = conn.getInputStream();
					// The body is decoded as GB2312 and read line by line; the lines are joined
					// without separators, so line breaks are dropped.
					BufferedReader br = new BufferedReader(
							new InputStreamReader(is, "Gb2312"));
					StringBuffer buffer = new StringBuffer();
					String len = null;
					while ((len = br.readLine()) != null) {
						buffer.append(len);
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
			dismissDialog();

			// Null means no usable response: a failed connection, an exception or a non-200
			// status.
			if (result == null) {
				Toast.makeText(PayResultActivity.this, "请检查您的网络连接。", Toast.LENGTH_LONG).show();
			} else {
				try {
					System.out.println(result + "----------123-----------");
					JSONObject jsonObject = new JSONObject(result);
					int status = jsonObject.getInt("status");
					// Status 1 is success; 2 and every other value, including 0, show the failure
					// text and hide the success image.
					if (status == 1) {
						text_success.setText("恭喜你，参与成功！");
						text_success1.setText("请等待系统为您揭晓！");
						FinalHttp fHttp = new FinalHttp();
						AjaxParams params = new AjaxParams();
						// The uid comes from preferences here, not from the application object
						// used to build the request URL.
						params.put("uid", preferences.getString("uid", ""));
						fHttp.post(MyUrl.MY_URL_STRING+"/Home/User/hasPayAddress", params, new AjaxCallBack<Object>() {
							@Override
							public void onSuccess(Object t) {
								super.onSuccess(t);
								try {
									JSONObject JsonObject = new JSONObject(t
											.toString());
									String status = JsonObject
											.getString("status");
									// A status of "0" opens PayaddActivity on top of this screen;
									// "1" and any other value do nothing.
									if (status.equals("0")) {
										//没有地址
										Intent intent = new Intent(
												PayResultActivity.this,
												PayaddActivity.class);
										startActivity(intent);

									} else if (status.equals("1")) {
										//有地址
									}
								} catch (JSONException e) {
									e.printStackTrace();
								}
							}
						});
					} else if (status == 2) {
						text_success
								.setText("Sorry,支付失败。(若您已付款成功，我们已将您的夺宝币存入余额)");
						text_success1.setText("");
						chenggong_img.setVisibility(View.GONE);
					} else {
						text_success
								.setText("Sorry,支付失败。(若您已付款成功，我们已将您的夺宝币存入余额)");
						text_success1.setText("");
						chenggong_img.setVisibility(View.GONE);
					}
					// For any non-zero status, failures included, the info block is parsed and
					// shown. Status 0 blanks the two counts and leaves the list as it was.
					if (status != 0) {
						JSONObject info = jsonObject.getJSONObject("info");
						int product_count = info.getInt("ProductCount");
						int pay_sum = info.getInt("PaySum");
						sp_num.setText(String.valueOf(product_count));
						renci_num.setText(String.valueOf(pay_sum));
						JSONArray record = info.getJSONArray("record");
						// Cleared before refilling so that rows are replaced rather than appended.
						// JoinSum is read as an int and stored as its decimal string, e.g. 5
						// becomes "5".
						list.clear();
						for (int i = 0; i < record.length(); i++) {
							Map<String, String> map = new HashMap<String, String>();
							JSONObject resultObject = record.getJSONObject(i);
							map.put("JoinSum",
									String.valueOf(resultObject
											.getInt("JoinSum")));
							map.put("qs", resultObject.getString("qs"));
							map.put("ProductName",
									resultObject.getString("ProductName"));
							map.put("CodeNumber",
									resultObject.getString("CodeNumber"));
							list.add(map);
						}
						// Needed because list is changed in place; without it the list view keeps
						// showing the old rows.
						adapter.notifyDataSetChanged();

					} else {
						sp_num.setText("");
						renci_num.setText("");
					}

				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * jilu opens DuobaoJIluActivity and duobao returns to MainActivity; neither finishes this
	 * activity.
	 */
	private View.OnClickListener listener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.jilu:
				Intent intent = new Intent(PayResultActivity.this,
						DuobaoJIluActivity.class);
				startActivity(intent);

				break;
			case R.id.duobao:
				Intent it = new Intent(PayResultActivity.this,
						MainActivity.class);
				startActivity(it);
				break;
			default:
				break;
			}
		}
	};
	 public boolean onKeyDown(int keyCode, KeyEvent event) {
			// A first back press, with repeat count 0, opens MainActivity instead of closing this
			// screen and consumes the event; repeats from a held key fall through to the default
			// handling.
			if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
				Intent it = new Intent(PayResultActivity.this, MainActivity.class);
				startActivity(it);
				return true;
			}
			return super.onKeyDown(keyCode, event);
		}
}
