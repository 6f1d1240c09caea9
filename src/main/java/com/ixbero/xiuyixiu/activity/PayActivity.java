/*
 * Checkout screen: on creation it starts two independent GETs, one summing the joinsum of every
 * list entry into the total and one reading the user's balance; each fills its own view, so they
 * may finish in either order. The pay button posts the uid to the balance-pay endpoint, and on
 * status 1 opens PayResultActivity with the returned recordids and closes. Other statuses toast
 * the server's info.
 */
package com.ixbero.xiuyixiu.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.ixbero.xiuyixiu.BaseActivity;
import com.ixbero.xiuyixiu.R;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 结算：用余额支付清单
 */
public class PayActivity extends BaseActivity {

	private TextView back_img;
	private TextView pay_total, pay_balance;
	private Button pay_btn;
	private SharedPreferences preferences;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_pay);
		preferences = getSharedPreferences("xiuyixiu", MODE_PRIVATE);
		back_img = (TextView) findViewById(R.id.back_img);
		pay_total = (TextView) findViewById(R.id.pay_total);
		pay_balance = (TextView) findViewById(R.id.pay_balance);
		pay_btn = (Button) findViewById(R.id.pay_btn);
		back_img.setOnClickListener(mListener);
		pay_btn.setOnClickListener(mListener);
		loadTotal();
		loadBalance();
	}

	private View.OnClickListener mListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.back_img:
				finish();
				break;
			case R.id.pay_btn:
				pay();
				break;
			default:
				break;
			}
		}
	};

	/**
	 * 清单合计
	 */
	private void loadTotal() {
		FinalHttp fh = new FinalHttp();
		// On a network error the total keeps the text from the layout.
		fh.get(MyUrl.MY_URL_STRING + "/Home/List/index/userid/"
				+ preferences.getString("uid", ""), new AjaxCallBack<Object>() {
			@Override
			public void onSuccess(Object t) {
				super.onSuccess(t);
				try {
					// The reply is an array of arrays; only the first object of each inner array
					// is read.
					JSONArray array = new JSONArray(t.toString());
					int count = 0;
					for (int i = 0; i < array.length(); i++) {
						JSONObject object = array.getJSONArray(i)
								.getJSONObject(0);
						// joinsum arrives as a string; e.g. entries with "2" and "3" give a total
						// of 5.
						count += Integer.parseInt(object.getString("joinsum"));
					}
					// An empty array shows 0.
					pay_total.setText(String.valueOf(count));
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}

	/**
	 * 余额
	 */
	private void loadBalance() {
		FinalHttp fh = new FinalHttp();
		fh.get(MyUrl.MY_URL_STRING + "/Home/User/getUserByID/uid/"
				+ preferences.getString("uid", ""), new AjaxCallBack<Object>() {
			@Override
			public void onSuccess(Object t) {
				super.onSuccess(t);
				try {
					JSONObject jsonObject = new JSONObject(t.toString());
					JSONObject user = jsonObject.getJSONObject("user");
					// Shown as the server's string, without formatting.
					pay_balance.setText(user.getString("UserBalance"));
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}

	private void pay() {
		showDialog();
		FinalHttp fh = new FinalHttp();
		AjaxParams params = new AjaxParams();
		// Only the uid is sent; the total and balance shown on this screen are not part of the
		// request.
		params.put("uid", preferences.getString("uid", ""));
		fh.post(MyUrl.MY_URL_STRING + "/Home/Orderpay/balancepay", params,
				new AjaxCallBack<Object>() {
					@Override
					public void onSuccess(Object t) {
						super.onSuccess(t);
						dismissDialog();
						try {
							JSONObject jsonObject = new JSONObject(t.toString());
							int status = jsonObject.getInt("status");
							if (status == 1) {
								Intent intent = new Intent(PayActivity.this,
										PayResultActivity.class);
								// recordids is passed on under the "result" extra.
								intent.putExtra("result",
										jsonObject.getString("recordids"));
								startActivity(intent);
								finish();
							} else {
								// If info is absent, getString throws and the catch leaves the
								// screen without a toast.
								Toast.makeText(PayActivity.this,
										jsonObject.getString("info"),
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
						Toast.makeText(PayActivity.this, "请检查您的网络连接。",
								Toast.LENGTH_SHORT).show();
					}
				});
	}
}
