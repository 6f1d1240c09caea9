/*
 * Builds the "my account" screen: onCreateView inflates the layout, routes every tappable row and
 * icon through one click listener, and starts the first user and address lookups. onResume then
 * re-requests the win count, default address, notice count and user info, each keyed by a uid from
 * the "xiuyixiu" preferences or from app.getUid(). All of these callbacks write into view fields,
 * and onResume reads app and preferences, so onCreateView must run first. UserInfoTask fetches the
 * user JSON off the main thread and hands the image URL to AvatarDownloadTask, which saves it
 * under the cache folder and shows it round-cornered. yzm opens a dialog that posts an entered
 * code and shows the server's reply in place.
 */
package com.ixbero.xiuyixiu.fragment;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ixbero.xiuyixiu.BaseAplication;
import com.ixbero.xiuyixiu.BaseFagment;
import com.ixbero.xiuyixiu.R;
import com.ixbero.xiuyixiu.activity.Chongzhi_Activity;
import com.ixbero.xiuyixiu.activity.DuobaoJIluActivity;
import com.ixbero.xiuyixiu.activity.Gerenxinxi_Activity;
import com.ixbero.xiuyixiu.activity.Shaidan_wodeActivity;
import com.ixbero.xiuyixiu.activity.ShezhiActivity;
import com.ixbero.xiuyixiu.activity.ShouhuodizhiActivity;
import com.ixbero.xiuyixiu.activity.XitonggaonggaoActivity;
import com.ixbero.xiuyixiu.activity.ZhongjiangjiluActivity;
import com.ixbero.xiuyixiu.tools.BitmapTools;
import com.ixbero.xiuyixiu.view.CircleImageView;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * View fields are assigned once in onCreateView and written later by network callbacks and task
 * results, so they must already be set when any request completes.
 */
public class WoDeFragment extends BaseFagment{
	private CircleImageView header_img;
	private ImageView shouji_img,lingdang_Img,shezhi_Img;
	private RelativeLayout my_duobaojilu_layout, my_xiubichongzhi_layout,my_zhongjiang_layout, my_shaidan_layout, my_shouhuodizhi_layout,my_yanzhengma_layout, my_shezhi_layout, my_xingyunkefu_layout;
	/**
	 * Base of the user lookup; callers append a uid, and UserInfoTask may also append a
	 * redpacket_record_id segment.
	 */
	private static String URL_STR="http://server.example/index.php?s=/Home/User/getUserByID/uid/";
	private LinearLayout weibangdingshouji_Layout;
	private Bitmap bitmap;
	/**
	 * Folder on external storage, made in onCreateView; AvatarDownloadTask writes the file
	 * <uid>xiuyixiu.jpg into it.
	 */
	private File cache;
	private BaseAplication app;
	/**
	 * Reused by every click case, so it only ever holds the most recently launched Intent.
	 */
	private Intent intent;
	/**
	 * Points at the "xiuyixiu" preferences file; it supplies the uid for the requests made in
	 * onResume and onCreateView.
	 */
	private SharedPreferences preferences;
	private TextView wode_shdz,shoujibangding_Tv,nicheng_Tv,yue_Tv,lingdang_num;
	private ImageView circle_red;
	/**
	 * The "xyx_hb" file; it is assigned only inside UserInfoTask.doInBackground, and onPostExecute
	 * relies on that run having set it.
	 */
	private SharedPreferences sharedPreferences;
	
