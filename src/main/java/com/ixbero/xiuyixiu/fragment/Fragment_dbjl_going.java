/*
 * Shows the current user's records as a paged, pull-to-refresh list loaded as JSON from a server.
 * onCreateView wires the list, the adapter and the refresh listeners, then starts the first
 * MyTask. MyTask downloads one page in the background and parses it into two index-aligned lists,
 * list and numlist, which Myadapter reads by position. The flags isRefresh and isLoadingMore are
 * set by the pull listeners and cleared after each refresh finishes. They decide whether a page
 * replaces or extends the lists, and whether the refresh indicators are closed. Tapping a row
 * opens TcJxxqActivity, and a row's numbers link opens a dialog through jx.
 */
package com.ixbero.xiuyixiu.fragment;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.ixbero.xiuyixiu.BaseAplication;
import com.ixbero.xiuyixiu.R;
import com.ixbero.xiuyixiu.activity.TcJxxqActivity;
import com.ixbero.xiuyixiu.view.pulltorefresh.PullToRefreshBase;
import com.ixbero.xiuyixiu.view.pulltorefresh.PullToRefreshListView;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.tsz.afinal.FinalBitmap;

import org.json.JSONArray;
import org.json.JSONObject;

public class Fragment_dbjl_going extends Fragment{
	
