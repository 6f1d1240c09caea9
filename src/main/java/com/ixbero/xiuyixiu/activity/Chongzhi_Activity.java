/*
 * Recharge screen: the user taps one of four preset amounts or types an amount, and the button
 * posts it with the stored uid to the order-pay recharge endpoint. Preset taps only fill the
 * amount field, so the field's text is always what gets sent. A loading dialog from BaseActivity
 * covers the request and is dismissed in both callbacks. The reply's status decides whether the
 * result line reads as success or shows the order number with the server's message.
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
import com.ixbero.xiuyixiu.R;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 秀币充值
 */
public class Chongzhi_Activity extends BaseActivity {

	private TextView back_img;
	private TextView chongzhi_money10, chongzhi_money20, chongzhi_money50,
			chongzhi_money100;
	private EditText chongzhi_money;
	private Button chongzhi_btn;
	private TextView chongzhi_result;
	/**
	 * Opened under the name "xiuyixiu"; the uid read from it is the one the login screen writes
	 * after a successful login.
	 */
	private SharedPreferences preferences;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_chongzhi);
		preferences = getSharedPreferences("xiuyixiu", MODE_PRIVATE);
		back_img = (TextView) findViewById(R.id.back_img);
		chongzhi_money10 = (TextView) findViewById(R.id.chongzhi_money10);
		chongzhi_money20 = (TextView) findViewById(R.id.chongzhi_money20);
		chongzhi_money50 = (TextView) findViewById(R.id.chongzhi_money50);
		chongzhi_money100 = (TextView) findViewById(R.id.chongzhi_money100);
		chongzhi_money = (EditText) findViewById(R.id.chongzhi_money);
		chongzhi_btn = (Button) findViewById(R.id.chongzhi_btn);
		chongzhi_result = (TextView) findViewById(R.id.chongzhi_result);
		back_img.setOnClickListener(mListener);
		chongzhi_money10.setOnClickListener(mListener);
		chongzhi_money20.setOnClickListener(mListener);
		chongzhi_money50.setOnClickListener(mListener);
		chongzhi_money100.setOnClickListener(mListener);
		chongzhi_btn.setOnClickListener(mListener);
	}

	/**
	 * One listener serves all six views and dispatches on the view id; a preset tap overwrites
	 * whatever the user had typed.
	 */
	private View.OnClickListener mListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.back_img:
				finish();
				break;
			case R.id.chongzhi_money10:
				chongzhi_money.setText("10");
				break;
			case R.id.chongzhi_money20:
				chongzhi_money.setText("20");
				break;
			case R.id.chongzhi_money50:
				chongzhi_money.setText("50");
				break;
			case R.id.chongzhi_money100:
				chongzhi_money.setText("100");
				break;
			case R.id.chongzhi_btn:
				recharge();
				break;
			default:
				break;
			}
		}
	};

	private void recharge() {
		// Trimmed, so input of only spaces counts as empty and no request is sent; the text is not
		// checked to be a number here.
		String money = chongzhi_money.getText().toString().trim();
		if (TextUtils.isEmpty(money)) {
			Toast.makeText(Chongzhi_Activity.this, "请输入充值金额",
					Toast.LENGTH_SHORT).show();
			return;
		}
		showDialog();
		FinalHttp fh = new FinalHttp();
		AjaxParams params = new AjaxParams();
		// With nobody logged in, an empty string is sent as the uid.
		params.put("uid", preferences.getString("uid", ""));
		params.put("money", money);
		fh.post(MyUrl.MY_URL_STRING + "/Home/Orderpay/recharge", params,
				new AjaxCallBack<Object>() {
					@Override
					public void onSuccess(Object t) {
						super.onSuccess(t);
						// Dismissed before parsing, so a malformed reply still clears the dialog.
						dismissDialog();
						try {
							JSONObject jsonObject = new JSONObject(t.toString());
							// A reply without status ends in the catch below, leaving the result
							// line as it was.
							int status = jsonObject.getInt("status");
							String info = jsonObject.optString("info");
							if (status == 1) {
								chongzhi_result.setText("充值成功");
								Toast.makeText(Chongzhi_Activity.this, "充值成功",
										Toast.LENGTH_SHORT).show();
							} else {
								// Example: status 0 with no info gives the result line
								// 订单号：<orderid>  未支付; optString yields an empty order number when
								// orderid is absent.
								if (TextUtils.isEmpty(info)) {
									info = "未支付";
								}
								chongzhi_result.setText("订单号："
										+ jsonObject.optString("orderid") + "  "
										+ info);
								Toast.makeText(Chongzhi_Activity.this, info,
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
						Toast.makeText(Chongzhi_Activity.this, "请检查您的网络连接。",
								Toast.LENGTH_SHORT).show();
					}
				});
	}
}