	/**
	 * Dispatches on view id, so one instance serves all the registered views; ids without a case
	 * fall through to default and do nothing.
	 */
	private OnClickListener mListener=new OnClickListener() {
		
		@Override
		public void onClick(View v) {
			
			switch (v.getId()) {
			case R.id.header_img:
				intent=new Intent(getActivity(), Gerenxinxi_Activity.class);
				// denglufs stays null until a UserInfoTask result with UserPhone "0" sets it, so
				// an early tap passes a null extra.
				intent.putExtra("denglufs", denglufs);
				startActivity(intent);
				break;
			case R.id.lingdang_Img:
				intent=new Intent(getActivity(), XitonggaonggaoActivity.class);
				startActivity(intent);

				break;
			case R.id.shezhi_Img:
				intent=new Intent(getActivity(), ShezhiActivity.class);
				startActivity(intent);

				break;
			case R.id.my_xiubichongzhi_layout:
				intent=new Intent(getActivity(), Chongzhi_Activity.class);
				startActivity(intent);

				break;
			case R.id.my_duobaojilu_layout:
				intent=new Intent(getActivity(), DuobaoJIluActivity.class);
				startActivity(intent);
				break;
			case R.id.my_zhongjiang_layout:
				intent=new Intent(getActivity(), ZhongjiangjiluActivity.class);
				startActivity(intent);
				break;
			case R.id.my_shaidan_layout:
				intent=new Intent(getActivity(), Shaidan_wodeActivity.class);
				startActivity(intent);
				break;
			case R.id.my_shouhuodizhi_layout:
				intent=new Intent(getActivity(), ShouhuodizhiActivity.class);
				startActivity(intent);
				break;
			case R.id.my_yanzhengma_layout:
				yzm();
				break;
			case R.id.my_xingyunkefu_layout:
				intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + "4000000000"));
				// Stores the int 4 under "bianliang" and commits it synchronously before the call
				// activity starts.
				preferences.edit().putInt("bianliang", 4).commit();
				startActivity(intent);
				break;
			case R.id.my_shezhi_layout:
				intent=new Intent(getActivity(), ShezhiActivity.class);
				startActivity(intent);
				break;

			default:
				break;
			}
		}
	};

	@Override
	public void onResume() {
		super.onResume();
		// app is non-null here because onCreateView already assigned it; the reassignment below
		// fetches the same Application object.
		if (app.isLogin()) {
			new UserInfoTask().execute();
		}
		app= (BaseAplication) getActivity().getApplication();	
		if(app.isThirdLogin()){
			shouji_img.setVisibility(View.GONE);
		}
		
		
		//查询中奖数
		FinalHttp fhFinalHttp = new FinalHttp();
		// The uid is read from preferences and defaults to an empty string, so without a stored
		// uid the URL simply ends in "/uid/".
		fhFinalHttp.get("http://server.example/index.php?s=/Home/User/getUserWinCount/uid/" + preferences.getString("uid", ""),new AjaxCallBack<Object>() {
			@Override
			public void onSuccess(Object t) {
				super.onSuccess(t);
				
				try {
					JSONObject jsonObject=new JSONObject(t.toString());
					// Compares the count as a string: "0" hides the red dot, any other value such
					// as "3" shows it; a missing key throws, and the dot keeps its previous state.
					if (jsonObject.getString("user_win_count").equals("0")) {
						circle_red.setVisibility(View.GONE);
					}else {
						circle_red.setVisibility(View.VISIBLE);
					}
					
				} catch (JSONException e) {
					e.printStackTrace();
				}
				
			}
		});
		
		FinalHttp fHttp=new FinalHttp();
		AjaxParams params=new AjaxParams();
		params.put("uid", preferences.getString("uid", ""));
		// Two-step check: status "1" triggers a second GET for the address itself, "0" shows the
		// placeholder text, and any other status leaves wode_shdz unchanged.
		fHttp.post("http://server.example/index.php?s=/Home/User/hasDefaultAddress",params,new AjaxCallBack<Object>() {
			@Override
			public void onSuccess(Object t2) {
				super.onSuccess(t2);
				JSONObject jsonObject;
				String status;
				try {
					jsonObject = new JSONObject(t2.toString());
					status = jsonObject.getString("status");
					if (status.equals("1")) {

						FinalHttp fh=new FinalHttp();
						String urlString= URL_STR+preferences.getString("uid", "");
						fh.get(urlString, new AjaxCallBack<Object>() {
							@Override
							public void onSuccess(Object t) {
								super.onSuccess(t);
								JSONObject jsonObject;
								try {
									jsonObject = new JSONObject(t.toString()); 
									JSONObject add= jsonObject.getJSONObject("user_defualt_address");
									String UserProvince=add.getString("UserProvince");
									String UserCity=add.getString("UserCity");
									String UserCounty=add.getString("UserCounty");
									String UserAddress=add.getString("UserAddress");
									// The parts are joined without separators; from 10 characters
									// up only the first 9 are kept, so a 12-character address
									// shows 9 characters plus "...".
									String address=UserProvince+UserCity+UserCounty+UserAddress;
									 if (address.length()>=10) {
										 String addString=address.substring(0,9); 
										 wode_shdz.setText(addString+"...");
									}else {
										wode_shdz.setText(address);
									}
								} catch (JSONException e) {
									e.printStackTrace();
								}
							}
						});
					
					}else if (status.equals("0")) {
						wode_shdz.setText("暂无默认地址");
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
		FinalHttp finalHttp=new FinalHttp();
		// This request uses app.getUid() instead of the preferences uid; the count arrives under
		// the key "date" and is shown as-is unless it equals "0".
		finalHttp.get("http://server.example/index.php?s=/Home/Article/newnoticesum/uid/"+app.getUid(), new AjaxCallBack<Object>() {
			@Override
			public void onSuccess(Object t) {
				super.onSuccess(t);
				JSONObject jsonObject;
				try {
					jsonObject = new JSONObject(t.toString());
					String number=jsonObject.getString("date");
					if (number.equals("0")) {
						lingdang_num.setVisibility(View.GONE);
					}else {
						lingdang_num.setVisibility(View.VISIBLE);
						lingdang_num.setText(number);
					}
					
					
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
		}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflate the layout for this fragment
		View rootview = inflater.inflate(R.layout.fragment_wode, container, false);	
		// app and preferences are set before anything else because the listener, the tasks and
		// onResume all read them.
		app= (BaseAplication) getActivity().getApplication();
		
		preferences = getActivity().getSharedPreferences("xiuyixiu", Context.MODE_PRIVATE);
		// mkdir creates only this last folder level, and its result is ignored, so a failure shows
		// up later as a failed avatar write.
		cache=new File(Environment.getExternalStorageDirectory(), "xiuyixiu");	
		if(!cache.exists()){
			cache.mkdir();//建一个文件夹用于缓存
		}
		circle_red = (ImageView) rootview.findViewById(R.id.circle_red);//中奖提示红点
		shouji_img = (ImageView) rootview.findViewById(R.id.shouji_img);//查看是否绑定手机号
		nicheng_Tv = (TextView) rootview.findViewById(R.id.nicheng_Tv);//昵称
		shoujibangding_Tv = (TextView) rootview.findViewById(R.id.shoujibangding_Tv);//手机绑定;根据绑定方式确定手机号
		weibangdingshouji_Layout = (LinearLayout) rootview.findViewById(R.id.weibangdingshouji_Layout);//未绑定手机
		wode_shdz = (TextView) rootview.findViewById(R.id.wode_shdz);//默认收货地址
		yue_Tv = (TextView) rootview.findViewById(R.id.yue_Tv);//余额（秀币）
		lingdang_num = (TextView) rootview.findViewById(R.id.lingdang_num);//铃铛消息数
		header_img = (CircleImageView) rootview.findViewById(R.id.header_img);//头像
		lingdang_Img = (ImageView) rootview.findViewById(R.id.lingdang_Img);//消息通知
		shezhi_Img = (ImageView) rootview.findViewById(R.id.shezhi_Img);//设置
		my_duobaojilu_layout = (RelativeLayout) rootview.findViewById(R.id.my_duobaojilu_layout);//夺宝记录
		my_yanzhengma_layout = (RelativeLayout) rootview.findViewById(R.id.my_yanzhengma_layout);//验证码
		my_xiubichongzhi_layout = (RelativeLayout) rootview.findViewById(R.id.my_xiubichongzhi_layout);//秀币充值
		my_zhongjiang_layout = (RelativeLayout) rootview.findViewById(R.id.my_zhongjiang_layout);//中奖记录
		my_shaidan_layout = (RelativeLayout) rootview.findViewById(R.id.my_shaidan_layout);//晒单管理
		my_shouhuodizhi_layout = (RelativeLayout) rootview.findViewById(R.id.my_shouhuodizhi_layout);//收货地址
		my_shezhi_layout = (RelativeLayout) rootview.findViewById(R.id.my_shezhi_layout);//设置
		my_xingyunkefu_layout = (RelativeLayout) rootview.findViewById(R.id.my_xingyunkefu_layout);//幸运客服
		lingdang_Img.setOnClickListener(mListener);
		shezhi_Img.setOnClickListener(mListener);
		my_xiubichongzhi_layout.setOnClickListener(mListener);
		my_zhongjiang_layout.setOnClickListener(mListener);
		my_shaidan_layout.setOnClickListener(mListener);
		my_shouhuodizhi_layout.setOnClickListener(mListener);
		my_shezhi_layout.setOnClickListener(mListener);
		my_xingyunkefu_layout.setOnClickListener(mListener);
		my_duobaojilu_layout.setOnClickListener(mListener);
		my_yanzhengma_layout.setOnClickListener(mListener);
		// Started before the header listener is attached; the task result lands on views that were
		// all found above.
		if (app.isLogin()) {
			new UserInfoTask().execute();
		}
		header_img.setOnClickListener(mListener);
		FinalHttp fh=new FinalHttp();
		String urlString= URL_STR+preferences.getString("uid", "");
		// Same lookup as the nested one in onResume but with a cut-off of 16: a 12-character
		// address is shown whole here and truncated by the onResume request, so whichever response
		// arrives last decides the text.
		fh.get(urlString, new AjaxCallBack<Object>() {
			@Override
			public void onSuccess(Object t) {
				super.onSuccess(t);
				JSONObject jsonObject;
				try {
					jsonObject = new JSONObject(t.toString());
					JSONObject add= jsonObject.getJSONObject("user_defualt_address");
					String UserProvince=add.getString("UserProvince");
					String UserCity=add.getString("UserCity");
					String UserCounty=add.getString("UserCounty");
					String UserAddress=add.getString("UserAddress");
					String address=UserProvince+UserCity+UserCounty+UserAddress;
					if (address.length()>=16) {
						String addString=address.substring(0,9); 
						wode_shdz.setText(addString+"...");
					}else {
						wode_shdz.setText(address);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
		return rootview;
	}
	
	/**
	 * Builds and shows a custom dialog each time it is called; the four views are final so the
	 * listeners and the network callback can reach them.
	 */
	public void yzm() {
        // 创建一个view
		View view = getActivity().getLayoutInflater().inflate(R.layout.dialog_yanzhengma, null);
        // 讲dialog加载到自定义的布局上
        final Dialog choose = new Dialog(getActivity(), R.style.draw_dialog);
        // 得到EdittText id
        final EditText editText1=  (EditText) view.findViewById(R.id.editText1);
        final TextView dialog_ok= (TextView) view.findViewById(R.id.dialog_ok);
        final TextView textView3= (TextView) view.findViewById(R.id.textView3);
        final TextView textView2= (TextView) view.findViewById(R.id.textView2);
       	textView3.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				choose.dismiss();
			}
		});
       	dialog_ok.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The emptiness check uses the untrimmed text, so input of only spaces passes and
				// is sent as an empty code after trim.
				if (!editText1.getText().toString().equals("")) {
					FinalHttp fh=new FinalHttp();
					AjaxParams params=new AjaxParams();
					params.put("uid", app.getUid());
					params.put("code",editText1.getText().toString().trim());
					fh.post("http://server.example/index.php?s=/Home/City/superMarketInvite",params, new AjaxCallBack<Object>() {
						@Override
						public void onSuccess(Object t) {
							// onSuccess does not call super here; on any parsed reply the input
							// and OK button are hidden, and textView3, which still dismisses the
							// dialog, becomes the only control left.
							JSONObject jsonObject;
							try {
								jsonObject = new JSONObject(t.toString());
								String data=jsonObject.getString("data");
									editText1.setVisibility(View.GONE);
									dialog_ok.setVisibility(View.GONE);
									textView3.setText("确定");
									textView2.setText(data);
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					});
				}
			
			}
		});
        choose.setContentView(view);
   	    //设置弹窗大小
 	    DisplayMetrics dm = new DisplayMetrics();  
 	    getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
        android.view.WindowManager.LayoutParams p = choose.getWindow().getAttributes();  //获取对话框当前的参数值  
        // Integer arithmetic on the screen size, e.g. 1080 by 1920 pixels gives 864 wide and
        // 44160/100 = 441 high.
        p.width = dm.widthPixels*4/5; //宽度设置为屏幕的0.8 
        p.height = dm.heightPixels*23/100; //高度设置为屏幕的0.23 
        choose.getWindow().setAttributes(p);     //设置生效   
	 /*---------用户可取消---------*/ 
	    choose.setCancelable(true);     
	    choose.setCanceledOnTouchOutside(true);     
	    // Reads the attributes again after the size was applied, so setting alpha here keeps the
	    // width and height.
	    android.view.WindowManager.LayoutParams winlp = choose.getWindow().getAttributes();  //获取window的属性   
	    winlp.alpha = 0.9f;     //设置窗口透明的  
	    choose.getWindow().setAttributes(winlp);    //设置生效 
	    choose.show();        //显示对话框
	}
	
	
	
	/**
	 * Set from the "method" field of the user JSON and passed to Gerenxinxi_Activity when the
	 * header is tapped.
	 */
	private String denglufs;
	/**
	 * Fetches the user record over HttpURLConnection; the result string is the raw body, or null
	 * on a non-200 reply or any exception.
	 */
	class UserInfoTask extends AsyncTask<String, Void, String>{
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}
		@Override
		protected String doInBackground(String... params) {
		String result=null;
		try {
			String urlString=URL_STR+app.getUid();
			// Calls getActivity() on the background thread; if the fragment is detached this
			// throws, the catch leaves result null, and onPostExecute returns early.
			sharedPreferences= getActivity().getSharedPreferences("xyx_hb", Context.MODE_PRIVATE); 
			SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
			 
			int bid = sharedPreferences.getInt("bid", -1);
			String time = sharedPreferences.getString("time", "");
			String redpacketTag = sharedPreferences.getString("tag", "0");
			
			// The record id is appended only when tag is "1" and the stored time ends with today's
			// date in yyyy-MM-dd form; an unset bid is sent as -1.
			if(redpacketTag.equals("1")&&time.endsWith(df.format(System.currentTimeMillis()))){
				urlString+="/redpacket_record_id/"+bid;
			}
			
			Log.e("", urlString);
			URL url=new URL(urlString);
			HttpURLConnection conn=(HttpURLConnection) url.openConnection();
			// Only a read timeout of 6 seconds is set; the connect phase uses the connection's
			// default.
			conn.setReadTimeout(6000);
			
			int responseCode=conn.getResponseCode();
			if (responseCode==HttpURLConnection.HTTP_OK) {
				InputStream is=conn.getInputStream();
				// The body is decoded as GB2312 and the lines are joined without newlines, which
				// does not affect JSON parsing.
				InputStreamReader isr=new InputStreamReader(is, "Gb2312");
				BufferedReader br=new BufferedReader(isr);
				StringBuffer buffer=new StringBuffer();
				String line;
				while ((line=br.readLine())!=null) {
					buffer.append(line);
				}
				result=buffer.toString();
				
				br.close();
			}
			// Reached only when no exception occurred; on an exception the catch skips it and null
			// is returned.
			conn.disconnect();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
		}
		
		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			if (getActivity() == null) {
				return;
			}
			if (result==null) {
				Toast.makeText(getActivity(), "请检查您的网络连接", Toast.LENGTH_LONG).show();
			}else {
				try {
					JSONObject jsonObject=new JSONObject(result);
					int status=jsonObject.getInt("status");
					if (status==1) {
						// The red-packet toast is shown once, and the flag is then cleared; tag is
						// reset to "0" so the next lookup omits the record id.
						if (app.isHongbaoTost()) {
							
							Toast.makeText(getActivity(), "您的红包已自动存入您的个人账户，请查收",Toast.LENGTH_SHORT ).show();
							app.setHongbaoTost(false);
						}
						
						sharedPreferences.edit().putString("tag", "0").commit();
						
						JSONObject object=jsonObject.getJSONObject("user");
						String image=object.getString("UserImage");
						String UserBalance=object.getString("UserBalance");
						String UserNickName= object.getString("UserNickName");
						preferences.edit().putString("user_nike_name", UserNickName).commit();
						app.setUser_name(UserNickName);
						String UserPhone=object.getString("UserPhone");
				if (!TextUtils.isEmpty(image)) {
						new AvatarDownloadTask().execute(image);//异步加载网络图片
						}
						nicheng_Tv.setText(UserNickName);yue_Tv.setText(UserBalance);
						// A phone value of "0" means the login method is shown instead; any other
						// value shows the number and makes weibangdingshouji_Layout visible.
						if(UserPhone.equals("0")){
							//不显示手机号
							denglufs=object.getString("method");
							shoujibangding_Tv.setText(denglufs);
						}else{
							//显示手机号
							weibangdingshouji_Layout.setVisibility(View.VISIBLE);
							shoujibangding_Tv.setText(UserPhone);
						}
					}else{
						// On a non-1 status a logged-in user sees two toasts in a row, the success
						// text followed by the failure text, while a logged-out user sees only the
						// login prompt.
						if (app.isLogin()) {
							Toast.makeText(getActivity(), "登录成功", Toast.LENGTH_SHORT).show();
						}
						if(!app.isLogin()){
							Toast.makeText(getActivity(), "请先登录", Toast.LENGTH_SHORT).show();
						}else {							
							Toast.makeText(getActivity(), "用户信息获取失败",Toast.LENGTH_SHORT ).show();
						}
					}

				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			
		}
	}	
	/**
	 * Downloads the avatar to a file and returns its absolute path, or null; each run overwrites
	 * the same file for the current uid.
	 */
	class AvatarDownloadTask extends AsyncTask<String, Void, String>{//下载头像
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}
		@Override
		protected String doInBackground(String... params) {
			String imagePath=params[0];
			File file=new File(cache, app.getUid()+"xiuyixiu.jpg");
			String result=null;
			try {
				URL url=new URL(imagePath);
				HttpURLConnection conn=(HttpURLConnection) url.openConnection();
				conn.setReadTimeout(6000);
				int responseCode=conn.getResponseCode();
				if (responseCode==HttpURLConnection.HTTP_OK) {
					InputStream is=conn.getInputStream();
					FileOutputStream fos =new FileOutputStream(file);
					int len;
					byte[] buf=new byte[1024];
					// Copies the stream in 1024-byte chunks until read returns -1, so an image of
					// any size is written without holding it all in memory.
					while ((len=is.read(buf))!=-1) {
						fos.write(buf, 0, len);
					}
					is.close();
					fos.close();
					result=file.getAbsolutePath();
				}
				conn.disconnect();
			} catch (Exception e) {
				// Deletes any partially written file so a broken image is not left behind; the
				// null result then produces the network toast.
				e.printStackTrace();
				file.delete();
			}
			return result;//返回路径
		}
		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			if (getActivity() == null) {
				return;
			}
			if (result==null) {
				Toast.makeText(getActivity(), "请检查您的网络连接。", Toast.LENGTH_LONG).show();
			}else {
				// BitmapFactory.decodeFile returns null for a file it cannot decode; the bitmap is
				// then rounded with radius 360 before it replaces the header image.
				bitmap=BitmapFactory.decodeFile(result);
				bitmap=BitmapTools.getRoundCornerBitmap(bitmap, 360);
				header_img.setImageBitmap(bitmap);
			}			
		}
		
	}

}
