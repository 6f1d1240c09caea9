/*
 * Shows the delivery progress of one prize win and lets the winner confirm the address, confirm
 * receipt and go on to share. onCreate reads the intent extras and builds two request URLs, then
 * starts independent asynchronous GETs. The address-list request is chained to an address-detail
 * request, and separate requests fetch the winner info and a page of win records. Their callbacks
 * fill the views and set the shared fields addid, aid, uid and PsStatus, which the click handlers
 * later send to the server or pass to other activities. Until the matching response arrives those
 * fields are null. onRestart repeats the winner-info and win-list requests so the screen reflects
 * changes made on other screens.
 */
package com.ixbero.xiuyixiu.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ixbero.xiuyixiu.R;
import com.ixbero.xiuyixiu.tools.GetData;

import java.util.HashMap;
import java.util.Map;

import net.tsz.afinal.FinalBitmap;
import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

// 物流信息界面
public class WuLiuActivity extends Activity {

	ImageView back; // 返回按钮
	private String url; // 中奖活动url
	private String url2; // 获取活动信息的url
	/**
	 * onCreate appends the userid, then "/startPage/", then the start page to this prefix to form
	 * url.
	 */
	private String ZHONGJIANG_URL = "http://backend.example/index.php?s=/Home/Award/index/userid/";// 中奖活动往这儿加userid和startPage
	/**
	 * onCreate appends winid to form url2.
	 */
	private String XINXI_URL = "http://backend.example/index.php?s=/Home/Award/getWinnerInfo/winid/";// 获取活动信息的url
	TextView hdsp; // 活动商品
	TextView qrdz; // 确认地址
	TextView xzdz; // 修改地址
	TextView addz; // 地址
	/**
	 * A new instance is created in every win-list callback; it is not kept between responses.
	 */
	FinalBitmap finalBitmap = null;

	TextView fxsd; // 分享晒单
	TextView qrsh_tv; // 确认收货
	TextView hdsp_time; // 抽奖时间

	TextView qrshdz; // 确认收货地址
	TextView qrshdz_time; // 确认收货时间
	TextView sppf; // 商品评分
	TextView qrsh; // 确认收货
	TextView qrsh_time;// 确认收货时间
	TextView yqs; // 邀请晒
	TextView yqs_time; // 邀请晒时间
	TextView hm; // 活动名称
	TextView ydhm;
	TextView wlgs;// 快递信息

	TextView rm, rm_tel, rm_dz; // 中奖人

	TextView sp_name, sp_qh; // 商品信息

