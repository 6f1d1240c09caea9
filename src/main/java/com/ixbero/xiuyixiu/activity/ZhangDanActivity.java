/*
 * Shows the payment records for the verify_code passed in the launching Intent. onCreate posts
 * that code with FinalHttp. The success callback parses the reply's data array into maps of name,
 * pay_price and created, then attaches MyAdapter, which renders each map as a labelled row.
 */
package com.ixbero.xiuyixiu.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.ixbero.xiuyixiu.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ZhangDanActivity extends Activity {

	ImageView back_img;
	ListView zhangdan_list;
	List<HashMap<String, String>> list;
	MyAdapter adapter;
	private HashMap<String, String> map;
	private String verify_code;
	private String http_url = "http://server.example/index.php?s=/Home/Award/getSuperPayList";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_zhang_dan);
		// Read once per creation; getStringExtra returns null when the launching Intent has no
		// such extra.
		verify_code = getIntent().getStringExtra("verify_code");
		list = new ArrayList<HashMap<String,String>>();
		back_img = (ImageView) findViewById(R.id.back_img);
		zhangdan_list = (ListView) findViewById(R.id.zhangdan_list);
		back_img.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		FinalHttp fhHttp=new FinalHttp();
		AjaxParams params=new AjaxParams();
		params.put("verify_code", verify_code);
		fhHttp.post(http_url,params, new AjaxCallBack<Object>() {
			@Override
			public void onSuccess(Object t) {
				super.onSuccess(t);
				// The list and adapter are built in one pass; if any element lacks name, pay_price
				// or created, getString throws, the catch only logs, and no adapter is attached,
				// so the list stays empty. Example: a data array of 3 complete entries gives 3
				// rows.
				try {
					JSONObject obj=new JSONObject(t.toString());
					JSONArray data=obj.getJSONArray("data");
					for(int i=0;i<data.length();i++){
						JSONObject object=data.getJSONObject(i);
						// A new map for each element, so each row keeps its own values even though
						// the field is reused.
						map=new HashMap<String, String>();
						String pay_price=object.getString("pay_price");
						String created=object.getString("created");
						String name=object.getString("name");
						map.put("name", name);
						map.put("pay_price", pay_price);
						map.put("created", created);
						list.add(map);
					}
					
					adapter=new MyAdapter();
					adapter.notifyDataSetChanged();
					// Attaching the adapter makes the ListView call getCount and getView, so rows
					// appear only after parsing finishes.
					zhangdan_list.setAdapter(adapter);
					
				} catch (JSONException e) {
					e.printStackTrace();
				}
				
			}
		});
	}
	
	class MyAdapter extends BaseAdapter{

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A fresh row is inflated on each call, ignoring convertView, and each value is shown
			// after its label text.
			View view=getLayoutInflater().inflate(R.layout.zhangdan_item, null);
			TextView xfxm_name=(TextView) view.findViewById(R.id.xfxm_name);
			TextView xfje_money=(TextView) view.findViewById(R.id.xfje_money);
			TextView xfsj_time=(TextView) view.findViewById(R.id.xfsj_time);
			xfxm_name.setText("消费项目:"+list.get(position).get("name"));
			xfje_money.setText("消费金额:"+list.get(position).get("pay_price"));
			xfsj_time.setText("消费时间:"+list.get(position).get("created"));
			return view;
		}
	}
}
