/*
 * Shows the on-site activities for the "pid" passed in the launching intent: loadData posts that
 * pid through GetData, parses the reply into mList plus a single banner page, and the grid adapter
 * renders each entry with a status prefix. The same load runs in onCreate, on every onResume and
 * on each tap of an entry that has not started. Tapping an entry whose status is 1 or 2 opens
 * XianChangXiangQingActivity with its id, name and image; any other status reloads the list and
 * shows a "not started yet" toast.
 */
package com.ixbero.xiuyixiu.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ixbero.xiuyixiu.BaseActivity;
import com.ixbero.xiuyixiu.R;
import com.ixbero.xiuyixiu.tools.GetData;
import com.ixbero.xiuyixiu.view.MyGridView;
import com.ixbero.xiuyixiu.view.MyScrollView;
import com.ixbero.xiuyixiu.view.MyViewPager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.tsz.afinal.FinalBitmap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class XianChangActivity extends BaseActivity {
	private MyScrollView myscrollview;
	private MyGridView xtc_xczq_gridview;
	private FinalBitmap bitmap;
	private ImageView back_img;
	private MyViewPager adv_pager;
	private Adapter adapter;
	private LinearLayout ll;
	/**
	 * Pages for adv_pager; loadData clears it and adds exactly one banner ImageView per successful
	 * load.
	 */
	private List<ImageView> mImageViews;
	/**
	 * One map per element of the reply's "data" array, all values stored as strings; read by the
	 * grid adapter and the item click handler, rebuilt by loadData.
	 */
	private List<Map<String, String>> mList;
	private String pidString;
	/**
	 * Latest "party" object from the reply; only its "baner_image" value is used.
	 */
	private JSONObject party;

	@Override
	protected void onResume() {
		super.onResume();
		// The pid extra may be absent, in which case nothing is ever loaded and the grid stays
		// empty.
		if (!TextUtils.isEmpty(pidString)) {
			loadData(pidString);
			adapter.notifyDataSetChanged();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_xian_chang);
		pidString = getIntent().getStringExtra("pid");
		mImageViews = new ArrayList<>();
		mList = new ArrayList<Map<String, String>>();
		bitmap = FinalBitmap.create(this);
		back_img = (ImageView) findViewById(R.id.back_img);
		adv_pager = (MyViewPager) findViewById(R.id.adv_pager);
		xtc_xczq_gridview = (MyGridView) findViewById(R.id.xtc_xczq_gridview);
		myscrollview = (MyScrollView) findViewById(R.id.myscrollview);
		ll = (LinearLayout) findViewById(R.id.ll);
		// Must exist before the first loadData, because the result callback calls
		// adapter.notifyDataSetChanged.
		adapter = new Adapter();
		xtc_xczq_gridview.setAdapter(adapter);

		if (!TextUtils.isEmpty(pidString)) {
			loadData(pidString);
		}
		// 销毁当前页面
		back_img.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		xtc_xczq_gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1,
					int position, long arg3) {
				// 活动已开始或已结束时跳转到详情界面
				int status = Integer.parseInt(mList.get(position).get("status"));

				if (status == 1 || status == 2) {
					Intent it = new Intent(XianChangActivity.this,
							XianChangXiangQingActivity.class);
					// The id is sent under the key "psid", the name the detail screen reads; name
					// and image let it draw its header before its own request returns.
					it.putExtra("psid", mList.get(position).get("id"));
					it.putExtra("name", mList.get(position).get("name"));
					it.putExtra("image", mList.get(position).get("image"));
					startActivity(it);
				} else {
					// Reloading here lets an entry that has since started show its new label on
					// the next render.
					if (!TextUtils.isEmpty(pidString)) {
						loadData(pidString);
						adapter.notifyDataSetChanged();
					}
					Toast.makeText(XianChangActivity.this, "活动还未开始，请耐心等待。",
							Toast.LENGTH_SHORT).show();
				}
			}
		});
	}

	/**
	 * 取得现场专区数据
	 * */
	public void loadData(String pid) {
		Map<String, String> map = new HashMap<String, String>();
		map.put("pid", pid);
		new GetData(map,
				"http://server.example/index.php?s=/Home/City/getPartys") {

			@Override
			public void getResult(String result) {
				try {
					System.out.println(result);
					JSONObject jsonObject = new JSONObject(result);
					int status = jsonObject.getInt("status");
					// A status of 0 leaves mList, the banner and the grid as they were; any other
					// value replaces them completely.
					if (status != 0) {
						// Clearing first keeps repeated loads (onResume, taps) from duplicating
						// entries or banner pages.
						mList.clear();
						mImageViews.clear();
						party = jsonObject.getJSONObject("party");
						// 现场活动数据
						JSONArray data = jsonObject.getJSONArray("data");
						ImageView img = new ImageView(XianChangActivity.this);
						img.setScaleType(ImageView.ScaleType.FIT_XY);
						bitmap.display(img, party.getString("baner_image"));
						mImageViews.add(img);
						adv_pager.setFocusable(true);
						adv_pager.setFocusableInTouchMode(true);
						adv_pager.requestFocus();
						// A new MyAdapter is set on each load so the pager picks up the freshly
						// built banner list.
						adv_pager.setAdapter(new MyAdapter());
						// A missing key in an element throws JSONException, which skips
						// notifyDataSetChanged below and leaves the entries added so far in mList.
						for (int i = 0; i < data.length(); i++) {
							Map<String, String> map = new HashMap<String, String>();
							JSONObject object = data.getJSONObject(i);
							map.put("id", object.getString("id"));
							map.put("name", object.getString("name"));
							map.put("image", object.getString("image"));
							map.put("open", object.getString("open"));
							map.put("close", object.getString("close"));
							map.put("status", object.getString("status"));
							map.put("during", object.getString("during"));
							map.put("during_str", object.getString("during_str"));
							mList.add(map);
						}
						adapter.notifyDataSetChanged();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}.startTask();
	}

	/**
	 * The ImageView itself serves as the page key, which is why isViewFromObject compares by
	 * identity.
	 */
	class MyAdapter extends PagerAdapter {
		@Override
		public int getCount() {
			return mImageViews.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			container.addView(mImageViews.get(position));
			return mImageViews.get(position);
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView(mImageViews.get(position));
		}

	}

	/**
	 * 适配器
	 * */
	class Adapter extends BaseAdapter {

		@Override
		public int getCount() {
			// The grid shows one cell per map in mList.
			return mList.size();
		}

		@Override
		public Object getItem(int position) {
			// Returns the position, not the map; callers read mList directly.
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			MyHolder holder = null;
			// Row views are recycled; the holder cached in the tag avoids repeated findViewById
			// calls.
			if (convertView == null) {
				holder = new MyHolder();
				convertView = getLayoutInflater().inflate(
						R.layout.xczq_grid_item, null);
				holder.img = (ImageView) convertView.findViewById(R.id.img);
				holder.title = (TextView) convertView.findViewById(R.id.title);
				holder.time = (TextView) convertView.findViewById(R.id.time);
				convertView.setTag(holder);
			} else
				holder = (MyHolder) convertView.getTag();
			bitmap.display(holder.img, mList.get(position).get("image"));
			// Status "1" gets the "click to start" prefix, "2" the "ended" prefix, and any other
			// value the "preparing" prefix.
			if (mList.get(position).get("status").equals("1")) {
				// 开始
				holder.title.setText("(点击开始)" + mList.get(position).get("name"));
			} else if (mList.get(position).get("status").equals("2")) {
				// 结束
				holder.title.setText("(活动结束)" + mList.get(position).get("name"));
			} else {
				// 准备中
				holder.title.setText("(准备中)" + mList.get(position).get("name"));
			}
			// Shows the server-formatted during_str.
			String time = "进行时间:" + mList.get(position).get("during_str");
			holder.time.setText(time);
			return convertView;
		}

		class MyHolder {
			ImageView img;
			TextView title;
			TextView time;
		}
	}
}