	private ListView duobao_listview;
	private FinalBitmap bitmap;
	private BaseAplication app;
	private PullToRefreshListView mListView;
	/**
	 * Entry i holds the all_numbers values of record i in list, so both lists are always cleared
	 * and appended together.
	 */
	List<List<String>> numlist;
	/**
	 * One map of string fields per record, keyed by the JSON field names.
	 */
	private List<Map<String, String>> list;
	private LinearLayout duobao_null;
	Myadapter adapter;
	private static final String URL_STR = "http://api.server.example/index.php?s=/home/record/jx/userid/";
	/**
	 * 1-based page number, replaced by the server's startPage after each successful parse.
	 */
	private int page =1;
	/**
	 * Stays 0 until the first response arrives, so a pull-up before then fails the page check and
	 * shows the no-more-data toast.
	 */
	private int pageCount = 0;
	/**
	 * Set by both pull gestures and cleared in onPostExecute; while false, finished loads do not
	 * close the refresh indicators.
	 */
	private boolean isRefresh = false;
	/**
	 * Marks a pull-up load, so its results are appended and a failed fetch rolls page back.
	 */
	private boolean isLoadingMore = false;
	private SimpleDateFormat mDateFormat = new SimpleDateFormat("MM-dd HH:mm");
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		View view = inflater.inflate(R.layout.activity_fragment_dbjl_all, null);
		duobao_null = (LinearLayout) view.findViewById(R.id.duobao_null);
		app = (BaseAplication) getActivity().getApplication();
		list = new ArrayList<Map<String, String>>();
		numlist = new ArrayList<List<String>>();
		adapter = new Myadapter();
		bitmap = FinalBitmap.create(getActivity());
		mListView = (PullToRefreshListView) view.findViewById(R.id.duobao_listview);
		mListView.setPullRefreshEnabled(true);
		mListView.setScrollLoadEnabled(true);
		mListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>(){

			@Override
			public void onPullDownToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				duobao_listview.setAdapter(adapter);
				// Pull-down asks for page 1 with isLoadingMore false, so onPostExecute clears both
				// lists before adding the new page.
				page = 1;
				isRefresh = true;
				new MyTask().execute();
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				page++;
				// Example: with pageCount 3, moving from page 2 to 3 fetches, but moving to 4
				// shows the toast instead.
				if(page<=pageCount){
					isLoadingMore = true;
					isRefresh = true;
					new MyTask().execute();
				}else{
					Toast.makeText(getActivity(), "没有更多数据", Toast.LENGTH_SHORT).show();
					// The footer is closed here because no task will run to close it.
					mListView.onPullUpRefreshComplete();
				}
			}
			
								
		});
		duobao_listview = mListView.getRefreshableView();
		duobao_listview.setAdapter(adapter);
		duobao_listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View arg1, int position, long arg3) {
				Intent intent = new Intent(getActivity(),TcJxxqActivity.class);
				intent.putExtra("aid", list.get(position).get("aid"));
				intent.putExtra("qs", list.get(position).get("qs"));
				startActivity(intent);
			}
		});
		// The first load runs with isRefresh false, so rows are appended to the empty lists and no
		// indicator is closed.
		new MyTask().execute();
		return view;
	}
	
	//自动获取最新数据 时间
		private void setLastUpdateTime() {
			String text = formatDateTime(System.currentTimeMillis());
			mListView.setLastUpdatedLabel(text);
		}
		private String formatDateTime(long time) {
			// A zero time yields an empty label instead of a formatted date.
			if (0 == time) {
				return "";
			}
			return mDateFormat.format(new Date(time));
		}
		
	/**
	 * Builds and shows a dialog titled with the record's name, listing all its numbers and marking
	 * the record's number in red.
	 */
	public void jx(List<String> nmlist , final Map<String, String> map){
		
		
		View view = getActivity().getLayoutInflater().inflate(com.ixbero.xiuyixiu.R.layout.dialog_ckhm, null);
		final Dialog choose = new Dialog(getActivity(), com.ixbero.xiuyixiu.R.style.draw_dialog);
		TextView dialog_title  = (TextView) view.findViewById(com.ixbero.xiuyixiu.R.id.dialog_title);
		dialog_title.setText(map.get("name"));
		TextView dialog_1  = (TextView)view.findViewById(com.ixbero.xiuyixiu.R.id.dialog_1);	
		Button dialog_ok  = (Button)view.findViewById(com.ixbero.xiuyixiu.R.id.dialog_ok);
		dialog_ok.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				choose.dismiss();
			}
		});
		
		// Example: ["101","102"] becomes "[101, 102]", then "[101  102]", then the brackets are
		// cut off, leaving "101  102".
		String all = nmlist.toString();
		all = all.replaceAll(",", " ");
		all = all.substring(0, all.length()-1);
		all = all.substring(1);
		
		// A short string, such as a single number, is coloured red as a whole.
		if(all.length()<9){
			dialog_1.setText(all);
			dialog_1.setTextColor(Color.RED);
		}else{
			// indexOf finds only the first match; when the number is absent fstart is -1 and no
			// span is set.
			int fstart = all.indexOf(map.get("number"));
			int fend = fstart +  map.get("number").length();
			SpannableStringBuilder style=new SpannableStringBuilder(all);
			if (fstart >= 0) {
				style.setSpan(new ForegroundColorSpan(Color.RED),fstart,fend,Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
			}
			dialog_1.setText(style);
		}
		
		
		for (int i = 0; i < nmlist.size(); i++) {
			if (map.get("number").equals(nmlist.get(i))) {
				
			}
		}
		
		
		choose.setContentView(view);
		DisplayMetrics dm = new DisplayMetrics();
		getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
		WindowManager.LayoutParams p = choose.getWindow().getAttributes(); // 获取对话框当前的参数值
		// Integer arithmetic: on a 1080-pixel-wide screen the dialog is 864 pixels wide, and its
		// height is 4/10 of the screen.
		p.width = dm.widthPixels * 4 / 5; // 宽度设置为屏幕的4/5
		p.height = dm.heightPixels * 4 / 10; 
		choose.getWindow().setAttributes(p); // 设置生效
		choose.setCancelable(true); // 点击“返回键”可关闭
		choose.setCanceledOnTouchOutside(true); //点击对话框以外的地方可关闭
		WindowManager.LayoutParams winlp = choose.getWindow().getAttributes();
		// Makes the dialog window slightly transparent.
		winlp.alpha = 0.9f; 
		choose.getWindow().setAttributes(winlp);
		choose.show();
		
	}
	
		
		 /**
		  * Fetches the page named by the page field and applies the JSON response to the lists and
		  * the list view.
		  */
		 class MyTask extends AsyncTask<Void, Void, String>{

			 @Override
			protected void onPreExecute() {
				super.onPreExecute();				
			}
			@Override
			protected String doInBackground(Void... params) {
				String result = null;
				try {
					// The user id and the page number are read when the background work runs.
					URL url = new URL(URL_STR+app.getUid()+"/startPage/"+page);
					HttpURLConnection conn = 
							(HttpURLConnection)url.openConnection();
					// Only a read timeout is set here; the connection itself has no explicit
					// timeout.
					conn.setReadTimeout(20000);
					// Any status other than 200 leaves result null.
					if(conn.getResponseCode() == HttpURLConnection.HTTP_OK){
						
						InputStream is = conn.getInputStream();
						
						BufferedReader br = 
								new BufferedReader(new InputStreamReader(is,"Gb2312"));
						StringBuffer buffer = new StringBuffer();
						String line;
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
				if(result!=null){
					try {
						JSONObject jsonObject = new JSONObject(result);
						
						// The page number from the server replaces the local counter.
						page = Integer.parseInt(jsonObject.getString("startPage"));
						pageCount = jsonObject.getInt("pageCount");
						JSONArray dataArray = jsonObject.getJSONArray("data");
						// Only a pull-down refresh replaces the data; the first load and pull-up
						// loads append to it.
						if(isRefresh&&!isLoadingMore){
							list.clear();
							numlist.clear();
						}
						// If a record lacks one of the keys below, getString throws. The remaining
						// records are skipped, while rows already added stay in the lists.
						for (int i = 0; i < dataArray.length(); i++) {
							Map<String, String> map = new HashMap<String, String>();
							List<String> numList = new ArrayList<String>();
							JSONObject object = dataArray.getJSONObject(i);
							//所有号码
							JSONArray numarray = object.getJSONArray("all_numbers");
							for (int j = 0; j < numarray.length(); j++) {
								String num = numarray.getString(j);
								numList.add(num);
							}
							map.put("picurl", object.getString("picurl"));
							map.put("name", object.getString("name"));
							map.put("all", object.getString("all"));
							map.put("join", object.getString("join"));
							map.put("winjoin", object.getString("winjoin"));
							map.put("aid", object.getString("aid"));
							map.put("qs", object.getString("qs"));
							map.put("win", object.getString("win"));
							map.put("number", object.getString("number"));
							map.put("date", object.getString("date"));
							map.put("reg", object.getString("reg"));
							map.put("surplus", object.getString("surplus"));
							list.add(map);
							numlist.add(numList);
						}
						// Shows the empty-state layout when no records are held after parsing.
						if(list.size()==0){
							duobao_null.setVisibility(View.VISIBLE);
							
						}else{
							duobao_null.setVisibility(View.GONE);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}else if(isLoadingMore){
					// A failed pull-up undoes its page++ so the next pull-up asks for the same
					// page again.
					page--;
				}
				// Closes both indicators, because either pull gesture may have started this task.
				if(isRefresh){
					mListView.onPullUpRefreshComplete();
					mListView.onPullDownRefreshComplete();
					setLastUpdateTime();
					isRefresh = false;
					isLoadingMore = false;
				}
				adapter.notifyDataSetChanged();
			}
		}
		
		 
		class Myadapter extends BaseAdapter{
			   
			@Override
			public int getCount() {				
				return list.size();
			}
			@Override
			public Object getItem(int position) {				
				// Returns the position itself, not the record map.
				return position;
			}
			@Override
			public long getItemId(int position) {
				return position;
			}
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				ViewHolder holder;
				final Map<String,String> map;
				final List<String> nmlist;
				// Inflates and caches the child views only for a new row; recycled rows reuse the
				// holder stored in the tag.
				if(convertView==null){
					convertView = LayoutInflater.from(getActivity()).inflate(R.layout.duobaojilu_item, null);
					holder = new ViewHolder();
					holder.imag = (ImageView) convertView.findViewById(R.id.imag);
					holder.progress = (ProgressBar) convertView.findViewById(R.id.progress);
					holder.title_s = (TextView) convertView.findViewById(R.id.title_s);	
					holder.num_all = (TextView) convertView.findViewById(R.id.num_all);
					holder.win = (TextView) convertView.findViewById(R.id.win);
					holder.luck_num = (TextView) convertView.findViewById(R.id.luck_num);
					holder.time = (TextView) convertView.findViewById(R.id.time);
					holder.canyu_num = (TextView) convertView.findViewById(R.id.canyu_num);
					holder.ckhm_jx = (TextView) convertView.findViewById(R.id.ckhm_jx);//查看号码
					
					holder.title = (TextView) convertView.findViewById(R.id.title);
					holder.all = (TextView) convertView.findViewById(R.id.all);
					holder.shengyu = (TextView) convertView.findViewById(R.id.shengyu);
					holder.num = (TextView) convertView.findViewById(R.id.num);
					holder.add = (TextView) convertView.findViewById(R.id.add);				
					
					holder.jiexiao_layout = (LinearLayout) convertView.findViewById(R.id.jiexiao_layout);
					holder.jinxing_layout = (LinearLayout) convertView.findViewById(R.id.jinxing_layout);
					convertView.setTag(holder);
				}else{
					holder = (ViewHolder) convertView.getTag();
				}
				
				map = list.get(position);
				nmlist = numlist.get(position);
				
				String reg = map.get("reg");
				
				// Every row shows the jiexiao layout and hides the jinxing layout.
				holder.jiexiao_layout.setVisibility(View.VISIBLE);
				holder.jinxing_layout.setVisibility(View.GONE);
				// Fields are filled only when reg is neither 0 nor 1; a non-numeric reg throws
				// NumberFormatException.
				if(Integer.parseInt(reg)!=1 && Integer.parseInt(reg)!=0){//判断 是否 结束
					bitmap.display(holder.imag, map.get("picurl"));
					holder.title_s.setText(map.get("name"));
					holder.num_all.setText("总需"+map.get("all")+"人");
					// The participation count shown is the number of entries in this record's
					// all_numbers.
					holder.canyu_num.setText(nmlist.size()+"");
					
					holder.win.setText(map.get("win"));
					holder.luck_num.setText(map.get("number"));//number
					holder.time.setText(map.get("date"));//date
					
				}
				// The listener is set on every bind, so a recycled view opens the dialog for its
				// current record.
				holder.ckhm_jx.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						jx(nmlist,map);
					}
				});
				
				return convertView;
			}	
			
			/**
			 * Holds the child views looked up once per inflated row.
			 */
			class ViewHolder{
				private ImageView imag; 
				private TextView title,title_s, shengyu, num,add ,all,win_num;//all总需参与		
				private TextView num_all,win,luck_num,time ,canyu_num;
				private TextView ckhm_jx;//查看号码 or 去揭晓
				private TextView line;//中线
				private ProgressBar progress;//进度条
				LinearLayout jiexiao_layout,jinxing_layout;
			}
		}
		
		
}
