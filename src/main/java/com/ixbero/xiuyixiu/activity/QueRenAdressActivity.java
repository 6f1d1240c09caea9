package com.ixbero.xiuyixiu.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.ixbero.xiuyixiu.BaseAplication;
import com.ixbero.xiuyixiu.R;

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

/**
 * 选择收货地址
 */
public class QueRenAdressActivity extends Activity {

	private ImageView back_img;
	private ListView mListView;
	private LinearLayout queren_adress_null;
	private List<Map<String, String>> list;
	private MyAdapter adapter;
	private BaseAplication app;
	private SharedPreferences preferences;
	private String winid, psstatus;
	private String ADDRESS_URL = "http://server.example/index.php?s=/Home/User/getAddressList/uid/";
	private String UPDATE_URL = "http://prize-server.example/index.php?s=/Home/Award/updateWinnerPS";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_que_ren_adress);
		app = (BaseAplication) getApplication();
		preferences = getSharedPreferences("xiuyixiu", MODE_PRIVATE);
		list = new ArrayList<Map<String, String>>();
		winid = getIntent().getStringExtra("winid");
		psstatus = getIntent().getStringExtra("psstatus");

		back_img = (ImageView) findViewById(R.id.back_img);
		queren_adress_null = (LinearLayout) findViewById(R.id.queren_adress_null);
		mListView = (ListView) findViewById(R.id.queren_adress_list);
		adapter = new MyAdapter();
		mListView.setAdapter(adapter);

		back_img.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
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

		FinalHttp fh = new FinalHttp();
		fh.get(ADDRESS_URL + preferences.getString("uid", ""),
				new AjaxCallBack<Object>() {
					@Override
					public void onSuccess(Object t) {
						super.onSuccess(t);
						list.clear();
						try {
							JSONObject jsonObject = new JSONObject(t.toString());
							JSONArray addresslist = jsonObject
									.getJSONArray("addresslist");
							for (int i = 0; i < addresslist.length(); i++) {
								JSONObject json = addresslist.getJSONObject(i);
								Map<String, String> map = new HashMap<String, String>();
								map.put("ID", json.getString("ID"));
								map.put("UserType", json.getString("UserType"));
								map.put("Name", json.getString("Name"));
								map.put("Telephone", json.getString("Telephone"));
								map.put("adress", json.getString("UserProvince")
										+ json.getString("UserCity")
										+ json.getString("UserCounty")
										+ json.getString("UserAddress"));
								list.add(map);
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
						if (list.size() > 0) {
							queren_adress_null.setVisibility(View.GONE);
							mListView.setVisibility(View.VISIBLE);
						} else {
							queren_adress_null.setVisibility(View.VISIBLE);
							mListView.setVisibility(View.GONE);
						}
						adapter.notifyDataSetChanged();
					}
				});
	}

	class MyAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Object getItem(int position) {
			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = getLayoutInflater().inflate(
					R.layout.queren_adress_item, null);
			TextView name = (TextView) view
					.findViewById(R.id.queren_adress_item_name);
			TextView tel = (TextView) view
					.findViewById(R.id.queren_adress_item_tel);
			TextView moren = (TextView) view
					.findViewById(R.id.queren_adress_item_moren);
			TextView adress = (TextView) view
					.findViewById(R.id.queren_adress_item_adress);
			Map<String, String> map = list.get(position);
			name.setText(map.get("Name"));
			tel.setText(map.get("Telephone"));
			adress.setText(map.get("adress"));
			if ("1".equals(map.get("UserType"))) {
				moren.setVisibility(View.VISIBLE);
			} else {
				moren.setVisibility(View.GONE);
			}
			return view;
		}
	}
}
