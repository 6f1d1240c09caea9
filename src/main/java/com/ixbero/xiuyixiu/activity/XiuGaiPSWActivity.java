/*
 * Changes the user's password in two chained server requests. The save button's listener validates
 * the three fields locally, and only if every check passes does it start CheckOldPasswordTask,
 * which posts the phone number and original password to the login endpoint. When that reply has
 * status 1, its onPostExecute starts ResetPasswordTask, which posts the phone number and new
 * password to the reset endpoint and, on status 1, calls setIsloginFirst(true) and closes the
 * screen. The steps pass data through the fields pwd, yuanString, yes and map, written on the UI
 * thread and read by the later background work.
 */
package com.ixbero.xiuyixiu.activity;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.ixbero.xiuyixiu.BaseAplication;
import com.ixbero.xiuyixiu.R;
import com.ixbero.xiuyixiu.tools.GetDataUtil;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class XiuGaiPSWActivity extends Activity {
	private ImageView back_img;
	private TextView save_textview;
	private EditText mima_tv, mima_tow_tv, yuanmima_tv;
	private BaseAplication app;
	private Map<String, String> map;
	private String tel;
	private String pwd;
	/**
	 * Outcome of the original-password check: set false by any failed local check or status 0, set
	 * true by status 1, and left unchanged by any other status.
	 */
	boolean yes;
	String yuanString;
	/**
	 * Shared by the back image, the save text and the new-password field; a click on the
	 * new-password field matches no case and does nothing.
	 */
	private View.OnClickListener mListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.back_img_xgpsw:
				finish();
				break;
			case R.id.save_textview:
				pwd = mima_tv.getText().toString().trim();
				String pwd2 = mima_tow_tv.getText().toString().trim();
			    yuanString=yuanmima_tv.getText().toString().trim();
				// Checks run in this order, and the first failure shows a toast and breaks out:
				// empty original, original under 6 characters, original equal to new, new or
				// confirmation empty, mismatch, new under 6. Example: original "abc12" stops at
				// the length check.
				if (yuanString.equals("")) {
					Toast.makeText(XiuGaiPSWActivity.this, "原密码不能为空",
							Toast.LENGTH_SHORT).show();
					yes = false;
					break;
				}
				if (yuanString.length()<6) {
					Toast.makeText(XiuGaiPSWActivity.this, "原密码不能小于6位",
							Toast.LENGTH_SHORT).show();
					yes = false;
					break;
				}
				if(yuanString.equals(pwd)){
					Toast.makeText(XiuGaiPSWActivity.this, "原密码不能与新密码相同",
							Toast.LENGTH_SHORT).show();
					yes = false;
					break;
				}
				if (pwd.equals("") || pwd2.equals("")) {
					Toast.makeText(XiuGaiPSWActivity.this, "新密码不能为空",
							Toast.LENGTH_SHORT).show();
					yes = false;
					break;
				}

				if (!pwd.equals(pwd2)) {
					Toast.makeText(XiuGaiPSWActivity.this, "两次输入的密码不一致",
							Toast.LENGTH_SHORT).show();
					yes = false;
					break;
				}

				// By this point pwd equals pwd2, so checking pwd's length covers both entries; a
				// matching new entry such as "12345" is rejected here.
				if (pwd.length() < 6 || pwd.length() < 6) {
					Toast.makeText(XiuGaiPSWActivity.this, "密码最短不能少于6位数",
							Toast.LENGTH_SHORT).show();
					yes = false;
					break;
				}
				// Only input that passes every check above reaches the network step.
				new CheckOldPasswordTask().execute();
				break;
			default:
				break;
			}
		}
	};

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_xiu_gai_psw);
		back_img = (ImageView) findViewById(R.id.back_img_xgpsw);
		save_textview = (TextView) findViewById(R.id.save_textview);
		mima_tv = (EditText) findViewById(R.id.mima_tv);
		mima_tow_tv = (EditText) findViewById(R.id.mima_tow_tv);
		yuanmima_tv=(EditText) findViewById(R.id.yuanmima_tv);
		app = (BaseAplication) getApplication();
		save_textview.setOnClickListener(mListener);
		mima_tv.setOnClickListener(mListener);
		back_img.setOnClickListener(mListener);
	}

	class CheckOldPasswordTask extends AsyncTask<Void, Void, String> {

		protected void onPreExecute() {
			app = (BaseAplication) getApplication();
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(Void... params) {
			String result = null;
			String shoujihao = app.getTel();
			// map is a field rebuilt here and again in ResetPasswordTask; the two uses never
			// overlap because the reset task starts only from this task's onPostExecute.
			map = new HashMap<String, String>();
			map.put("UserNumber", shoujihao);
			map.put("UserPassword", yuanString);
			URL pyUrl = null;
			try {
				// The original password is checked by posting it to the login endpoint as form
				// data built by GetDataUtil. getBytes() encodes that text with the platform
				// default charset, and the reply is decoded as GB2312. A non-200 status or an
				// exception returns null.
				pyUrl = new URL("http://server.example/index.php?s=/Home/User/login");
				HttpURLConnection conn = (HttpURLConnection) pyUrl
						.openConnection();
				conn.setReadTimeout(6000);
				conn.setRequestMethod("POST");
				conn.setDoOutput(true);
				conn.setUseCaches(false);
				OutputStream os = conn.getOutputStream();
				StringBuffer requestData = GetDataUtil.getRequestData(map,
						"utf-8");
				os.write(requestData.toString().getBytes());
				os.flush();
				os.close();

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

			// null means no usable reply and is shown as a connection message. A body that is not
			// JSON or lacks status is only logged, and the user sees nothing.
			if (result == null) {
				Toast.makeText(XiuGaiPSWActivity.this, "请检查您的网络连接。",
						Toast.LENGTH_LONG).show();
			} else {
				try {
					JSONObject jsonobj = new JSONObject(result);
					int status = jsonobj.getInt("status");
					if (status == 0)
						yes=false;
					else if(status==1){
						yes=true;
					}
					
					// The reset starts only when yes is true. Status 0, or any other status while
					// yes is still false, shows the wrong-password toast.
					if (yes) {
						new ResetPasswordTask().execute();
					} else {
						Toast.makeText(XiuGaiPSWActivity.this, "原密码错误，请核对",
								Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
	}

	class ResetPasswordTask extends AsyncTask<Void, Void, String> {

		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(Void... params) {
			String result = null;

			String shoujihao = app.getTel();
			map = new HashMap<String, String>();
			map.put("UserNumber", shoujihao);
			// Sends the new password validated in the listener; pwd was set on the UI thread
			// before the chain began and is read here on the background thread.
			map.put("UserPassword", pwd);
			URL url = null;
			HttpURLConnection conn = null;

			try {
				String URL_STR = "http://server.example"
						+ "/index.php?s=/Home/User/resetpassword";
				url = new URL(URL_STR);
				conn = (HttpURLConnection) url.openConnection();
				conn.setReadTimeout(6000);
				conn.setRequestMethod("POST");
				conn.setDoOutput(true);
				conn.setUseCaches(false);
				OutputStream os = conn.getOutputStream();
				StringBuffer requestData = GetDataUtil.getRequestData(map,
						"utf-8");
				os.write(requestData.toString().getBytes());
				os.flush();
				os.close();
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
			if (result == null) {
				Toast.makeText(XiuGaiPSWActivity.this, "请检查您的网络连接。",
						Toast.LENGTH_LONG).show();
			} else {
				try {
					JSONObject obj = new JSONObject(result);
					int status = obj.getInt("status");
					// Status 0 appends the server's data text to the failure toast, status 1 calls
					// setIsloginFirst(true) before finishing, and any other status does nothing.
					if (status == 0) {
						Toast.makeText(XiuGaiPSWActivity.this,
								"修改失败，" + obj.getString("data"),
								Toast.LENGTH_SHORT).show();
					} else if (status == 1) {
						app.setIsloginFirst(true);
						Toast.makeText(XiuGaiPSWActivity.this, "修改成功",
								Toast.LENGTH_SHORT).show();
						finish();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
	}
}