	TextView zu_rc, xyhm, bq_rc, jx_time; // 中间商品信息
	ImageView img_jp; // 商品图片
	RadioGroup rbg; // 底部流程
	RadioButton rb_1, rb_2, rb_3, rb_4, rb_5;
	/**
	 * Taken from the "id" extra and used both for url2 and as the winid parameter of every update
	 * request.
	 */
	String winid; // 跳转需要用
	/**
	 * aid and uid are filled only by the winner-info callback in onCreate and are forwarded to the
	 * share screen.
	 */
	String aid;
	String uid;
	RelativeLayout sh_layout, sh_layoutgoing; // 审核中布局
	String qs; // 期数
	LinearLayout shdz;
	/**
	 * A 1-based position as a string, used to pick one element from the win-list "data" array.
	 */
	String indexOnPage; // 获取是哪个数据
	/**
	 * Status code from the win list; "0" to "4" select the display stage, and the current value is
	 * posted back by both confirm buttons.
	 */
	String PsStatus; // 物流状态
	/**
	 * Id of the address whose UserType is "1"; it stays null until the address-list response has
	 * been parsed.
	 */
	String addid;// 收货地址id

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_wu_liu);
		back = (ImageView) findViewById(R.id.back_img);
		rbg = (RadioGroup) findViewById(R.id.rg);
		rb_1 = (RadioButton) findViewById(R.id.rb_1);
		rb_2 = (RadioButton) findViewById(R.id.rb_2);
		rb_3 = (RadioButton) findViewById(R.id.rb_3);
		rb_4 = (RadioButton) findViewById(R.id.rb_4);
		rb_5 = (RadioButton) findViewById(R.id.rb_5);
		// The five buttons only act as a progress indicator: they are disabled so taps cannot
		// change them, and only setChecked in the win-list callback moves the mark.
		rb_1.setEnabled(false);
		rb_2.setEnabled(false);
		rb_3.setEnabled(false);
		rb_4.setEnabled(false);
		rb_5.setEnabled(false);
		hdsp = (TextView) findViewById(R.id.hdsp); // 活动商品
		qrdz = (TextView) findViewById(R.id.qrdz); // 确认地址
		xzdz = (TextView) findViewById(R.id.xzdz); // 修改地址
		addz = (TextView) findViewById(R.id.addz); // 地址
		fxsd = (TextView) findViewById(R.id.fxsd);// 分享晒单
		qrsh_tv = (TextView) findViewById(R.id.qrsh_tv); // 确认收货按钮
		hdsp_time = (TextView) findViewById(R.id.hdsp_time); // 活动商品时间
		qrshdz = (TextView) findViewById(R.id.qrshdz); // 确认收货地址
		qrshdz_time = (TextView) findViewById(R.id.qrshdz_time); // 确认收货时间
		sppf = (TextView) findViewById(R.id.sppf); // 商品评分
		qrsh = (TextView) findViewById(R.id.qrsh); // 确认收货
		qrsh_time = (TextView) findViewById(R.id.qrsh_time); // 确认收货时间
		yqs = (TextView) findViewById(R.id.yqs); // 邀请晒
		yqs_time = (TextView) findViewById(R.id.yqs_time); // 邀请晒
		hm = (TextView) findViewById(R.id.hm); // 活动名称
		ydhm = (TextView) findViewById(R.id.ydhm);
		wlgs = (TextView) findViewById(R.id.wlgs);
		rm = (TextView) findViewById(R.id.rm); // 中奖人
		rm_tel = (TextView) findViewById(R.id.rm_tel); // 中奖人电话
		rm_dz = (TextView) findViewById(R.id.rm_dz); // 中奖人地址
		sp_name = (TextView) findViewById(R.id.sp_name); // 商品名称
		sp_qh = (TextView) findViewById(R.id.sp_qh); // 商品期号

		zu_rc = (TextView) findViewById(R.id.zu_rc); // 组团人次
		xyhm = (TextView) findViewById(R.id.xyhm); // 幸运号码
		bq_rc = (TextView) findViewById(R.id.bq_rc); // 本期人次
		jx_time = (TextView) findViewById(R.id.jx_time); // 揭晓时间
		shdz = (LinearLayout) findViewById(R.id.shdz);
		sh_layoutgoing = (RelativeLayout) findViewById(R.id.sh_layoutgoing);
		sh_layout = (RelativeLayout) findViewById(R.id.sh_layout);
		img_jp = (ImageView) findViewById(R.id.img_jp);
		// Every extra is read as a String; indexOnPage is parsed to an int only inside the
		// win-list callback.
		String startPage = getIntent().getStringExtra("startPage"); // 获得开始的页数
		String userid = getIntent().getStringExtra("userid"); // 获取userid
		winid = getIntent().getStringExtra("id"); // 获取winid来加载url
		indexOnPage = getIntent().getStringExtra("arg2"); // 获取是哪个数据
		qs = getIntent().getStringExtra("qs"); // 获取期数
		// For example, userid "7" and startPage "2" give the prefix followed by "7/startPage/2".
		url = ZHONGJIANG_URL + userid + "/startPage/" + startPage;
		url2 = XINXI_URL + winid;
		// The issue number comes from the intent, so it shows at once, while the other fields wait
		// for their responses.
		sp_qh.setText(qs);
		// 获取地址列表
		FinalHttp finalHttp = new FinalHttp();
		// The address detail needs addid, so its request is only started from inside this success
		// callback.
		finalHttp.get(
				"http://backend.example/index.php?s=/Home/User/getAddressList/uid/"
						+ userid, new AjaxCallBack<Object>() {
					@Override
					public void onSuccess(Object t) {
						super.onSuccess(t);
						try {
							JSONObject jsonObject = new JSONObject(t.toString());
							JSONArray addresslist = jsonObject
									.getJSONArray("addresslist");
							// Every entry is checked and not just the first match, so if several
							// entries have UserType "1" the last one sets addid.
							for (int i = 0; i < addresslist.length(); i++) {
								JSONObject json = addresslist.getJSONObject(i);
								if (json.getString("UserType").equals("1")) { // 获取默认地址
									addid = json.getString("ID");
								}
							}
							// 获取收货地址
							FinalHttp fhf = new FinalHttp();
							fhf.get("http://backend.example/index.php?s=/Home/User/getAddressByID/addid/"
									+ addid, new AjaxCallBack<Object>() {
								@Override
								public void onSuccess(Object t) {
									super.onSuccess(t);
									try {
										JSONObject jsonObject = new JSONObject(t.toString());
										JSONObject user_address = jsonObject
												.getJSONObject("user_address");
										String UserProvince = user_address.getString("UserProvince");
										String UserCity = user_address.getString("UserCity");
										String UserCounty = user_address.getString("UserCounty");
										String UserAddress = user_address.getString("UserAddress");
										// A joined address of 14 characters is shown as its first
										// 10 characters plus "...", and one of exactly 10
										// characters is shown unchanged.
										String addString = UserProvince + UserCity + UserCounty
												+ UserAddress;
										// 地址过长时只显示前10个字
										addz.setText(addString.length() > 10 ? addString.substring(0, 10) + "..." : addString);
									} catch (JSONException e) {
										e.printStackTrace();
									}

								}
							});
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				});
		// 请求物流信息
		FinalHttp fih = new FinalHttp();
		// Fills the courier, tracking number and recipient views; of the two winner-info requests,
		// only this one also stores aid and uid.
		fih.get(url2, new AjaxCallBack<Object>() {

			@Override
			public void onSuccess(Object t) {
				super.onSuccess(t);
				try {
					JSONObject jsonObject = new JSONObject(t.toString());
					JSONObject data = jsonObject.getJSONObject("data");
					String ProductName = data.getString("ProductName");
					String ProductBriefName = data
							.getString("ProductBriefName");
					String UserProvince = data.getString("UserProvince");
					String UserCity = data.getString("UserCity");
					String UserCounty = data.getString("UserCounty");
					String UserAddress = data.getString("UserAddress");
					String Name = data.getString("Name");
					String Telephone = data.getString("Telephone");
					String wlgss = data.getString("ps_company");
					String ydhms = data.getString("ps_number");
					wlgs.setText(wlgss);
					ydhm.setText(ydhms);
					// 保存aid以后用
					aid = data.getString("AID");
					uid = data.getString("UserID");
					hm.setText(ProductBriefName);
					rm.setText(Name);
					rm_tel.setText(Telephone);
					rm_dz.setText(UserProvince + UserCity + UserCounty
							+ UserAddress);
					sp_name.setText(ProductName);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});

		// 请求网络数据

		FinalHttp fh = new FinalHttp();
		fh.get(url, new AjaxCallBack<Object>() {
			@Override
			public void onSuccess(Object t) {
				super.onSuccess(t);

				try {
					JSONObject jsonObject = new JSONObject(t.toString());
					JSONArray jsonArray = jsonObject.getJSONArray("data");
					// With indexOnPage "1" this reads index 0; an index past the array end makes
					// JSONArray.get throw JSONException, which the catch below swallows.
					JSONObject jsObject = (JSONObject) jsonArray
							.get(Integer.parseInt(indexOnPage) - 1);
					zu_rc.setText(jsObject.getString("maxPeople"));
					xyhm.setText(jsObject.getString("luck_num"));
					jx_time.setText(jsObject.getString("date"));
					bq_rc.setText(jsObject.getString("join"));
					// Stored in the field so that the edit-address and confirm buttons send the
					// status last seen.
					PsStatus = jsObject.getString("PsStatus");
					// 先判断PsStatus来确定当前状态
					if (PsStatus.equals("0")) { // 提交审核
						hdsp.setTextColor(Color.rgb(10, 90, 14));
						shdz.setVisibility(View.GONE); // 隐藏快递信息
						sh_layout.setVisibility(View.VISIBLE); // 审核图标，文字
						sh_layoutgoing.setVisibility(View.GONE); // 底部审核按钮

					} else if (PsStatus.equals("1")) { // 2确认收货地址
						shdz.setVisibility(View.VISIBLE);
						sh_layout.setVisibility(View.GONE); // 审核图标，文字
						sh_layoutgoing.setVisibility(View.VISIBLE); // 底部审核按钮
						qrshdz.setText("等待商家发货");
						hdsp.setTextColor(Color.BLACK);
						qrshdz.setTextColor(Color.rgb(10, 90, 14));
						// The checked button follows the status: "1" checks rb_2, "2" rb_3, "3"
						// rb_4 and "4" rb_5.
						rb_2.setChecked(true);
					} else if (PsStatus.equals("2")) { // 3确认收货时间
						shdz.setVisibility(View.VISIBLE);
						sh_layout.setVisibility(View.GONE); // 审核图标，文字
						sh_layoutgoing.setVisibility(View.VISIBLE); // 底部审核按钮
						qrshdz.setTextColor(Color.rgb(10, 90, 14));
						qrsh_time.setVisibility(View.GONE); // 确认收货时间
						qrsh_tv.setVisibility(View.VISIBLE); // 确认收货按钮
						rb_3.setChecked(true);
					} else if (PsStatus.equals("3")) { // 4商品晒单
						shdz.setVisibility(View.VISIBLE);
						sh_layout.setVisibility(View.GONE); // 审核图标，文字
						qrshdz.setTextColor(Color.BLACK);
						sppf.setTextColor(Color.rgb(10, 90, 14));
						sh_layoutgoing.setVisibility(View.VISIBLE); // 底部审核按钮
						rb_4.setChecked(true);
					} else if (PsStatus.equals("4")) { // 5邀请好友晒
						shdz.setVisibility(View.VISIBLE);
						sh_layout.setVisibility(View.GONE); // 审核图标，文字
						sh_layoutgoing.setVisibility(View.VISIBLE); // 底部审核按钮
						yqs.setTextColor(Color.rgb(10, 90, 14));
						fxsd.setVisibility(View.VISIBLE);
						rb_5.setChecked(true);
					}

					// The image loads after the stage setup, so any missing field read above skips
					// it through the JSONException catch.
					String imgurl = jsObject.getString("imageurl");
					finalBitmap = FinalBitmap
							.create(getApplicationContext());// 初始化FinalBitmap模块
					finalBitmap.display(img_jp, imgurl);// 显示网络图片
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
		// 重新选择地址
		xzdz.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// The current PsStatus is sent along with winid; it is null if the win list has
				// not yet arrived.
				Intent intent = new Intent(WuLiuActivity.this,
						QueRenAdressActivity.class);
				// 传过去winid来更新数据
				intent.putExtra("winid", winid);
				intent.putExtra("psstatus", PsStatus);
				startActivity(intent);
			}
		});
		// 返回键
		back.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				WuLiuActivity.this.finish();
			}
		});
		// 确认地址键
		qrdz.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// GetData is given the parameter map and the update endpoint; startTask runs the
				// request and passes the response body to getResult.
				Map<String, String> map1 = new HashMap<String, String>();
				map1.put("winid", winid);// winid
				map1.put("psstatus", PsStatus); // 状态
				map1.put("addid", addid);// 收货地址id
				new GetData(map1,
						"http://backend.example/index.php?s=/Home/Award/updateWinnerPS") {
					@Override
					public void getResult(String result) {
						try {
							JSONObject nobject = new JSONObject(result
									.toString());
							JSONObject jsonObject = nobject
									.getJSONObject("data");
							// get returns an Object, so the equals checks below match only when
							// the server sends PsStatus as a JSON string, not as a number.
							Object ps = jsonObject.get("PsStatus");

							// Only a returned status "1" updates the screen; any other value
							// leaves it unchanged and shows no message.
							if (ps.equals("1")) {
								Toast.makeText(getApplicationContext(),
										"确认收货地址成功", Toast.LENGTH_SHORT)
										.show();
								shdz.setVisibility(View.VISIBLE);
								sh_layout.setVisibility(View.GONE); // 审核图标，文字
								sh_layoutgoing.setVisibility(View.VISIBLE); // 底部审核按钮
								qrshdz.setTextColor(Color.rgb(10, 90, 14));
								hdsp.setTextColor(Color.BLACK);
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

				}.startTask();
			}
		});
		// 确认收货键
		qrsh_tv.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// The same three parameters go to the same endpoint as the confirm-address
				// request; only the status checked in the reply differs.
				Map<String, String> map1 = new HashMap<String, String>();
				map1.put("winid", winid);// winid
				map1.put("psstatus", PsStatus); // psstatus状态
				map1.put("addid", addid);// 收货地址id
				new GetData(map1,
						"http://backend.example/index.php?s=/Home/Award/updateWinnerPS") {

					@Override
					public void getResult(String result) {
						try {
							JSONObject nobject = new JSONObject(result
									.toString());
							JSONObject jsonObject = nobject
									.getJSONObject("data");
							Object ps = jsonObject.get("PsStatus");
							if (ps.equals("3")) { // 等于3的时候商品晒图可以点击
								Toast.makeText(getApplicationContext(),
										"确认收货成功", Toast.LENGTH_SHORT).show();
								// On success the confirm-receipt button is hidden and the receipt
								// time shown in its place, so it cannot be pressed twice from this
								// screen.
								shdz.setVisibility(View.VISIBLE);
								sh_layout.setVisibility(View.GONE); // 审核图标，文字
								sh_layoutgoing.setVisibility(View.VISIBLE); // 底部审核按钮
								qrsh_tv.setVisibility(View.GONE);
								sppf.setTextColor(Color.rgb(10, 90, 14));
								qrshdz.setTextColor(Color.BLACK);
								qrsh_time.setVisibility(View.VISIBLE);
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

				}.startTask();
			}
		});
		// aid and uid are null until the winner-info response from onCreate has been handled.
		fxsd.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(WuLiuActivity.this,
						ToShaiDanActivity.class);
				intent.putExtra("aid", aid);
				intent.putExtra("uid", uid);
				intent.putExtra("qs", qs);
				startActivity(intent);
			}
		});
	}

	@Override
	protected void onRestart() {
		// This runs when the activity comes back after being stopped, for example on return from
		// the address or share screens. It reuses url and url2 built in onCreate but does not
		// refetch the address list, so addz and addid keep their earlier values.
		super.onRestart();

		// 请求物流信息
		FinalHttp fih = new FinalHttp();
		// Refreshes only the displayed winner info; unlike the onCreate version it does not update
		// aid or uid.
		fih.get(url2, new AjaxCallBack<Object>() {

			@Override
			public void onSuccess(Object t) {
				super.onSuccess(t);
				try {
					JSONObject jsonObject = new JSONObject(t.toString());
					JSONObject data = jsonObject.getJSONObject("data");
					String ProductName = data.getString("ProductName");
					String ProductBriefName = data
							.getString("ProductBriefName");
					String UserProvince = data.getString("UserProvince");
					String UserCity = data.getString("UserCity");
					String UserCounty = data.getString("UserCounty");
					String UserAddress = data.getString("UserAddress");
					String Name = data.getString("Name");
					String Telephone = data.getString("Telephone");
					String wlgss = data.getString("ps_company");
					String ydhms = data.getString("ps_number");
					wlgs.setText(wlgss);
					ydhm.setText(ydhms);
					hm.setText(ProductBriefName);
					rm.setText(Name);
					rm_tel.setText(Telephone);
					rm_dz.setText(UserProvince + UserCity + UserCounty
							+ UserAddress);
					sp_name.setText(ProductName);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
		// 请求网络数据

		FinalHttp fh = new FinalHttp();
		fh.get(url, new AjaxCallBack<Object>() {
			@Override
			public void onSuccess(Object t) {
				super.onSuccess(t);

				try {
					JSONObject jsonObject = new JSONObject(t.toString());
					JSONArray jsonArray = jsonObject.getJSONArray("data");
					JSONObject jsObject = (JSONObject) jsonArray
							.get(Integer.parseInt(indexOnPage) - 1);
					zu_rc.setText(jsObject.getString("maxPeople"));
					xyhm.setText(jsObject.getString("luck_num"));
					jx_time.setText(jsObject.getString("date"));
					bq_rc.setText(jsObject.getString("join"));
					// Overwrites the field, so later button presses send the refreshed status.
					PsStatus = jsObject.getString("PsStatus");
					// 先判断PsStatus来确定当前状态
					if (PsStatus.equals("0")) { // 提交审核
						hdsp.setTextColor(Color.rgb(10, 90, 14));
						shdz.setVisibility(View.GONE); // 隐藏快递信息
						sh_layout.setVisibility(View.VISIBLE); // 审核图标，文字
						sh_layoutgoing.setVisibility(View.GONE); // 底部审核按钮

					} else if (PsStatus.equals("1")) { // 2确认收货地址
						shdz.setVisibility(View.VISIBLE);
						sh_layout.setVisibility(View.GONE); // 审核图标，文字
						sh_layoutgoing.setVisibility(View.VISIBLE); // 底部审核按钮
						qrshdz.setText("等待商家发货");
						qrshdz.setTextColor(Color.rgb(10, 90, 14));
					} else if (PsStatus.equals("2")) { // 3确认收货时间
						shdz.setVisibility(View.VISIBLE);
						sh_layout.setVisibility(View.GONE); // 审核图标，文字
						sh_layoutgoing.setVisibility(View.VISIBLE); // 底部审核按钮
					} else if (PsStatus.equals("3")) { // 4商品晒单
						shdz.setVisibility(View.VISIBLE);
						sh_layout.setVisibility(View.GONE); // 审核图标，文字
						sppf.setTextColor(Color.rgb(10, 90, 14));
						sh_layoutgoing.setVisibility(View.VISIBLE); // 底部审核按钮
					} else if (PsStatus.equals("4")) { // 5邀请好友晒
						shdz.setVisibility(View.VISIBLE);
						sh_layout.setVisibility(View.GONE); // 审核图标，文字
						sh_layoutgoing.setVisibility(View.VISIBLE); // 底部审核按钮
						// Status "4" here highlights qrsh and yqs but does not make fxsd visible;
						// that only happens in onCreate.
						qrsh.setTextColor(Color.rgb(10, 90, 14));
						yqs.setTextColor(Color.rgb(10, 90, 14));
					}

					// The image is reloaded into img_jp through a fresh FinalBitmap on every
					// restart.
					String imgurl = jsObject.getString("imageurl");
					finalBitmap = FinalBitmap
							.create(getApplicationContext());// 初始化FinalBitmap模块
					finalBitmap.display(img_jp, imgurl);// 显示网络图片
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});

	}
}
