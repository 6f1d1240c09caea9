/*
 * A quiz dialog that awards a shrinking reward. init parses three JSON strings from the map: the
 * reward ("brouns"), the question ("field") and the answers ("option"). It shows the first
 * question and lists the answers. A 13-second countdown shows the time left and lowers mMoney
 * during its last 10 seconds, until the user taps an answer. That first tap freezes the amount,
 * calls GetResult and posts the choice to the server. The reply marks the correct answer and calls
 * ShowDialogs. The list handler, the timer and the reply callback share isclick, isresult and
 * mMoney.
 */
package com.ixbero.xiuyixiu.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.CountDownTimer;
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

import com.ixbero.xiuyixiu.BaseAplication;
import com.ixbero.xiuyixiu.R;
import com.ixbero.xiuyixiu.tools.GetData;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/*
 * 答题拆红包对话框(自定义对话框)
 */
public abstract class OptionDialog extends Dialog{
	
	/**
	 * Each entry holds id, label_value, option_value and tag. A tag of "1" shows the check mark
	 * and "0" hides it.
	 */
	private List<Map<String, String>> mlList = new ArrayList<Map<String,String>>();
	private TextView times,money;
	/**
	 * Set by the first tap. It blocks further answers, and it stops onTick from updating the
	 * display and lowering mMoney.
	 */
	private boolean isclick = false;
	/**
	 * Set once a server reply has parsed, which stops onFinish from dismissing the dialog.
	 */
	private boolean isresult = false;
	/**
	 * Starts at the reward's price and falls on every tick in the last 10 seconds until a tap.
	 */
	private double mMoney = 0.00;
	private String urlString = "http://backend.example/index.php?s=/home/redpacket/getRedPacket";
	private BaseAplication app;
	
	public OptionDialog(Context context,Map<String, String> map,String rid) {
		super(context,R.style.draw_dialog);
		setContentView(R.layout.question);
		setCancelable(false);
		setCanceledOnTouchOutside(false);
		// The context must be an Activity whose Application is a BaseAplication, or the casts
		// throw ClassCastException.
		app = (BaseAplication) ((Activity)context).getApplication();
		init(context, map, rid);
	}
	
	// 未登录时领取红包使用的构造方法
	public OptionDialog(Context context,Map<String, String> map,String rid,String tag) {
		super(context,R.style.draw_dialog);
		setContentView(R.layout.question);
		setCancelable(false);
		setCanceledOnTouchOutside(false);
		app = (BaseAplication) ((Activity)context).getApplication();
		// Differs from the first constructor only in this endpoint, which is used for users who
		// are not logged in.
		urlString = "http://backend.example/index.php?s=/home/redpacket/NotLoggedInGetRedPacket";
		init(context, map, rid);
	}
	
