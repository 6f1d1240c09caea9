/*
 * Login screen: checks that phone and password are non-empty, posts them to the user login
 * endpoint, and on status 1 keeps the returned uid. The uid and a login flag go into the
 * "xiuyixiu" preferences, which other screens read for their requests, and into the application
 * object along with the phone number; then the screen closes. Any other status shows the server's
 * msg or a default message, and the form stays open.
 */
package com.ixbero.xiuyixiu.activity;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.ixbero.xiuyixiu.BaseActivity;
import com.ixbero.xiuyixiu.BaseAplication;
import com.ixbero.xiuyixiu.R;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 登录
 */
public class DengluActivity extends BaseActivity {

	private TextView back_img;
	private EditText denglu_phone, denglu_pwd;
	private Button denglu_btn;
	private BaseAplication app;
	private SharedPreferences preferences;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_denglu);
		app = (BaseAplication) getApplication();
		preferences = getSharedPreferences("xiuyixiu", MODE_PRIVATE);
		back_img = (TextView) findViewById(R.id.back_img);
		denglu_phone = (EditText) findViewById(R.id.denglu_phone);
		denglu_pwd = (EditText) findViewById(R.id.denglu_pwd);
		denglu_btn = (Button) findViewById(R.id.denglu_btn);
		back_img.setOnClickListener(mListener);
		denglu_btn.setOnClickListener(mListener);
	}

	private View.OnClickListener mListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.back_img:
				finish();
				break;
			case R.id.denglu_btn:
				login();
				break;
			default:
				break;
			}
		}
	};

	private void login() {
		// final because the success callback hands it to app.setTel.
		final String phone = denglu_phone.getText().toString().trim();
		String pwd = denglu_pwd.getText().toString().trim();
		// Phone is checked first, so with both fields empty only the phone message shows.
		if (TextUtils.isEmpty(phone)) {
			Toast.makeText(DengluActivity.this, "手机号不能为空", Toast.LENGTH_SHORT)
					.show();
			return;
		}
		if (TextUtils.isEmpty(pwd)) {
			Toast.makeText(DengluActivity.this, "密码不能为空", Toast.LENGTH_SHORT)
					.show();
			return;
		}
		showDialog();
		FinalHttp fh = new FinalHttp();
		AjaxParams params = new AjaxParams();
		params.put("UserNumber", phone);
		params.put("UserPassword", pwd);
		fh.post(MyUrl.MY_URL_STRING + "/Home/User/login", params,
				new AjaxCallBack<Object>() {
					@Override
					public void onSuccess(Object t) {
						super.onSuccess(t);
						dismissDialog();
						try {
							JSONObject jsonObject = new JSONObject(t.toString());
							int status = jsonObject.getInt("status");
							if (status == 1) {
								String uid = jsonObject.getString("uid");
								// commit writes synchronously, so the uid is stored before this
								// screen finishes.
								preferences.edit().putBoolean("isLogin", true)
										.putString("uid", uid).commit();
								// The same login state is mirrored in the application object; the
								// profile screen later replaces tel with the phone the server
								// reports.
								app.setLogin(true);
								app.setUid(uid);
								app.setTel(phone);
								Toast.makeText(DengluActivity.this, "登录成功",
										Toast.LENGTH_SHORT).show();
								finish();
							} else {
								String msg = jsonObject.optString("msg");
								// A missing or empty msg falls back to the wrong-password text.
								if (TextUtils.isEmpty(msg)) {
									msg = "密码错误";
								}
								Toast.makeText(DengluActivity.this, msg,
										Toast.LENGTH_SHORT).show();
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onFailure(Throwable t, int errorNo,
							String strMsg) {
						super.onFailure(t, errorNo, strMsg);
						dismissDialog();
						Toast.makeText(DengluActivity.this, "请检查您的网络连接。",
								Toast.LENGTH_SHORT).show();
					}
				});
	}
}
