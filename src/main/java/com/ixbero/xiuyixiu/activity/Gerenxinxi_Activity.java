/*
 * Profile screen: fetches the user by the stored uid and shows avatar, nickname and either the
 * phone number or the login method. The optional "denglufs" extra switches to the login-method
 * display at once, before the request returns; the reply then sets the same views again from the
 * user's phone field, so the reply has the last word. The change-password row is hidden whenever
 * the method is shown and opens XiuGaiPSWActivity otherwise.
 */
package com.ixbero.xiuyixiu.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ixbero.xiuyixiu.BaseActivity;
import com.ixbero.xiuyixiu.BaseAplication;
import com.ixbero.xiuyixiu.R;

import net.tsz.afinal.FinalBitmap;
import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 个人信息
 */
public class Gerenxinxi_Activity extends BaseActivity {

	private TextView back_img;
	private ImageView gerenxinxi_header;
	private TextView gerenxinxi_nicheng, gerenxinxi_phone_label,
			gerenxinxi_phone;
	private RelativeLayout gerenxinxi_xgmm_layout;
	private BaseAplication app;
	private SharedPreferences preferences;
	/**
	 * Shows moren while the avatar loads and when loading fails.
	 */
	private FinalBitmap bitmap;
	private String denglufs;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_gerenxinxi);
		app = (BaseAplication) getApplication();
		preferences = getSharedPreferences("xiuyixiu", MODE_PRIVATE);
		denglufs = getIntent().getStringExtra("denglufs");
		bitmap = FinalBitmap.create(Gerenxinxi_Activity.this);
		bitmap.configLoadingImage(R.drawable.moren);
		bitmap.configLoadfailImage(R.drawable.moren);
		back_img = (TextView) findViewById(R.id.back_img);
		gerenxinxi_header = (ImageView) findViewById(R.id.gerenxinxi_header);
		gerenxinxi_nicheng = (TextView) findViewById(R.id.gerenxinxi_nicheng);
		gerenxinxi_phone_label = (TextView) findViewById(R.id.gerenxinxi_phone_label);
		gerenxinxi_phone = (TextView) findViewById(R.id.gerenxinxi_phone);
		gerenxinxi_xgmm_layout = (RelativeLayout) findViewById(R.id.gerenxinxi_xgmm_layout);
		// A null or empty extra leaves the layout's labels in place until the reply arrives.
		if (!TextUtils.isEmpty(denglufs)) {
			// 第三方登录：显示登录方式，没有密码可改
			gerenxinxi_phone_label.setText("登录方式");
			gerenxinxi_phone.setText(denglufs);
			gerenxinxi_xgmm_layout.setVisibility(View.GONE);
		}
		back_img.setOnClickListener(mListener);
		gerenxinxi_xgmm_layout.setOnClickListener(mListener);
		loadData();
	}

	private View.OnClickListener mListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.back_img:
				finish();
				break;
			case R.id.gerenxinxi_xgmm_layout:
				Intent intent = new Intent(Gerenxinxi_Activity.this,
						XiuGaiPSWActivity.class);
				startActivity(intent);
				break;
			default:
				break;
			}
		}
	};

	private void loadData() {
		FinalHttp fh = new FinalHttp();
		// The uid goes in the path; with no stored uid the path ends in /uid/.
		fh.get(MyUrl.MY_URL_STRING + "/Home/User/getUserByID/uid/"
				+ preferences.getString("uid", ""), new AjaxCallBack<Object>() {
			@Override
			public void onSuccess(Object t) {
				super.onSuccess(t);
				try {
					JSONObject jsonObject = new JSONObject(t.toString());
					int status = jsonObject.getInt("status");
					// Any status other than 1 stops here, leaving the views as onCreate set them.
					if (status != 1) {
						Toast.makeText(Gerenxinxi_Activity.this, "用户信息获取失败",
								Toast.LENGTH_SHORT).show();
						return;
					}
					JSONObject user = jsonObject.getJSONObject("user");
					String image = user.getString("UserImage");
					String nickName = user.getString("UserNickName");
					String phone = user.getString("UserPhone");
					gerenxinxi_nicheng.setText(nickName);
					// An empty image string skips the load, so the header keeps what the layout
					// gives it.
					if (!TextUtils.isEmpty(image)) {
						bitmap.display(gerenxinxi_header, image);
					}
					// A phone of "0" marks an account with no phone number; the method field is
					// then shown instead, and if it is missing the catch below leaves the rest
					// unset.
					if (phone.equals("0")) {
						// 未绑定手机：显示登录方式
						gerenxinxi_phone_label.setText("登录方式");
						gerenxinxi_phone.setText(user.getString("method"));
						gerenxinxi_xgmm_layout.setVisibility(View.GONE);
					} else {
						gerenxinxi_phone_label.setText("手机号");
						gerenxinxi_phone.setText(phone);
						// Shown again explicitly, because the extra may have hidden it in
						// onCreate.
						gerenxinxi_xgmm_layout.setVisibility(View.VISIBLE);
						// 修改密码页面用手机号核对原密码
						app.setTel(phone);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
				Toast.makeText(Gerenxinxi_Activity.this, "请检查您的网络连接。",
						Toast.LENGTH_SHORT).show();
			}
		});
	}
}
