/*
 * Shows the signed-in user's prize records in a pull-to-refresh list that loads page by page from
 * a server endpoint. onCreate fetches the user's name, shows a locally cached avatar, posts a
 * show-flag update and wires the list and its listeners; onResume resets to page 1 and starts
 * zhongjiangdanTask. That task downloads one page as GB2312 text, parses its JSON rows into maps
 * in the shared list field and refreshes MyAdapter. The page, pageCount, isRefresh and
 * isLoadingMore fields decide whether a load replaces the list (pull-down, resume) or appends to
 * it (pull-up). Tapping a row opens a detail screen chosen from that row's verify_code, view_flg
 * and shop_type, and leaving stores bianliang=4 in preferences.
 */
package com.ixbero.xiuyixiu.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.ixbero.xiuyixiu.BaseActivity;
import com.ixbero.xiuyixiu.BaseAplication;
import com.ixbero.xiuyixiu.R;
import com.ixbero.xiuyixiu.view.pulltorefresh.PullToRefreshBase;
import com.ixbero.xiuyixiu.view.pulltorefresh.PullToRefreshListView;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.tsz.afinal.FinalBitmap;
import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ZhongjiangjiluActivity extends BaseActivity {
	private ImageView back_img;
	/**
	 * One map per record, keyed by the JSON field names; read by the adapter and the click
	 * handler, filled by zhongjiangdanTask.
	 */
	public List<Map<String, String>> list;
	private MyAdapter adapter;
	/**
	 * The task appends the uid, then "/startPage/" and the page number, to this base.
	 */
	private String ZHONGJIANG_URL = "http://app-server.example/index.php?s=/Home/Award/index/userid/";
	private PullToRefreshListView mPullToRefreshListView;
	private SimpleDateFormat mDateFormat = new SimpleDateFormat("MM-dd HH:mm");
	private ListView mListView;
	/**
	 * Next 1-based page to request; after each parsed response it is overwritten with the server's
	 * startPage.
	 */
	private int page = 1;
	/**
	 * Total pages reported by the server; stays 0 until a response arrives, so an earlier pull-up
	 * finds page greater than pageCount and shows the no-more-data toast.
	 */
	private int pageCount = 0;
	private SharedPreferences preferences;
	private LinearLayout zhongjiang_null;
	/**
	 * Set before every shown load; it keeps onPreExecute from opening the dialog and makes
	 * onPostExecute finish the pull indicators.
	 */
	private boolean isRefresh = false;
	/**
	 * True only for pull-up loads, so onPostExecute appends the new rows instead of clearing the
	 * list first.
	 */
	private boolean isLoadingMore = false;
	private BaseAplication app;
	private ImageView zjjl_img;
	private TextView zjjl_name; 
	private String username;
	private String verify_code;
	private int view_flg;
	private File cache,headFile ;
	/**
	 * Loads row images asynchronously; its placeholder is set further down in onCreate.
	 */
	private FinalBitmap bitmap;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_zhongjiangjilu);
		bitmap = FinalBitmap.create(this);
		app = (BaseAplication)getApplication();
		zjjl_img = (ImageView)findViewById(R.id.zjjl_img);
		zjjl_name = (TextView)findViewById(R.id.zjjl_name);
		FinalHttp fh = new FinalHttp();
		// The dialog is closed later by zhongjiangdanTask when rows arrive or the list turns out
		// empty.
		showDialog();
		// Expects JSON shaped like {"user":{"UserName":...}}; a JSONException is printed and
		// leaves the name and avatar unchanged.
		fh.get("http://app-server.example/index.php?s=/Home/User/getUserByID/uid/"+app.getUid(),new AjaxCallBack<Object>() {
			@Override
			public void onSuccess(Object t) {
				super.onSuccess(t);
				
				
				try {
					JSONObject json=new JSONObject(t.toString());
					JSONObject user=json.getJSONObject("user");
					username=user.getString("UserName");
					
					
					//读取数据卡中的头像
					cache = new File(Environment.getExternalStorageDirectory(),"xiuyixiu");
					// The folder is created if missing so the avatar path below can be resolved;
					// when the file is absent the ImageView keeps its layout image.
					if(!cache.exists()){
						cache.mkdir();
					}

					// The avatar file name is the uid followed by "xiuyixiu.jpg".
					headFile = new File(cache,app.getUid()+"xiuyixiu.jpg") ;   
					if(headFile.exists()){
						
						// This local Bitmap hides the FinalBitmap field of the same name inside
						// this block.
						Bitmap bitmap = BitmapFactory.decodeFile(headFile.getAbsolutePath());
						zjjl_img.setImageBitmap(bitmap);
							
					
					}
				
					zjjl_name.setText(username);
				} catch (JSONException e) {
					
					e.printStackTrace();
				}
			}
		});
		
		FinalHttp fHttp = new FinalHttp();
		AjaxParams params = new AjaxParams();
		params.put("uid", app.getUid());
		
		// Posts the uid to the show-flag endpoint; the response is not read.
		fHttp.post("http://app-server.example/index.php?s=/Home/User/update_show_flag/uid", params, new AjaxCallBack<Object>() {
			@Override
			public void onSuccess(Object t) {
				super.onSuccess(t);
				
			}
		});
		list = new ArrayList<Map<String, String>>();
		preferences = getSharedPreferences("xiuyixiu",MODE_PRIVATE);
		zhongjiang_null = (LinearLayout) findViewById(R.id.zhongjiang_null);
		mPullToRefreshListView = (PullToRefreshListView) findViewById(R.id.zhongjiang_List);

		mPullToRefreshListView.setPullRefreshEnabled(true);
		// Scroll loading fires onPullUpToRefresh when the list reaches its end.
		mPullToRefreshListView.setScrollLoadEnabled(true);
		mListView = mPullToRefreshListView.getRefreshableView();
		adapter = new MyAdapter();
		mListView.setAdapter(adapter);

		mPullToRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				// Resetting page to 1 without setting isLoadingMore makes onPostExecute clear the
				// list and refill it from the first page.
				mListView.setAdapter(adapter);
				page = 1;
				isRefresh = true;
				new zhongjiangdanTask().execute();
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				
				// The page is advanced before the check; with pageCount 3 and page 3, page becomes
				// 4, the toast shows and the pull-up indicator is closed without a request.
				page++;
				if(page<=pageCount){
					isLoadingMore = true;
					isRefresh = true;
					new zhongjiangdanTask().execute();
				}else{
					if (page>pageCount) {
						
						Toast.makeText(ZhongjiangjiluActivity.this, "没有更多数据", Toast.LENGTH_SHORT).show();
						dismissDialog();	
					}
					mPullToRefreshListView.onPullUpRefreshComplete();
				}
				
				
			}
		});
		
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
				// view_flg must hold an integer string here, since it is parsed with
				// Integer.parseInt.
				verify_code = list.get(position).get("verify_code");
				view_flg = Integer.parseInt(list.get(position).get("view_flg"));
				String city= list.get(position).get("city");
				String shop_type= list.get(position).get("shop_type");
				String verify_code_url = list.get(position).get("verify_code_url");
				// A non-"0" verify_code opens ZhongjiangmaActivity (flag "0" when view_flg is 1 or
				// shop_type is "2", flag "1" plus aid when view_flg is 0); a "0" code opens
				// ZhongJiangStateActivity instead.
				if (!verify_code.equals("0")) {
					if (view_flg == 1 || shop_type.equals("2")) {
						Intent intent = new Intent(ZhongjiangjiluActivity.this, ZhongjiangmaActivity.class);
						// Assumes 8 rows per server page: position 10 gives startPage 2 and arg2
						// 3, both passed as strings.
						int startPage = position/8+1;
						int indexOnPage = position%8+1;
						intent.putExtra("startPage",startPage+"");
						intent.putExtra("arg2",indexOnPage+"");
						intent.putExtra("userid", app.getUid()+"");
						intent.putExtra("name",list.get(position).get("name").toString());
						intent.putExtra("winid", list.get(position).get("id"));
						intent.putExtra("qs",list.get(position).get("qs"));
						intent.putExtra("flag", "0");
						intent.putExtra("city", city);
						intent.putExtra("share_flag", list.get(position).get("share_flag"));
						intent.putExtra("verify_code", list.get(position).get("verify_code"));
						intent.putExtra("shop_type", shop_type);
						intent.putExtra("verify_code_url", verify_code_url);
						intent.putExtra("verify_flag", list.get(position).get("verify_flag"));
						intent.putExtra("date", list.get(position).get("date"));
						intent.putExtra("luck_num", list.get(position).get("luck_num"));
						intent.putExtra("super_balance", list.get(position).get("super_balance"));
						startActivity(intent);
					}else if (view_flg == 0) {
						// Same page arithmetic as above; this branch also passes the row's aid.
						Intent intent = new Intent(ZhongjiangjiluActivity.this, ZhongjiangmaActivity.class);
						int startPage = position/8+1;
						int indexOnPage = position%8+1;
						intent.putExtra("share_flag", list.get(position).get("share_flag"));
						intent.putExtra("flag", "1");
						intent.putExtra("startPage",startPage+"");
						intent.putExtra("name",list.get(position).get("name").toString());
						intent.putExtra("arg2",indexOnPage+"");
						intent.putExtra("city",city);
						intent.putExtra("verify_code_url", verify_code_url);
						intent.putExtra("userid", app.getUid()+"");
						intent.putExtra("winid", list.get(position).get("id"));
						intent.putExtra("shop_type", shop_type);
						intent.putExtra("aid", list.get(position).get("aid"));
						intent.putExtra("qs",list.get(position).get("qs"));
						intent.putExtra("verify_code", list.get(position).get("verify_code"));
						intent.putExtra("verify_flag", list.get(position).get("verify_flag"));
						intent.putExtra("date", list.get(position).get("date"));
						intent.putExtra("luck_num", list.get(position).get("luck_num"));
						intent.putExtra("super_balance", list.get(position).get("super_balance"));
						startActivity(intent);
					}
				}else {
					Intent intent = new Intent(ZhongjiangjiluActivity.this, ZhongJiangStateActivity.class);
					// Same 8-rows-per-page split as the other branches.
					int startPage = position/8+1;
					int indexOnPage = position%8+1;
					intent.putExtra("startPage",startPage+"");
					intent.putExtra("arg2",indexOnPage+"");
					intent.putExtra("userid", app.getUid()+"");
					intent.putExtra("shop_type", shop_type);
					intent.putExtra("winid", list.get(position).get("id"));
					intent.putExtra("verify_code_url", verify_code_url);
					intent.putExtra("qs",list.get(position).get("qs"));
					intent.putExtra("share_flag", list.get(position).get("share_flag"));
					intent.putExtra("verify_code", list.get(position).get("verify_code"));
					intent.putExtra("verify_flag", list.get(position).get("verify_flag"));
					startActivity(intent);
				}
			}
		});

		// Shown in each row's image until its download finishes.
		bitmap.configLoadingImage(R.drawable.moren);
		
		back_img = (ImageView) findViewById(R.id.back_img);
		back_img.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Writes the same bianliang value as the back-key handler before closing.
				preferences.edit().putInt("bianliang", 4).commit();
				finish();
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Runs after onCreate and on every return to this screen, so each resume reloads page 1
		// into a fresh adapter and replaces the list.
		page = 1;
		isRefresh = true;
		adapter = new MyAdapter();
		mListView.setAdapter(adapter);
		new zhongjiangdanTask().execute();
	}

	private void setLastUpdateTime() {
		String text = formatDateTime(System.currentTimeMillis());
		mPullToRefreshListView.setLastUpdatedLabel(text);
	}

	private String formatDateTime(long time) {
		// A zero time yields an empty label instead of a formatted date.
		if (0 == time) {
			return "";
		}
		return mDateFormat.format(new Date(time));
	}

	/**
	 * Fetches one page of records off the main thread and merges them into list on the main
	 * thread.
	 */
	class zhongjiangdanTask extends AsyncTask<Void, Void, String> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// The dialog opens only when isRefresh is false.
			if(!isRefresh) showDialog();
		}

		@Override
		protected String doInBackground(Void... params) {
			String result = null;
			
			try {
				// A non-200 response leaves result null, and any exception is printed and also
				// returns null; a 10-second read timeout applies.
				URL url = new URL(ZHONGJIANG_URL + app.getUid()+"/startPage/"+page);
				HttpURLConnection conn = (HttpURLConnection)url.openConnection();
				conn.setReadTimeout(10000);
				if(conn.getResponseCode()==HttpURLConnection.HTTP_OK){
					InputStream is = conn.getInputStream();
					// The body is decoded as GB2312 and its lines are joined without separators.
					BufferedReader br = new BufferedReader(new InputStreamReader(is,"Gb2312"));
					StringBuffer buffer = new StringBuffer();
					String line = "";
					while((line = br.readLine())!=null){
						buffer.append(line);
					}
					result = buffer.toString();
					br.close();
				}
				conn.disconnect();
			}  catch (Exception e) {
				e.printStackTrace();
			}
			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			if (result != null) {
				try {
					JSONObject jsonObject = new JSONObject(result);
					// startPage is read as a string and parsed, while pageCount is read as an int.
					page = Integer.parseInt(jsonObject.getString("startPage"));
					pageCount = jsonObject.getInt("pageCount");
					JSONArray array = jsonObject.getJSONArray("data");
					// Clearing happens for pull-down and resume loads; pull-up loads keep the
					// earlier rows and append.
					if (isRefresh && !isLoadingMore) {
						list.clear();
					}
					for (int i = 0; i < array.length(); i++) {
						JSONObject json = array.getJSONObject(i);
						Map<String, String> map = new HashMap<String, String>();
						// Every key is read with getString, so a missing field throws a
						// JSONException; rows added before it stay in the list.
						String imageurl = json.getString("imageurl");
						String verify_code_url = json.getString("verify_code_url");
						String name = json.getString("name");
						String date = json.getString("date");
						String join = json.getString("join");
						String maxPeople = json.getString("maxPeople");
						String PsStatus = json.getString("PsStatus");
						String luck_num = json.getString("luck_num");
						String id = json.getString("id");
						String qs = json.getString("qs");
						String aid = json.getString("aid");
						String view_flg = json.getString("view_flg");
						String verify_flag = json.getString("verify_flag");
						String verify_code = json.getString("verify_code");
						String city = json.getString("city");
						String super_balance = json.getString("super_balance");
						String share_flag = json.getString("share_flag");
						String shop_type = json.getString("shop_type");
						// Any backslash characters are stripped from the image URL before it is
						// stored.
						map.put("imageurl", imageurl.replace("\\", ""));
						map.put("name", name);
						map.put("shop_type", shop_type);
						map.put("verify_code_url", verify_code_url);
						map.put("super_balance", super_balance);
						map.put("date", date);
						map.put("share_flag", share_flag);
						map.put("city", city);
						map.put("qs", qs);
						map.put("join", join);
						map.put("maxPeople", maxPeople);
						map.put("PsStatus", PsStatus);
						map.put("luck_num", luck_num);
						map.put("id", id);
						map.put("aid", aid);
						map.put("view_flg", view_flg);
						map.put("verify_flag", verify_flag);
						map.put("verify_code", verify_code);
						list.add(map);
						// The dialog is dismissed as soon as rows are being added.
						dismissDialog();	
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			// An empty list, including after a failed first load, hides the ListView and shows the
			// empty-state layout.
			if (list.size() == 0) {
				dismissDialog();	
				zhongjiang_null.setVisibility(View.VISIBLE);
				mListView.setVisibility(View.GONE);
			} else {	
				zhongjiang_null.setVisibility(View.GONE);
				mListView.setVisibility(View.VISIBLE);
			}
			// Both pull indicators are closed because the flag does not record which gesture
			// started the load.
			if (isRefresh) {
				mPullToRefreshListView.onPullUpRefreshComplete();
				mPullToRefreshListView.onPullDownRefreshComplete();
				setLastUpdateTime();
				isLoadingMore = false;
				isRefresh = false;
			}
			// Needed so MyAdapter, which reads list directly, redraws the new rows.
			adapter.notifyDataSetChanged();
		}
	}
	
	/**
	 * Builds "key=value" pairs joined by "&" with values URL-encoded in the given charset, e.g.
	 * {a: "x y"} with UTF-8 gives "a=x+y"; the trailing "&" is then removed.
	 */
	public StringBuffer getRequestData(Map<String, String> params, String encode) {
		StringBuffer stringBuffer = new StringBuffer();
		try {
			for (Map.Entry<String, String> entry : params.entrySet()) {
				stringBuffer.append(entry.getKey()).append("=")
						.append(URLEncoder.encode(entry.getValue(), encode))
						.append("&");
			}
			// With an empty map this index is -1, so the exception is caught and an empty buffer
			// is returned.
			stringBuffer.deleteCharAt(stringBuffer.length() - 1);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return stringBuffer;
	}

	/**
	 * Reads the activity's list field directly; getItem and getItemId both return the position.
	 */
	class MyAdapter extends BaseAdapter {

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
			Viewholder holder;
			// Inflated rows keep their looked-up views in a Viewholder tag, so recycled rows skip
			// findViewById.
			if (convertView == null) {
				convertView = getLayoutInflater().inflate(R.layout.zhongjiangjilu_item, null, false);
				holder = new Viewholder();
				holder.header_Img = (ImageView) convertView.findViewById(R.id.shangpin_Img);
				holder.title_name_TView = (TextView) convertView.findViewById(R.id.shangpinmc_Tv);
				holder.time_TView = (TextView) convertView.findViewById(R.id.riqi_Tv);
				holder.state =(TextView) convertView.findViewById(R.id.ps_Tv);
				holder.zhongjiang_all_tv = (TextView) convertView.findViewById(R.id.zongxurenci_Tv);
				holder.myJoin_TView = (TextView) convertView.findViewById(R.id.renci_Tv);
				holder.zhongjiang_lucknum_tv = (TextView) convertView.findViewById(R.id.xingyunma_Tv);
				convertView.setTag(holder);
			} else {
				holder = (Viewholder) convertView.getTag();
			}
			holder.title_name_TView.setText(list.get(position).get("name"));
			holder.time_TView.setText(list.get(position).get("date"));
				holder.myJoin_TView.setText(list.get(position).get("join"));
			holder.zhongjiang_all_tv.setText("总需"+list.get(position).get("maxPeople")+"人次");
			holder.zhongjiang_lucknum_tv.setText(list.get(position).get("luck_num"));
			// PsStatus, share_flag, verify_flag and view_flg must be integer strings, since they
			// are parsed with Integer.parseInt.
			int PsStatus =Integer.parseInt(list.get(position).get("PsStatus"));
			String verify_code = list.get(position).get("verify_code");
			int share_flag =Integer.parseInt(list.get(position).get("share_flag"));
			int verify_flag =Integer.parseInt(list.get(position).get("verify_flag"));
			int view_flg =Integer.parseInt(list.get(position).get("view_flg"));
			// With a non-"0" verify_code the label comes from view_flg, shop_type and the
			// share/verify flags; with "0" it comes from PsStatus, e.g. PsStatus 3 and share_flag
			// 1 give "已晒单".
			if (!verify_code.equals("0")) {
				// "查看兑换码" is the base label here; share_flag 1 replaces it with "已晒单".
				if (view_flg == 1 || list.get(position).get("shop_type").equals("2")) {
						holder.state.setText("查看兑换码");
						if (list.get(position).get("shop_type").equals("2")&&share_flag == 0) {
							holder.state.setText("查看兑换码");
						}
						if (share_flag == 1) {//如果是已经晒过了
							holder.state.setText("已晒单");
						}
				}else if (view_flg == 0) {
						// Later checks can replace this label: verify_flag 1 with share_flag 0
						// gives "我要晒单", and share_flag 1 gives "已晒单".
						holder.state.setText("选择店铺");
					if (verify_flag == 1&&share_flag == 0) {//二维码不为0，并且未晒单
						holder.state.setText("我要晒单");
					}
					if (share_flag == 1) {//如果是已经晒过了
						holder.state.setText("已晒单");
					}
				}
			}else if (PsStatus==0) {
				holder.state.setText("填写信息");
			}else if(PsStatus==2){
				holder.state.setText("确认收货");
			}else if(PsStatus==1){
				holder.state.setText("奖品派发");
			}else if(PsStatus==3){
				if (share_flag==0) {
					holder.state.setText("我要晒单");
				}else {
					holder.state.setText("已晒单");	
				}
				
				
			}else if(PsStatus==4){
				if (share_flag==0) {
					holder.state.setText("我要晒单");
				}else {
					holder.state.setText("已晒单");	
				}
			}
			String urlString=list.get(position).get("imageurl");
			
			
				// FinalBitmap downloads the cleaned image URL into the row, showing the
				// placeholder meanwhile.
				bitmap.display(holder.header_Img,urlString);
		
			
			
			
			
			return convertView;
		}

		/**
		 * Holds one row's view references between getView calls.
		 */
		class Viewholder {
			ImageView header_Img;
			TextView title_name_TView;
			TextView time_TView;
			TextView state;
			TextView myJoin_TView;
			TextView zhongjiang_all_tv;
			TextView zhongjiang_lucknum_tv;
		}

	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first back press (repeat count 0) is handled: it finishes, stores bianliang=4
		// and consumes the event.
		if (keyCode == KeyEvent.KEYCODE_BACK &&event.getRepeatCount() == 0) {
			finish();
			preferences.edit().putInt("bianliang", 4).commit();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}


	
}
