/*
 * Lists the user's delivery addresses. On every resume it GETs the address list for the stored uid
 * and rebuilds the shared list of maps from the "addresslist" array. It then shows either the list
 * or the empty-state layout and notifies the inner adapter, which reads the same list. The add
 * button opens PayaddActivity, and returning from it resumes this screen, so the list is fetched
 * again.
 */
package com.ixbero.xiuyixiu.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.ixbero.xiuyixiu.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 收货地址
 */
public class ShouhuodizhiActivity extends Activity {

	private ImageView back_img;
	private TextView shouhuodizhi_add;
	protected ListView mListView;
	private LinearLayout shouhuodizhi_null;
	/**
	 * The response callback writes this list and MyAdapter reads it. Each map holds ID, UserType,
	 * Name, Telephone and the joined "adress".
	 */
	protected List<Map<String, String>> list;
	private MyAdapter adapter;
	private SharedPreferences preferences;
	/**
	 * The uid is appended straight to the path, so an empty uid gives a URL ending in "/uid/".
	 */
	private String ADDRESS_URL = "http://server.example/index.php?s=/Home/User/getAddressList/uid/";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_shouhuodizhi);
		preferences = getSharedPreferences("xiuyixiu", MODE_PRIVATE);
		list = new ArrayList<Map<String, String>>();

		back_img = (ImageView) findViewById(R.id.back_img);
		shouhuodizhi_add = (TextView) findViewById(R.id.shouhuodizhi_add);
		shouhuodizhi_null = (LinearLayout) findViewById(R.id.shouhuodizhi_null);
		mListView = (ListView) findViewById(R.id.shouhuodizhi_list);
		adapter = new MyAdapter();
		mListView.setAdapter(adapter);

		back_img.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		shouhuodizhi_add.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(ShouhuodizhiActivity.this,
						PayaddActivity.class);
				startActivity(intent);
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Fetching here rather than in onCreate reloads the list after PayaddActivity returns, so
		// a newly added address shows up.
		FinalHttp fh = new FinalHttp();
		fh.get(ADDRESS_URL + preferences.getString("uid", ""),
				new AjaxCallBack<Object>() {
					@Override
					public void onSuccess(Object t) {
						super.onSuccess(t);
						// The list is cleared before parsing so that repeated resumes replace
						// entries instead of appending them. If parsing fails partway, the entries
						// read before the failing one stay shown.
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
								// The four parts are joined with no separator, so "A", "B", "C"
								// and "D" become "ABCD". If any part is missing, a JSONException
								// ends the loop.
								map.put("adress", json.getString("UserProvince")
										+ json.getString("UserCity")
										+ json.getString("UserCounty")
										+ json.getString("UserAddress"));
								list.add(map);
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
						// An empty array, or a response that fails before any entry is read, shows
						// the empty-state layout.
						if (list.size() > 0) {
							shouhuodizhi_null.setVisibility(View.GONE);
							mListView.setVisibility(View.VISIBLE);
						} else {
							shouhuodizhi_null.setVisibility(View.VISIBLE);
							mListView.setVisibility(View.GONE);
						}
						adapter.notifyDataSetChanged();
					}
				});
	}

	/**
	 * Reads the activity's list directly, so it must be notified after every change. A fresh row
	 * view is inflated for each position.
	 */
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
					R.layout.shouhuodizhi_item, null);
			TextView name = (TextView) view
					.findViewById(R.id.shouhuodizhi_item_name);
			TextView tel = (TextView) view
					.findViewById(R.id.shouhuodizhi_item_tel);
			TextView moren = (TextView) view
					.findViewById(R.id.shouhuodizhi_item_moren);
			TextView adress = (TextView) view
					.findViewById(R.id.shouhuodizhi_item_adress);
			Map<String, String> map = list.get(position);
			name.setText(map.get("Name"));
			tel.setText(map.get("Telephone"));
			adress.setText(map.get("adress"));
			// Only the exact string "1" shows the default tag; any other value hides it.
			if ("1".equals(map.get("UserType"))) {
				moren.setVisibility(View.VISIBLE);
			} else {
				moren.setVisibility(View.GONE);
			}
			return view;
		}
	}
}
