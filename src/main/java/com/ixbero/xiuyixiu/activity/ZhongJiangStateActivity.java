/*
 * Shows one won prize with its delivery progress and lets the user act on it. The data is loaded
 * from a server by the winid passed in the launching intent. onCreate reads the intent extras,
 * then either posts winid through FinalHttp for a verify-code view or runs zhongjiangStateTask.
 * That task's onPostExecute fills the fields PsStatus, aid, ColumnNoteID and sometimes addid, and
 * picks which step of the progress bar is highlighted. The click handlers read those fields, fill
 * the shared map and run UpdatePsStatusTask, which posts map and then either opens the share list
 * or reloads the details. An address from the picker activity or from the application object feeds
 * addid and the address views.
 */
package com.ixbero.xiuyixiu.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ixbero.xiuyixiu.BaseActivity;
import com.ixbero.xiuyixiu.BaseAplication;
import com.ixbero.xiuyixiu.R;
import com.ixbero.xiuyixiu.tools.GetDataUtil;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import net.tsz.afinal.FinalBitmap;
import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 中奖信息界面
 * 
 */
public class ZhongJiangStateActivity extends BaseActivity {
	private TextView num_free, adress_name, adress_number, adress_detail,
			wlgs, zhongjiang_time_tv, zhongjiang_qishu_tv, zhongjiang_all_tv,
			title_name_tv, adress_bt, sd_btn, name_bt, tel_bt, win_date,
			queren_tv, jpzt, hm,paifa_date;
	private ImageView yes, other, back_img, title_img,state_two_img,state_three_img,state_four_img,state_five_img
	,line_two,line_three,line_four,qrsh;
	private LinearLayout layout_adress, wuliu_layout;
	private EditText note;
	private Intent it;
	private BaseAplication app;
	/**
	 * Form fields for the next UpdatePsStatusTask. Each handler replaces this map just before
	 * execute, and doInBackground reads it on the worker thread, so it must be assigned before
	 * execute is called.
	 */
	private Map<String, String> map;
	private TextView ydhm, txt3, txt2, txt1, txt4;
	private RelativeLayout layout_all, layout_queren_ed, layout_queren_ing;
	private FinalBitmap bitmap;
	/**
	 * ColumnNoteID, PsStatus and addid stay empty until the details reply or an address choice
	 * sets them, so a click on yes before the reply arrives sees them empty.
	 */
	private String id = "", aid = "", addid = "", PsStatus = "", qs = "",
			winid = "", beizhu_note, ColumnNoteID = "", share_flag = "",
			verify_flag = "", verify_code = "";
	/**
	 * Detail endpoint, posted with winid both by the FinalHttp call in the verify-code branch and
	 * by zhongjiangStateTask.
	 */
	private static final String URL_STR = "http://prize-server.example/"
			+ "index.php?s=/home/Award/getWinnerInfo";
	/**
	 * Status update endpoint that UpdatePsStatusTask posts the fields of map to.
	 */
	private static String URL_STR3 = "http://prize-server.example/"
			+ "index.php?s=/home/award/updateWinnerPS";// 网络请求地址
	View view1,view2,view3,view4 ;
	/**
	 * Set once the address picker returns a result, so that onResume no longer overwrites that
	 * choice with the address stored on the application object.
	 */
	private boolean flag;
	/**
	 * Second image loader, created only in the verify-code branch; the details task uses bitmap,
	 * which has the loading placeholder configured.
	 */
	FinalBitmap finalBitmap= null;
	/**
	 * Used only by the qrsh handler, which always posts psstatus 2 instead of the loaded PsStatus.
	 */
	private String ZHONGJIANGZHUANGTAI_URL = "http://prize-server.example/" + "index.php?s=/Home/Award/updateWinnerPS";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_zhong_jiang_state);
		app = (BaseAplication) getApplication();

		// 初始化网络图片库
		bitmap = FinalBitmap.create(this);
		// Placeholder shown in title_img while bitmap fetches the product photo.
		bitmap.configLoadingImage(R.drawable.moren);
		paifa_date = (TextView) findViewById(R.id.paifa_date);
		state_two_img = (ImageView) findViewById(R.id.state_two_img);
		state_three_img = (ImageView) findViewById(R.id.state_three_img);
		state_four_img = (ImageView) findViewById(R.id.state_four_img);
		view1 = findViewById(R.id.view1);
		view2 = findViewById(R.id.view2);
		view3 = findViewById(R.id.view3);
		view4 = findViewById(R.id.view4);
		qrsh = (ImageView) findViewById(R.id.qrsh);
		state_five_img = (ImageView) findViewById(R.id.state_five_img);
		line_two = (ImageView) findViewById(R.id.line_two);
		line_three = (ImageView) findViewById(R.id.line_three);
		line_four = (ImageView) findViewById(R.id.line_four);
		note = (EditText) findViewById(R.id.beizhu_note);
		sd_btn = (TextView) findViewById(R.id.sd_btn);
		queren_tv = (TextView) findViewById(R.id.queren_tv);
		jpzt = (TextView) findViewById(R.id.jpzt);
		num_free = (TextView) findViewById(R.id.num_free);
		layout_adress = (LinearLayout) findViewById(R.id.layout_adress);
		wuliu_layout = (LinearLayout) findViewById(R.id.wului_layout);
		name_bt = (TextView) findViewById(R.id.name_bt);
		tel_bt = (TextView) findViewById(R.id.tel_bt);
		adress_bt = (TextView) findViewById(R.id.adress_bt);
		layout_all = (RelativeLayout) findViewById(R.id.layout_all);
		layout_queren_ed = (RelativeLayout) findViewById(R.id.layout_queren_ed);
		layout_queren_ing = (RelativeLayout) findViewById(R.id.layout_queren_ing);
		back_img = (ImageView) findViewById(R.id.back_img);
		title_img = (ImageView) findViewById(R.id.title_img);
		win_date = (TextView) findViewById(R.id.win_date);
		adress_name = (TextView) findViewById(R.id.adress_name);
		adress_number = (TextView) findViewById(R.id.adress_number);
		adress_detail = (TextView) findViewById(R.id.adress_detail);
		yes = (ImageView) findViewById(R.id.yes);
		other = (ImageView) findViewById(R.id.other);
		hm = (TextView) findViewById(R.id.hm);
		wlgs = (TextView) findViewById(R.id.wlgs);
		ydhm = (TextView) findViewById(R.id.ydhm);
		txt3 = (TextView) findViewById(R.id.txt3);
		txt2 = (TextView) findViewById(R.id.txt2);
		txt1 = (TextView) findViewById(R.id.txt1);
		txt4 = (TextView) findViewById(R.id.txt4);
		title_name_tv = (TextView) findViewById(R.id.title_name_tv);
		zhongjiang_time_tv = (TextView) findViewById(R.id.zhongjiang_time_tv);
		zhongjiang_qishu_tv = (TextView) findViewById(R.id.zhongjiang_qishu_tv);
		zhongjiang_all_tv = (TextView) findViewById(R.id.zhongjiang_all_tv);
		back_img.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				finish();
			}
		});
		// These extras drive the whole screen: winid keys every request, and qs and aid go to the
		// share screens. share_flag and verify_flag are compared with equals, so the launcher has
		// to supply both.
		it = getIntent();
		id = it.getStringExtra("id");
		winid = it.getStringExtra("winid");
		qs = it.getStringExtra("qs");
		verify_flag = it.getStringExtra("verify_flag");
		verify_code = it.getStringExtra("verify_code");
		share_flag = it.getStringExtra("share_flag");

		/**
		 * 判断晒单按钮
		 */
		if (share_flag.equals("1")){
			sd_btn.setVisibility(View.GONE);
		}else{
			sd_btn.setVisibility(View.VISIBLE);
		}
		/**
		 * 优免验证返回信息
		 */
		if (verify_flag.equals("1")) {
			// Without a winid no request is made, and the early return also means none of the
			// click handlers below get attached.
			if (TextUtils.isEmpty(winid)) {
				Toast.makeText(this, "获取中奖者信息失败", Toast.LENGTH_SHORT)
						.show();
				return;
			}
			// Hides the detail, logistics and address panels, so only the title, time, period,
			// total and verify code remain.
			layout_all.setVisibility(View.GONE);
			wuliu_layout.setVisibility(View.GONE);
			layout_adress.setVisibility(View.GONE);
			finalBitmap = FinalBitmap.create(this);
			FinalHttp fh = new FinalHttp();
			AjaxParams ajaxParams = new AjaxParams();// 请求参数
			ajaxParams.put("winid", winid);
			// Only onSuccess is overridden, so a failed request leaves the views as laid out.
			fh.post(URL_STR, ajaxParams, new AjaxCallBack<Object>() {
				@Override
				public void onSuccess(Object t) {
					super.onSuccess(t);
					try {
						// Each getString throws JSONException when its key is absent; the catch
						// then skips every view update after that point, including the photo.
						JSONObject jsonObject = new JSONObject(t.toString());

						JSONObject dataObject = jsonObject
								.getJSONObject("data");
						String WinningID = dataObject.getString("WinningID");// 获奖期数
						String AnnouncedTime = dataObject
								.getString("AnnouncedTime");// 获奖时间
						 // PsStatus and aid go into fields, so the share button and later clicks
						 // see the values from this reply.
						 PsStatus = dataObject.getString("PsStatus");// 配送状态
						aid = dataObject.getString("AID");// 获奖ID
						String ProductName = dataObject
								.getString("ProductName");
						String ProductBriefName = dataObject
								.getString("ProductBriefName");
						String maxPeople = dataObject.getString("maxPeople");// 全部消耗
						String mUserProvince = dataObject
								.getString("UserProvince");
						String mUserCity = dataObject.getString("UserCity");
						String mUserCounty = dataObject.getString("UserCounty");
						String mUserAddress = dataObject
								.getString("UserAddress");
						String mName = dataObject.getString("Name");
						String mTelephone = dataObject.getString("Telephone");
						String ProductPhoto = dataObject
								.getString("ProductPhoto");
						String ps_company = dataObject.getString("ps_company");// 公司名称
						String ps_number = dataObject.getString("ps_number");// 运单号码

						title_name_tv.setText(new StringBuilder(ProductName)
								.append(ProductBriefName).toString());
						zhongjiang_time_tv.setText(AnnouncedTime);
						zhongjiang_qishu_tv.setText(WinningID);
						zhongjiang_all_tv.setText(maxPeople);
						num_free.setText("验证码：" + verify_code);
						jpzt.setVisibility(View.GONE);
						view1.setVisibility(View.GONE);
						view2.setVisibility(View.GONE);
						view3.setVisibility(View.GONE);
						view4.setVisibility(View.GONE);
						finalBitmap.display(title_img, ProductPhoto);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			});
		}
		/**
		 * 用户奖品信息
		 */
		else {
			if (TextUtils.isEmpty(winid)) {
				Toast.makeText(this, "获取中奖者信息失败", Toast.LENGTH_SHORT).show();
				return;
			}
			// The details load asynchronously; until onPostExecute runs, PsStatus, aid and
			// ColumnNoteID stay empty.
			new zhongjiangStateTask().execute();
		}
		yes.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// With ColumnNoteID "1" an address id is required and the note may be empty.
				// Otherwise the note text is required and addid is sent as it stands.
				beizhu_note = note.getText().toString();

				if (ColumnNoteID.equals("1")) {
					if (!TextUtils.isEmpty(addid)) {
						map = new HashMap<String, String>();
						map.put("winid", winid);
						map.put("psstatus", PsStatus);
						map.put("addid", addid);
						map.put("note", beizhu_note);
						// The update carries the loaded PsStatus unchanged, and UpdatePsStatusTask
						// uses that value to decide between opening the share list and reloading.
						new UpdatePsStatusTask().execute();
					} else {
						Toast.makeText(ZhongJiangStateActivity.this, "请先填写收货地址",
								Toast.LENGTH_SHORT).show();
					}
				} else {
					if (beizhu_note.equals("")) {
						Toast.makeText(ZhongJiangStateActivity.this, "请先填写信息",
								Toast.LENGTH_SHORT).show();
					} else {
						map = new HashMap<String, String>();
						map.put("winid", winid);
						map.put("psstatus", PsStatus);
						map.put("addid", addid);
						map.put("note", beizhu_note);
						new UpdatePsStatusTask().execute();
					}
				}
			}
		});
		other.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				Intent itIntent = new Intent(ZhongJiangStateActivity.this,
						QueRenAdressActivity.class);
				// Request code 707 pairs with the check for result code 708 in onActivityResult.
				startActivityForResult(itIntent, 707);

			}
		});
		sd_btn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent(ZhongJiangStateActivity.this,
						ToShaiDanActivity.class);
				// aid comes from the latest details reply and qs from the launching intent.
				intent.putExtra("aid", aid);
				intent.putExtra("qs", qs);
				startActivity(intent);
			}
		});
		txt2.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				// The receipt dialog is offered only while the loaded PsStatus is "2"; clicks in
				// any other state do nothing.
				if (PsStatus.equals("2")) {
					AlertDialog.Builder diaBuilder = new AlertDialog.Builder(
							ZhongJiangStateActivity.this);
					diaBuilder.setTitle("确认收货");
					diaBuilder.setMessage("确认收货吗？");
					diaBuilder.setPositiveButton("确认",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									// Only winid and psstatus are sent here; the previous map with
									// its address and note fields is replaced, not extended.
									map = new HashMap<String, String>();
									map.put("winid", winid);
									map.put("psstatus", PsStatus);
									// Because PsStatus is still "2", a successful reply makes
									// UpdatePsStatusTask open the share list screen and finish
									// this one.
									new UpdatePsStatusTask().execute();
								}
							});
					diaBuilder.setNegativeButton("取消", null);
					diaBuilder.show();
				}
			}
		});
		qrsh.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
					// Posts psstatus 2 directly through FinalHttp, bypassing map and
					// UpdatePsStatusTask. It then redraws the steps with the fifth step
					// highlighted, the same layout zhongjiangStateTask draws for statuses 3 and 4.
					FinalHttp fh = new FinalHttp();
					AjaxParams params = new AjaxParams();
					params.put("winid", winid);
					params.put("psstatus", "2");
					fh.post(ZHONGJIANGZHUANGTAI_URL,  params, new AjaxCallBack<Object>() {
						@Override
						public void onSuccess(Object t) {
							super.onSuccess(t);
							try {
								JSONObject obj = new JSONObject(t.toString());
								JSONObject datJson = obj.getJSONObject("data");
								// The toast needs PsStatus to come back as the JSON string "3".
								// The view changes below run after any reply that parses.
								Object status = datJson.get("PsStatus");
								if(status.equals("3")){
									Toast.makeText(getApplicationContext(), "确认收货成功", Toast.LENGTH_SHORT).show();
								}
								sd_btn.setVisibility(View.VISIBLE);
								qrsh.setVisibility(View.GONE);
								layout_queren_ing.setVisibility(View.GONE);
								layout_queren_ed.setVisibility(View.VISIBLE);
								paifa_date.setVisibility(View.GONE);
								layout_adress.setVisibility(View.VISIBLE);
								state_two_img.setImageResource(R.drawable.huise);
								state_three_img.setImageResource(R.drawable.huise);
								state_four_img.setImageResource(R.drawable.huise);
								state_five_img.setImageResource(R.drawable.messsage);
								line_two.setBackgroundResource(R.drawable.shixian);
								line_three.setBackgroundResource(R.drawable.shixian);
								txt1.setTextColor(getResources().getColor(R.color.huise1));
								txt2.setTextColor(getResources().getColor(R.color.huise1));
								txt3.setTextColor(getResources().getColor(R.color.pink));
							
							} catch (JSONException e) {
								e.printStackTrace();
							} 
						}
					});
			}
		});

	}

	/**
	 * 接扁跳转地址activity传过来的值
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {

		super.onActivityResult(requestCode, resultCode, intent);
		System.out.println(requestCode
				+ "requestCoderequestCoderequestCoderequestCoderequestCoderequestCode");
		/**
		 * 确认收货地址
		 */
		if (requestCode == 707 && resultCode == 708) {
			// Reached only for request 707 answered with 708. The picker's bundle supplies addid
			// for the next update and the three address texts.
			System.out.println(resultCode + "resultCode");
			Bundle bundle = intent.getBundleExtra("bundle");
			System.out.println(bundle + "------------bundle");

			System.out.println("this is bundle" + bundle.getString("addid")
					+ bundle.getString("addname") + bundle.getString("addnum")
					+ bundle.getString("addtail"));
			addid = bundle.getString("addid");
			adress_name.setText(bundle.getString("addname"));
			adress_number.setText(bundle.getString("addnum"));
			adress_detail.setText(bundle.getString("addtail"));
			// onActivityResult runs before onResume, so this flag is already set when onResume
			// checks the stored address and keeps the picked one.
			flag = true;
		}

	}

	@Override
	protected void onResume() {
		super.onResume();

		// The application object flags a newly set address. It is shown, copied into addid unless
		// the picker already returned one, and the flag is cleared so it is applied once.
		if (app.isSetAdress()) {
			adress_name.setVisibility(View.VISIBLE);
			adress_number.setVisibility(View.VISIBLE);
			adress_detail.setVisibility(View.VISIBLE);

			if (!flag) {
				addid = app.getMaddid();
				adress_name.setText(app.getmName());
				adress_number.setText(app.getmTelPhone());
				adress_detail.setText(app.getMadress());
			}
			app.setSetAdress(false);
		}

		// 已晒单时隐藏晒单按钮
		if (app.isShaidan()) {
			// A share finished elsewhere sets this application flag; it hides the button here and
			// is reset so it acts once.
			sd_btn.setVisibility(View.GONE);
			app.setShaidan(false);
		}
	}

	/**
	 * Posts the current map as form data to URL_STR3 and returns the raw body, or null when the
	 * call throws or the reply is not 200.
	 */
	class UpdatePsStatusTask extends AsyncTask<String, Void, String> {

		@Override
		protected void onPreExecute() {
			// Paired with dismissDialog in onPostExecute, which runs for every outcome, including
			// a null result.
			showDialog();
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(String... arg0) {
			String result = null;
			try {
				URL url = new URL(URL_STR3);
				HttpURLConnection conn = (HttpURLConnection) url
						.openConnection();

				// 设置数据传输的格式
				conn.setReadTimeout(6000);
				// setDoOutput makes the connection writable for the form body, and caching is
				// turned off for this post.
				conn.setRequestMethod("POST");
				conn.setDoOutput(true);
				conn.setUseCaches(false);

				// 传递参数
				OutputStream os = conn.getOutputStream();
				// GetDataUtil turns map into the request body; getBytes encodes that string with
				// the platform default charset.
				os.write(GetDataUtil.getRequestData(map, "utf-8").toString()
						.getBytes());

				os.flush();
				os.close();

				// A non-200 reply leaves result null, which onPostExecute reports as a network
				// problem.
				if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {

					InputStream is = conn.getInputStream();

					BufferedReader br = new BufferedReader(
							new InputStreamReader(is, "utf-8"));
					StringBuffer buffer = new StringBuffer();
					String line = null;
					// Lines are joined without separators, which keeps JSON valid because
					// whitespace between tokens carries no meaning.
					while ((line = br.readLine()) != null) {
						buffer.append(line);
					}
					result = buffer.toString();
					br.close();

				}
				conn.disconnect();

			} catch (Exception e) {

				e.printStackTrace();
			}

			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			dismissDialog();
			if (result == null) {
				Toast.makeText(ZhongJiangStateActivity.this, "请检查您的网络连接。", Toast.LENGTH_LONG)
						.show();
			} else {
				try {
					JSONObject jsonObject = new JSONObject(result);
					int status = jsonObject.getInt("status");
					// status 1 means success, and the loaded PsStatus then picks the next step.
					// "2" opens Shaidan_wodeActivity with aid and qs and closes this screen. Any
					// other value shows an address-confirmed toast and reloads the details so the
					// steps redraw.
					if (status == 1) {
						if (PsStatus.equals("2")) {
							Intent it = new Intent(
									ZhongJiangStateActivity.this,
									Shaidan_wodeActivity.class);
							it.putExtra("aid", aid);
							it.putExtra("qs", qs);
							startActivity(it);
							ZhongJiangStateActivity.this.finish();
						} else {

							Toast.makeText(ZhongJiangStateActivity.this,
									"地址已确认，请等待配送。", Toast.LENGTH_SHORT).show();
							new zhongjiangStateTask().execute();
						}
					} else {
						Toast.makeText(ZhongJiangStateActivity.this, "网络请求失败，请稍后重试。",
								Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e) {

				}
			}
		}
	}

	/**
	 * 联网获取详细信息
	 */
	class zhongjiangStateTask extends AsyncTask<Void, Void, String> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			showDialog();
		}

		@Override
		protected String doInBackground(Void... params) {
			String result = null;
			// The form body is the single field winid, written as is.
			String keys = "winid=" + winid;
			try {
				URL url = new URL(URL_STR);
				HttpURLConnection conn = (HttpURLConnection) url
						.openConnection();

				// 设置读取超时6秒，并且可以打开连接向服务端写入数据或从服务端读取数据
				conn.setReadTimeout(6000);
				conn.setRequestMethod("POST");
				conn.setDoOutput(true);
				conn.setUseCaches(false);

				// 以下面形式向服务端传递数据
				OutputStream os = conn.getOutputStream();
				os.write(keys.getBytes());
				os.flush();
				os.close();

				if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
					InputStream is = conn.getInputStream();

					BufferedReader br = new BufferedReader(
							new InputStreamReader(is, "Gb2312"));
					StringBuffer buffer = new StringBuffer();
					String line = null;
					while ((line = br.readLine()) != null) {
						buffer.append(line);
					}

					result = buffer.toString();
					br.close();

				}
				conn.disconnect();

			} catch (Exception e) {
				e.printStackTrace();
			}

			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			dismissDialog();
			// A null result, from an exception or a non-200 reply, closes the dialog and leaves
			// the screen unchanged, with no message.
			if (result != null) {
				try {
					System.out.println(result);
					JSONObject jsonObject = new JSONObject(result);

					JSONObject dataObject = jsonObject.getJSONObject("data");
					String WinningID = dataObject.getString("WinningID");// 获奖期数
					String AnnouncedTime = dataObject
							.getString("AnnouncedTime");// 获奖时间
					// PsStatus, aid, ColumnNoteID and, in one branch, addid are kept in fields for
					// the click handlers and UpdatePsStatusTask.
					PsStatus = dataObject.getString("PsStatus");// 配送状态
					aid = dataObject.getString("AID");// 获奖ID
					String ProductName = dataObject.getString("ProductName");
					String ProductBriefName = dataObject
							.getString("ProductBriefName");
					String maxPeople = dataObject.getString("maxPeople");// 全部消耗
					String mUserProvince = dataObject.getString("UserProvince");
					String mUserCity = dataObject.getString("UserCity");
					String mUserCounty = dataObject.getString("UserCounty");
					String mUserAddress = dataObject.getString("UserAddress");
					String mName = dataObject.getString("Name");
					String mTelephone = dataObject.getString("Telephone");
					String ProductPhoto = dataObject.getString("ProductPhoto");
					String ps_company = dataObject.getString("ps_company");// 公司名称
					String ps_number = dataObject.getString("ps_number");// 运单号码
					String ColumnNote = dataObject.getString("ColumnNote");
					ColumnNoteID = dataObject.getString("ColumnNoteID");
					String ColumnName = dataObject.getString("ColumnName");

					// The server-supplied ColumnNote becomes the note hint, and ColumnName labels
					// the note when no address is needed.
					note.setHint(ColumnNote);

					name_bt.setText(mName);
					tel_bt.setText(mTelephone);
					adress_bt.setText(new StringBuilder(mUserProvince)
							.append(mUserCity).append(mUserCounty)
							.append(mUserAddress).toString());
					win_date.setText(AnnouncedTime);

					// Integer.parseInt throws for a non-numeric PsStatus, and the broad catch then
					// skips the shared views set after the chain. Values 0 to 4 each set a layout;
					// other numbers fall through, so only the shared views are updated.
					if (Integer.parseInt(PsStatus) == 0) {
						// When ColumnNoteID is not "1", the step bar is left alone and the picker,
						// share button, logistics and address panels are hidden, leaving the note
						// field under ColumnName.
						if (!ColumnNoteID.equals("1")) {
							queren_tv.setText(ColumnName);
							view2.setVisibility(View.GONE);
							other.setVisibility(View.GONE);
							adress_detail.setVisibility(View.GONE);
							sd_btn.setVisibility(View.GONE);
							wuliu_layout.setVisibility(View.GONE);
							layout_adress.setVisibility(View.GONE);

						} else {

							// addid is taken from the reply only when a province is present and is
							// not the text "null", which getString returns for a JSON null.
							if (!TextUtils.isEmpty(mUserProvince)
									&& !mUserProvince.equals("null")) {
								addid = dataObject.getString("AddID");
							}
							paifa_date.setVisibility(View.GONE);
							wuliu_layout.setVisibility(View.GONE);
							layout_queren_ing.setVisibility(View.VISIBLE);
							layout_queren_ed.setVisibility(View.GONE);
							layout_adress.setVisibility(View.GONE);
							wuliu_layout.setVisibility(View.GONE);
							// The second step image is highlighted and the later ones grey, with
							// all three connectors drawn with the xuxian drawable.
							state_two_img.setImageResource(R.drawable.messsage);
							state_three_img.setImageResource(R.drawable.huise);
							state_four_img.setImageResource(R.drawable.huise);
							state_five_img.setImageResource(R.drawable.huise);
							line_two.setBackgroundResource(R.drawable.xuxian);
							line_three.setBackgroundResource(R.drawable.xuxian);
							line_four.setBackgroundResource(R.drawable.xuxian);
							sd_btn.setVisibility(View.INVISIBLE);
							// Each address part is shown only when it is non-empty and not "null",
							// so missing parts are hidden instead of shown blank.
							if (!mName.equals("null")
									&& !TextUtils.isEmpty(mName)) {
								adress_name.setVisibility(View.VISIBLE);
								adress_name.setText(mName);
							} else {
								adress_name.setVisibility(View.GONE);
							}

							if (!mTelephone.equals("null")
									&& !TextUtils.isEmpty(mTelephone)) {
								adress_number.setVisibility(View.VISIBLE);
								adress_number.setText(mTelephone);
							} else {
								adress_number.setVisibility(View.GONE);
							}

							// The joined string can be non-empty from the province alone. For
							// example, province "null" with empty city, county and address gives
							// "null", which the second check then rejects.
							if (!TextUtils.isEmpty(new StringBuilder(
									mUserProvince).append(mUserCity)
									.append(mUserCounty).append(mUserAddress)
									.toString())
									&& !mUserProvince.equals("null")) {
								adress_detail.setVisibility(View.VISIBLE);
								adress_detail.setText(new StringBuilder(
										mUserProvince).append(mUserCity)
										.append(mUserCounty)
										.append(mUserAddress).toString());
							} else {
								adress_detail.setVisibility(View.GONE);
							}
						}
					} else if (Integer.parseInt(PsStatus) == 1) {
						// Integer.valueOf throws for a non-numeric ColumnNoteID, so statuses 1 to
						// 4 need a numeric one, while status 0 compares it as a string.
						if (Integer.valueOf(ColumnNoteID) != 1) {
							layout_adress.setVisibility(View.GONE);
						} else {
							layout_adress.setVisibility(View.VISIBLE);
						}
						// Status 1 shows the send date, highlights the third step, draws the first
						// connector solid and colours txt1 pink.
						paifa_date.setVisibility(View.VISIBLE);
						layout_queren_ing.setVisibility(View.GONE);
						wuliu_layout.setVisibility(View.GONE);
						layout_queren_ed.setVisibility(View.VISIBLE);
						state_two_img.setImageResource(R.drawable.huise);
						state_three_img.setImageResource(R.drawable.messsage);
						state_four_img.setImageResource(R.drawable.huise);
						state_five_img.setImageResource(R.drawable.huise);
						line_two.setBackgroundResource(R.drawable.shixian);
						line_three.setBackgroundResource(R.drawable.xuxian);
						line_four.setBackgroundResource(R.drawable.xuxian);
						sd_btn.setVisibility(View.INVISIBLE);
						txt1.setTextColor(getResources().getColor(R.color.pink));
					} else if (Integer.parseInt(PsStatus) == 2) {
						// Status 2 highlights the fourth step and shows the qrsh receipt button.
						// txt2 turns pink and becomes the dialog trigger handled in onCreate.
						if (Integer.valueOf(ColumnNoteID) != 1) {
							wuliu_layout.setVisibility(View.GONE);
							layout_adress.setVisibility(View.GONE);
						} else {
							layout_adress.setVisibility(View.VISIBLE);
						}
						layout_queren_ing.setVisibility(View.GONE);
						layout_queren_ed.setVisibility(View.VISIBLE);
						paifa_date.setVisibility(View.GONE);
						state_two_img.setImageResource(R.drawable.huise);
						state_three_img.setImageResource(R.drawable.huise);
						state_four_img.setImageResource(R.drawable.messsage);
						state_five_img.setImageResource(R.drawable.huise);
						line_two.setBackgroundResource(R.drawable.shixian);
						line_three.setBackgroundResource(R.drawable.shixian);
						line_four.setBackgroundResource(R.drawable.xuxian);
						qrsh.setVisibility(View.VISIBLE);
						sd_btn.setVisibility(View.INVISIBLE);
						txt1.setTextColor(getResources().getColor(R.color.huise1));
						txt2.setTextColor(getResources().getColor(R.color.pink));
					} else if (Integer.parseInt(PsStatus) == 3) {
						// Statuses 3 and 4 draw the same layout: fifth step highlighted, two
						// connectors solid and txt3 pink. The qrsh handler draws this same state
						// after its post.
						if (Integer.valueOf(ColumnNoteID) != 1) {
							wuliu_layout.setVisibility(View.GONE);
							layout_adress.setVisibility(View.GONE);
						}else{
							layout_adress.setVisibility(View.VISIBLE);
						}
						layout_queren_ing.setVisibility(View.GONE);
						layout_queren_ed.setVisibility(View.VISIBLE);
						paifa_date.setVisibility(View.GONE);
						state_two_img.setImageResource(R.drawable.huise);
						state_three_img.setImageResource(R.drawable.huise);
						state_four_img.setImageResource(R.drawable.huise);
						state_five_img.setImageResource(R.drawable.messsage);
						line_two.setBackgroundResource(R.drawable.shixian);
						line_three.setBackgroundResource(R.drawable.shixian);
						txt1.setTextColor(getResources().getColor(R.color.huise1));
						txt2.setTextColor(getResources().getColor(R.color.huise1));
						txt3.setTextColor(getResources().getColor(R.color.pink));
					} else if (Integer.parseInt(PsStatus) == 4) {
						if (Integer.valueOf(ColumnNoteID) != 1) {
							wuliu_layout.setVisibility(View.GONE);
							layout_adress.setVisibility(View.GONE);
						}else{
							layout_adress.setVisibility(View.VISIBLE);
						}
						layout_queren_ing.setVisibility(View.GONE);
						layout_queren_ed.setVisibility(View.VISIBLE);
						paifa_date.setVisibility(View.GONE);
						state_two_img.setImageResource(R.drawable.huise);
						state_three_img.setImageResource(R.drawable.huise);
						state_four_img.setImageResource(R.drawable.huise);
						state_five_img.setImageResource(R.drawable.messsage);
						line_two.setBackgroundResource(R.drawable.shixian);
						line_three.setBackgroundResource(R.drawable.shixian);
						txt1.setTextColor(getResources().getColor(R.color.huise1));
						txt2.setTextColor(getResources().getColor(R.color.huise1));
						txt3.setTextColor(getResources().getColor(R.color.pink));
					}

					// 将数据显示在控件上
					layout_all.setVisibility(View.VISIBLE);
					// These shared views are set after the status chain for every parsed reply, so
					// a throw inside the chain leaves them unset.
					title_name_tv.setText(new StringBuilder(ProductName)
							.append(ProductBriefName).toString());
					zhongjiang_time_tv.setText(AnnouncedTime);
					zhongjiang_qishu_tv.setText(WinningID);
					zhongjiang_all_tv.setText(maxPeople);
					wlgs.setText(ps_company);
					ydhm.setText(ps_number);
					hm.setText(ProductName);
					// bitmap shows the moren placeholder until the photo arrives.
					bitmap.display(title_img, ProductPhoto);
					// Resets map after a successful load; every handler assigns a new map anyway
					// before running UpdatePsStatusTask.
					map = new HashMap<String, String>();// 网络请求参数传递集合
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

}
