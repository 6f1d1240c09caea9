/*
 * Address picker built on ShouhuodizhiActivity's list; it only replaces the item click. Without a
 * winid extra, a tap stores the chosen address in the application object and returns it in a
 * bundle with result code 708. With a winid, a tap posts winid, psstatus and the address ID to the
 * winner-update endpoint and closes on status 1.
 */
package com.ixbero.xiuyixiu.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Toast;

import com.ixbero.xiuyixiu.BaseAplication;

import java.util.Map;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 选择收货地址: the list of ShouhuodizhiActivity, where a tap picks the address.
 */
public class QueRenAdressActivity extends ShouhuodizhiActivity {

	private BaseAplication app;
	private String winid, psstatus;
	private String UPDATE_URL = "http://prize-server.example/index.php?s=/Home/Award/updateWinnerPS";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Runs first; the listener set below replaces any item click listener already on
		// mListView.
		super.onCreate(savedInstanceState);
		app = (BaseAplication) getApplication();
		// Both extras may be absent; winid alone decides the branch taken on a tap.
		winid = getIntent().getStringExtra("winid");
		psstatus = getIntent().getStringExtra("psstatus");

		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Row maps are read by the keys ID, Name, Telephone and adress; a missing key
				// gives null.
				Map<String, String> map = list.get(position);
				if (TextUtils.isEmpty(winid)) {
					// 中奖信息界面选择地址
					app.setSetAdress(true);
					app.setMaddid(map.get("ID"));
					app.setmName(map.get("Name"));
					app.setmTelPhone(map.get("Telephone"));
					app.setMadress(map.get("adress"));
					Bundle bundle = new Bundle();
					bundle.putString("addid", map.get("ID"));
					bundle.putString("addname", map.get("Name"));
					bundle.putString("addnum", map.get("Telephone"));
					bundle.putString("addtail", map.get("adress"));
					Intent intent = new Intent();
					intent.putExtra("bundle", bundle);
					setResult(708, intent);
					finish();
				} else {
					// 物流界面修改地址
					FinalHttp fh = new FinalHttp();
					AjaxParams params = new AjaxParams();
					params.put("winid", winid);
					params.put("psstatus", psstatus);
					params.put("addid", map.get("ID"));
					fh.post(UPDATE_URL, params, new AjaxCallBack<Object>() {
						@Override
						public void onSuccess(Object t) {
							super.onSuccess(t);
							try {
								JSONObject jsonObject = new JSONObject(t.toString());
								// Any status other than 1 keeps the list open for another pick.
								if (jsonObject.getInt("status") == 1) {
									Toast.makeText(QueRenAdressActivity.this,
											"收货地址已确认", Toast.LENGTH_SHORT)
											.show();
									finish();
								} else {
									Toast.makeText(QueRenAdressActivity.this,
											"网络请求失败，请稍后重试。",
											Toast.LENGTH_SHORT).show();
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					});
				}
			}
		});
	}
}
