/*
 * Category list: reads categoryFlag from the intent, defaulting to "1", fetches the left menu for
 * it and fills a ListView through an inner adapter. The list of id/title/image maps is shared by
 * the fetch, the adapter and the click handler. Tapping a row opens ShiyuanzhuanquActivity with
 * that row's id and title.
 */
package com.ixbero.xiuyixiu.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.ixbero.xiuyixiu.BaseActivity;
import com.ixbero.xiuyixiu.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.tsz.afinal.FinalBitmap;
import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 全部分类
 */
public class QuanbuActivity extends BaseActivity {

	private TextView back_img;
	private ListView quanbu_list;
	private List<Map<String, String>> list;
	private MyAdapter adapter;
	private FinalBitmap bitmap;
	/**
	 * Kept as a string; it goes straight into the request path.
	 */
	private String categoryFlag;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_quanbu);
		categoryFlag = getIntent().getStringExtra("categoryFlag");
		// A null or empty extra falls back to "1".
		if (TextUtils.isEmpty(categoryFlag)) {
			categoryFlag = "1";
		}
		bitmap = FinalBitmap.create(QuanbuActivity.this);
		bitmap.configLoadingImage(R.drawable.moren);
		// Loading shows moren; a failed load shows the launcher icon.
		bitmap.configLoadfailImage(R.drawable.ic_launcher);
		// Created before the adapter is set, since the ListView asks getCount, which reads this
		// list, as soon as it has an adapter.
		list = new ArrayList<Map<String, String>>();
		back_img = (TextView) findViewById(R.id.back_img);
		quanbu_list = (ListView) findViewById(R.id.quanbu_list);
		adapter = new MyAdapter();
		quanbu_list.setAdapter(adapter);
		back_img.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		quanbu_list.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent = new Intent(QuanbuActivity.this,
						ShiyuanzhuanquActivity.class);
				// The position equals the list index, because the adapter maps row i to
				// list.get(i).
				intent.putExtra("id", list.get(position).get("id"));
				intent.putExtra("title", list.get(position).get("title"));
				startActivity(intent);
			}
		});
		loadData();
	}

	private void loadData() {
		// The dialog is dismissed in both callbacks below.
		showDialog();
		FinalHttp fh = new FinalHttp();
		fh.get(MyUrl.MY_URL_STRING + "/Home/Menu/leftmenu/categoryFlag/"
				+ categoryFlag, new AjaxCallBack<Object>() {
			@Override
			public void onSuccess(Object t) {
				super.onSuccess(t);
				dismissDialog();
				try {
					JSONObject jsonObject = new JSONObject(t.toString());
					JSONArray data = jsonObject.getJSONArray("data");
					// Cleared before the refill so a repeated load replaces the entries instead of
					// appending.
					list.clear();
					for (int i = 0; i < data.length(); i++) {
						JSONObject object = data.getJSONObject(i);
						Map<String, String> map = new HashMap<String, String>();
						map.put("id", object.getString("id"));
						map.put("title", object.getString("title"));
						// The image is kept as the raw string; the adapter skips empty ones.
						map.put("image", object.getString("image"));
						list.add(map);
					}
					// Without this call the ListView would keep showing the old row count.
					adapter.notifyDataSetChanged();
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
				dismissDialog();
				Toast.makeText(QuanbuActivity.this, "请检查您的网络连接。",
						Toast.LENGTH_SHORT).show();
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
			// The row position doubles as the id.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// Inflates only when no recycled row is offered; the holder stored in the tag spares
			// repeated findViewById on reuse.
			if (convertView == null) {
				convertView = getLayoutInflater().inflate(
						R.layout.activity_quanbu_item, null);
				holder = new ViewHolder();
				holder.quanbu_item_img = (ImageView) convertView
						.findViewById(R.id.quanbu_item_img);
				holder.quanbu_item_title = (TextView) convertView
						.findViewById(R.id.quanbu_item_title);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			Map<String, String> map = list.get(position);
			holder.quanbu_item_title.setText(map.get("title"));
			// An empty or missing image string skips the load.
			if (!TextUtils.isEmpty(map.get("image"))) {
				bitmap.display(holder.quanbu_item_img, map.get("image"));
			}
			return convertView;
		}

		class ViewHolder {
			ImageView quanbu_item_img;
			TextView quanbu_item_title;
		}
	}
}
