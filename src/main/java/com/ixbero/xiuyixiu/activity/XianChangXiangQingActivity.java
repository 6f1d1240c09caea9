/*
 * Detail screen for one on-site activity: it shows the name and image passed by the list screen,
 * then, only when both psid and the app's uid are non-empty, posts them to the openGift endpoint.
 * The reply's "data" object gives now, end and msg. If end is later than now, a MyCountTimer
 * counts down the difference, formatted by gettext. Otherwise, and also when the timer finishes,
 * the msg is shown with the revealed label. The reply's "user_list" feeds MyListAdapter, where
 * tapping an avatar stores that user's UserID in the application object and opens
 * GeRenZhongXinActivity.
 */
package com.ixbero.xiuyixiu.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.ixbero.xiuyixiu.BaseActivity;
import com.ixbero.xiuyixiu.BaseAplication;
import com.ixbero.xiuyixiu.R;
import com.ixbero.xiuyixiu.tools.GetData;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.tsz.afinal.FinalBitmap;

import org.json.JSONArray;
import org.json.JSONObject;

public class XianChangXiangQingActivity extends BaseActivity {
	private ImageView back_img, img;
	private TextView name, img_logo, count_time, jiexiao;
	private ListView listview;
	private List<Map<String, String>> userList;
	private String psid = "";
	private String image;
	private String title;
	private FinalBitmap bitmap;
	private BaseAplication app;
	/**
	 * Parses the server's "now" and "end" strings; because both come from the reply, the countdown
	 * length does not depend on the device clock.
	 */
	private SimpleDateFormat format = new SimpleDateFormat(
			"yyyy-MM-dd HH:mm:ss");
	private String msgString;
	/**
	 * Kept so onDestroy can cancel it; otherwise ticks would keep updating the views after the
	 * activity closes.
	 */
	private MyCountTimer countTimer;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_xian_chang_xiang_qing);
		bitmap = FinalBitmap.create(XianChangXiangQingActivity.this);
		// Any image that fails to load shows the launcher icon instead.
		bitmap.configLoadfailImage(R.drawable.ic_launcher);
		psid = getIntent().getStringExtra("psid");
		image = getIntent().getStringExtra("image");
		title = getIntent().getStringExtra("name");
		back_img = (ImageView) findViewById(R.id.back_img);
		userList = new ArrayList<>();
		img = (ImageView) findViewById(R.id.img);
		img_logo = (TextView) findViewById(R.id.img_logo);
		name = (TextView) findViewById(R.id.name);
		count_time = (TextView) findViewById(R.id.count_time);
		jiexiao = (TextView) findViewById(R.id.jiexiao);
		listview = (ListView) findViewById(R.id.listview);
		// The header is filled from the intent extras at once, before any network reply.
		bitmap.display(img, image);
		name.setText(title);
		app = (BaseAplication) getApplication();
		if (!TextUtils.isEmpty(psid)) {
			// Without a uid no request is sent, so the list stays empty and the countdown area is
			// never filled.
			if (!TextUtils.isEmpty(app.getUid())) {
				Map<String, String> map = new HashMap<String, String>();
				map.put("psid", psid);
				map.put("uid", app.getUid());
				new GetData(map,
						"http://server.example/index.php?s=/Home/City/openGift") {

					@Override
					public void getResult(String result) {
						try {
							JSONObject object = new JSONObject(result);
							JSONObject jsonObject = object
									.getJSONObject("data");
							String nowString = jsonObject.getString("now");
							String endString = jsonObject.getString("end");
							msgString = jsonObject.getString("msg");

							// A ParseException here is caught by the catch below, and user_list is
							// then never read.
							long now = format.parse(nowString).getTime();
							long end = format.parse(endString).getTime();
							// Example: now "2000-01-01 10:00:00" and end "2000-01-01 10:05:00"
							// give a 300000 ms countdown ticking every 66 ms; equal times take the
							// else branch and show msg immediately.
							if (end > now) {
								countTimer = new MyCountTimer((end - now), 66);
								countTimer.start();
							} else {
								count_time.setText(msgString);
								jiexiao.setText("活动提示：");
								img_logo.setText("已揭晓");
							}

							// user_list sits at the top level of the reply, next to "data", not
							// inside it.
							JSONArray user_list = object
									.getJSONArray("user_list");
							for (int i = 0; i < user_list.length(); i++) {
								Map<String, String> map = new HashMap<String, String>();
								JSONObject jsonObject2 = user_list
										.getJSONObject(i);
								map.put("UserNickName",
										jsonObject2.getString("UserNickName"));
								map.put("UserImage",
										jsonObject2.getString("UserImage"));
								map.put("AddIpAddress",
										jsonObject2.getString("AddIpAddress"));
								map.put("AddIpArea",
										jsonObject2.getString("AddIpArea"));
								map.put("AddTime",
										jsonObject2.getString("AddTime"));
								map.put("UserID", jsonObject2.getString("UserID"));
								userList.add(map);
							}
							// The adapter is attached only after userList is filled, so getCount
							// sees the full list from the start.
							listview.setAdapter(new MyListAdapter());
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}.startTask();
			}
		}
		back_img.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (countTimer != null) countTimer.cancel();
	}

	/**
	 * Each tick switches the label to the countdown text, and onFinish replaces it with msgString.
	 */
	class MyCountTimer extends CountDownTimer {
		public MyCountTimer(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onFinish() {// 计时完毕时触发
			img_logo.setText("已揭晓");
			count_time.setText(msgString);
			jiexiao.setText("活动提示：");
		}

		@Override
		public void onTick(long millisUntilFinished) {// 计时过程显示
			jiexiao.setText("揭晓倒计时：");
			count_time.setText(gettext(millisUntilFinished));
		}
	}

	public String gettext(long time) {
		String text = null;
		// Above one hour the text shows days, hours and minutes: 90061000 ms gives day 1, hour
		// 3661000/3600000 = 1 and minute 61000/60000 = 1, so "1天1时1分".
		if (time > 1000 * 60 * 60) {
			long day = time / (1000 * 60 * 60 * 24);
			long hour = (time % (1000 * 60 * 60 * 24)) / (1000 * 60 * 60);
			long fen = (time % (1000 * 60 * 60)) / (1000 * 60);
			text = day + "天" + hour + "时" + fen + "分";
		} else {
			// Otherwise the text is mm:ss:hundredths: 125430 ms gives "02:05:43". Exactly 3600000
			// also lands here, as "60:00:00".
			long min = time / (1000 * 60);
			long sec = (time % (1000 * 60)) / 1000;
			long hundredths = (time % 1000) / 10;
			text = String.format("%02d", min) + ":"
					+ String.format("%02d", sec) + ":"
					+ String.format("%02d", hundredths);
		}
		return text;
	}

	class MyListAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return userList.size();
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
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			ViewHolder holder = null;
			if (convertView == null) {
				convertView = getLayoutInflater().inflate(
						R.layout.pingjia_item, null);
				holder = new ViewHolder();
				holder.winner_img = (ImageView) convertView
						.findViewById(R.id.winner_img);
				holder.name_tv = (TextView) convertView
						.findViewById(R.id.name_tv);
				holder.renci_tv = (TextView) convertView
						.findViewById(R.id.renci_tv);
				holder.ip_tv = (TextView) convertView.findViewById(R.id.ip_tv);
				holder.time_tv = (TextView) convertView
						.findViewById(R.id.time_tv);
				convertView.setTag(holder);
			} else
				holder = (ViewHolder) convertView.getTag();
			String urlString = userList.get(position).get("UserImage");
			bitmap.display(holder.winner_img, urlString);
			// The listener is set again on every call, so a recycled row always opens the user at
			// its current position.
			holder.winner_img.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// 获得用户id，跳转到个人中心
					Intent intent = new Intent(XianChangXiangQingActivity.this,
							GeRenZhongXinActivity.class);
					// The target user is handed over through the application object, not as an
					// intent extra.
					app.setThirdUid(userList.get(position).get("UserID"));
					startActivity(intent);
				}
			});

			holder.name_tv.setText(userList.get(position).get("UserNickName"));
			// This list has no use for the count field of the shared row layout.
			holder.renci_tv.setVisibility(View.GONE);
			// The address and area are joined with no separator between them.
			holder.ip_tv.setText("IP:"
					+ userList.get(position).get("AddIpAddress")
					+ userList.get(position).get("AddIpArea"));
			holder.time_tv.setText(userList.get(position).get("AddTime"));
			return convertView;
		}

		class ViewHolder {
			ImageView winner_img;
			TextView name_tv;
			TextView ip_tv;
			TextView time_tv;
			TextView renci_tv;
		}
	}
}