	/**
	 * If any JSON step fails, the exception is printed and setup stops there. The countdown below
	 * still starts, because it sits outside the try.
	 */
	public void init(final Context context,Map<String, String> map,final String rid){
		try {
			final JSONObject brounsObject = new JSONObject(map.get("brouns"));
			mMoney = Double.parseDouble(brounsObject.getString("price"));
			final JSONArray fieldArray = new JSONArray(map.get("field"));
			JSONArray optionArray = new JSONArray(map.get("option"));
			for (int i = 0; i < optionArray.length(); i++) {
				Map<String, String> hashMap = new HashMap<String, String>();
				JSONObject o = optionArray.getJSONObject(i);
				hashMap.put("id", o.getString("id"));
				hashMap.put("label_value", o.getString("label_value"));
				hashMap.put("option_value", o.getString("option_value"));
				hashMap.put("tag", "0");
				mlList.add(hashMap);
			}
			times = (TextView) findViewById(R.id.times);
			money = (TextView) findViewById(R.id.money);
			
			TextView question = (TextView) findViewById(R.id.question);
			// Only the first entry of the field array is shown and sent.
			question.setText(fieldArray.getJSONObject(0).getString("name"));
			ListView option = (ListView) findViewById(R.id.option);
			final OptionAdapter mAdapter = new OptionAdapter();
			option.setAdapter(mAdapter);
			option.setOnItemClickListener(new OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					if (!isclick) {						
						isclick = true;
						try {
							// The hook and the request both get the amount as it stands at the
							// moment of the tap, rounded to two decimals. isclick also stops the
							// timer lowering it from then on.
							GetResult(brounsObject.getString("id"), fieldArray.getJSONObject(0).getString("id"),mlList.get(position).get("id"),String.format("%.2f", mMoney));
							Map<String, String> map = new HashMap<String, String>();
							map.put("uid", app.getUid());
							map.put("bid", brounsObject.getString("id"));
							map.put("fid", fieldArray.getJSONObject(0).getString("id"));
							map.put("pid", mlList.get(position).get("id"));
							map.put("p", String.format("%.2f", mMoney));
							map.put("rid", rid);
							new GetData(map, urlString) {
								
								@Override
								public void getResult(String result) {
									try {
										JSONObject jo = new JSONObject(result);
										int status = jo.getInt("status");
										// "true" holds the id of the correct answer. Every answer
										// with that id gets tag "1", so the adapter shows its
										// check mark.
										int trueid = jo.getInt("true");
										isresult = true;
										for (int i = 0; i < mlList.size(); i++) {
											if (mlList.get(i).get("id").equals(String.valueOf(trueid))) {
												mlList.get(i).put("tag", "1");
											} 
										}
										mAdapter.notifyDataSetChanged();
										long l = System.currentTimeMillis();
										// status 1 shows the amount won. Any other status shows a
										// different message with the weizhongjiang drawable.
										if (status == 1) {
											ShowDialogs("恭喜您获得"+String.format("%.2f",
													mMoney)+"\u54bb\u5e01！", 0);
											// Only when there is no uid does it store the record
											// id, today's date as yyyy-MM-dd and the tag "1" in
											// the preferences file "xyx_hb". Each value is
											// committed separately.
											if (TextUtils.isEmpty(app.getUid())) {												
												SharedPreferences sp = context.getSharedPreferences("xyx_hb", Context.MODE_PRIVATE);
												SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
												sp.edit().putInt("bid", jo.getInt("redpacket_record_id")).commit();
												sp.edit().putString("time", sdf.format(l)).commit();
												sp.edit().putString("tag", "1").commit();
												System.out.println("");
											}
											
										}else {
											ShowDialogs("恭喜您中奖啦！", R.drawable.weizhongjiang);
										}
									} catch (JSONException e) {
										e.printStackTrace();
									}
									
								}
							}.startTask();
						} catch (JSONException e) {
							e.printStackTrace();
						}
															
					}else {
						Toast.makeText(context, "您已经选择了一个答案", Toast.LENGTH_SHORT).show();
					}
				}
			});
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// Runs 13000 ms and ticks every 33 ms. The time and amount appear only once less than
		// 10000 ms remain.
		MyCountTimer mc = new MyCountTimer(13000, 33, times, money);
		mc.start();
		
	}
	
	public abstract void GetResult(String bid,String fid,String pid,String price);
	public abstract void ShowDialogs(String Content,int id);
	
	
	class OptionAdapter extends BaseAdapter{

		@Override
		public int getCount() {
			return mlList.size();
		}

		@Override
		public Object getItem(int position) {
			// Returns the position, not the option's map.
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			MyHolder myHolder;
			if (convertView == null) {
				myHolder = new MyHolder();
				convertView = getLayoutInflater().inflate(R.layout.option_item, null);
				myHolder.gou = (ImageView) convertView.findViewById(R.id.gou);
				myHolder.option_name = (TextView) convertView.findViewById(R.id.option_name);
				myHolder.option_value = (TextView) convertView.findViewById(R.id.option_value);
				convertView.setTag(myHolder);
			}else {
				myHolder = (MyHolder) convertView.getTag();
			}
			Map<String, String> map = mlList.get(position);
			myHolder.option_name.setText(map.get("label_value"));
			myHolder.option_value.setText(map.get("option_value"));
			// INVISIBLE hides the check mark but keeps its space, so rows stay aligned.
			if (map.get("tag").equals("0")) {
				myHolder.gou.setVisibility(View.INVISIBLE);
			}else {
				myHolder.gou.setVisibility(View.VISIBLE);
			}
			return convertView;
		}
		class MyHolder{
			TextView option_name,option_value;
			ImageView gou;
		}
		
	}
	
	// 倒计时：最后10秒内显示剩余时间并逐步减少金额
	class MyCountTimer extends CountDownTimer{
		
		TextView timesView,moneyView;
		
		public MyCountTimer(long millisInFuture, long countDownInterval,TextView timesView,TextView moneyView) {
			super(millisInFuture, countDownInterval);
			this.timesView = timesView;
			this.moneyView = moneyView;
		}

		@Override
		public void onFinish() {
			// Dismisses only when no reply has arrived. This includes the case where an answer was
			// tapped but the server never replied.
			if (!isresult) {
				dismiss();
			}
		}

		@Override
		public void onTick(long millisUntilFinished) {
			if (!isclick) {
				if (millisUntilFinished < 10000) {					
					long seconds = millisUntilFinished / 1000;
					// Hundredths of a second. For example, 9876 ms left gives seconds 9 and
					// (876)/10 = 87, shown as "09:87".
					long millis = ( millisUntilFinished % 1000 )/10;					
					// Each tick multiplies the amount by 0.9967. About 303 ticks fit in 10
					// seconds, so an untouched 1.00 falls to roughly 0.37, and tick timing can
					// shift this slightly.
					mMoney = mMoney-mMoney*33/10000;							
					timesView.setText(String.format("%02d",seconds)+":"+String.format("%02d", millis)+"");
					moneyView.setText(String.format("%.2f", mMoney));					
				}
			}
		}
		
	}
	
}
