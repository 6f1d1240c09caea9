/*
 * Add-address form: six fields are trimmed and checked in order, and the first empty one stops the
 * save with its own toast. When all are filled they are posted with the stored uid to the
 * addAddress endpoint under the server's field names. Status 1 closes the form; anything else
 * keeps it open, still filled, with a failure toast so the user can send again.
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
 * 添加收货地址
 */
public class PayaddActivity extends BaseActivity {

	private TextView back_img;
	private EditText payadd_name, payadd_phone, payadd_province, payadd_city,
			payadd_county, payadd_street;
	private Button payadd_btn;
	/**
	 * Opened under "xiuyixiu" only to read the uid stored at login.
	 */
	private SharedPreferences preferences;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_payadd);
		preferences = getSharedPreferences("xiuyixiu", MODE_PRIVATE);
		back_img = (TextView) findViewById(R.id.back_img);
		payadd_name = (EditText) findViewById(R.id.payadd_name);
		payadd_phone = (EditText) findViewById(R.id.payadd_phone);
		payadd_province = (EditText) findViewById(R.id.payadd_province);
		payadd_city = (EditText) findViewById(R.id.payadd_city);
		payadd_county = (EditText) findViewById(R.id.payadd_county);
		payadd_street = (EditText) findViewById(R.id.payadd_street);
		payadd_btn = (Button) findViewById(R.id.payadd_btn);
		back_img.setOnClickListener(mListener);
		payadd_btn.setOnClickListener(mListener);
	}

	private View.OnClickListener mListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.back_img:
				finish();
				break;
			case R.id.payadd_btn:
				save();
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Trimmed values, so a field holding only spaces counts as empty.
	 */
	private void save() {
		String name = payadd_name.getText().toString().trim();
		String phone = payadd_phone.getText().toString().trim();
		String province = payadd_province.getText().toString().trim();
		String city = payadd_city.getText().toString().trim();
		String county = payadd_county.getText().toString().trim();
		String street = payadd_street.getText().toString().trim();
		// Checks run top to bottom: with name and city both empty, only the name message shows.
		if (TextUtils.isEmpty(name)) {
			Toast.makeText(PayaddActivity.this, "收货人不能为空", Toast.LENGTH_SHORT)
					.show();
			return;
		}
		// The phone is only checked for being non-empty, not for format or length.
		if (TextUtils.isEmpty(phone)) {
			Toast.makeText(PayaddActivity.this, "手机号不能为空", Toast.LENGTH_SHORT)
					.show();
			return;
		}
		if (TextUtils.isEmpty(province)) {
			Toast.makeText(PayaddActivity.this, "省份不能为空", Toast.LENGTH_SHORT)
					.show();
			return;
		}
		if (TextUtils.isEmpty(city)) {
			Toast.makeText(PayaddActivity.this, "城市不能为空", Toast.LENGTH_SHORT)
					.show();
			return;
		}
		if (TextUtils.isEmpty(county)) {
			Toast.makeText(PayaddActivity.this, "区县不能为空", Toast.LENGTH_SHORT)
					.show();
			return;
		}
		if (TextUtils.isEmpty(street)) {
			Toast.makeText(PayaddActivity.this, "详细地址不能为空",
					Toast.LENGTH_SHORT).show();
			return;
		}
		// Shown only after every check passes, so a failed check never leaves a dialog open.
		showDialog();
		FinalHttp fh = new FinalHttp();
		AjaxParams params = new AjaxParams();
		params.put("uid", preferences.getString("uid", ""));
		params.put("Name", name);
		params.put("Telephone", phone);
		params.put("UserProvince", province);
		params.put("UserCity", city);
		params.put("UserCounty", county);
		// The street field is sent as UserAddress.
		params.put("UserAddress", street);
		fh.post(MyUrl.MY_URL_STRING + "/Home/User/addAddress", params,
				new AjaxCallBack<Object>() {
					@Override
					public void onSuccess(Object t) {
						super.onSuccess(t);
						// Dismissed before parsing, so a malformed reply still clears the dialog.
						dismissDialog();
						try {
							JSONObject jsonObject = new JSONObject(t.toString());
							int status = jsonObject.getInt("status");
							if (status == 1) {
								Toast.makeText(PayaddActivity.this, "添加成功",
										Toast.LENGTH_SHORT).show();
								// The form closes only on status 1; the typed values are not kept
								// anywhere.
								finish();
							} else {
								// The fields stay filled, so a retry needs only another tap.
								Toast.makeText(PayaddActivity.this, "添加失败",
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
						Toast.makeText(PayaddActivity.this, "请检查您的网络连接。",
								Toast.LENGTH_SHORT).show();
					}
				});
	}
}
