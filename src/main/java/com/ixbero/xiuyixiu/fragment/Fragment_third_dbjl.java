/*
 * Shows the current user's participation records as a paged pull-to-refresh list, each record
 * either still running or already revealed. MyTask downloads one page for the user id held by the
 * application object, then parses the JSON into two parallel lists: field maps in list and held
 * numbers in numlist, which Myadapter reads at the same position. A pull-down goes back to page 1
 * and replaces the rows, while a pull-up moves to the next page and appends, up to the server's
 * pageCount. The flags isRefresh and isLoadingMore carry the gesture's mode from the listener to
 * onPostExecute, which clears them. Row buttons open a number dialog through jx or wjx, or start
 * TcJxxqActivity.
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
import com.ixbero.xiuyixiu.activity.GeRenZhongXinActivity;
import com.ixbero.xiuyixiu.activity.TcJxxqActivity;
import com.ixbero.xiuyixiu.view.CustomProgressDialog;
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

public class Fragment_third_dbjl extends Fragment {

	/**
	 * doInBackground appends the user id, then "/startPage/" and the page, e.g. user 42, page 3
	 * gives ...userid/42/startPage/3.
	 */
	private static final String URL_STR = "http://xyxserver.example/index.php?s=/home/record/all/userid/";
	/**
	 * One map of string fields per record; it must keep the same length and order as numlist
	 * because getView indexes both by position.
	 */
	private List<Map<String, String>> list;
	private PullToRefreshListView mListView;
	private ListView duobao_listview;
	private Myadapter adapter;
	private BaseAplication app;
	private FinalBitmap bitmap;
	/**
	 * A 1-based page number. A pull-up increments it before the check, and a successful parse
	 * overwrites it with the server's startPage.
	 */
	private int page = 1;
	private Dialog dialog;
	private LinearLayout duobao_null;
	 /**
	  * Gives a two-digit month and day, then 24-hour hour and minute, for the last-updated label.
	  */
	 private SimpleDateFormat mDateFormat = new SimpleDateFormat("MM-dd HH:mm");
	  /**
	   * Stays 0 until a response arrives, so a pull-up before then gives page 2 > 0 and only shows
	   * the toast.
	   */
	  private int pageCount = 0;
	  /**
	   * Set for pull-driven loads; onPreExecute then skips the activity's loading dialog and
	   * onPostExecute ends the pull animations.
	   */
	  private boolean isRefresh = false;
	  /**
	   * Tells an appending pull-up apart from a replacing pull-down while isRefresh is true.
	   */
	  private boolean isLoadingMore = false;
	  /**
	   * For each record, the numbers the user holds, kept parallel to list.
	   */
	  List<List<String>> numlist;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView=inflater.inflate(R.layout.activity_fragment_dbjl_all, null);
		duobao_null=(LinearLayout) rootView.findViewById(R.id.duobao_null);
		// Supplies getThirdUid for the request URL.
		app = (BaseAplication) getActivity().getApplication();
		list = new ArrayList<Map<String,String>>();
		numlist=new ArrayList<List<String>>();
		adapter = new Myadapter();
		// Loads each row's picture from its URL into the ImageView.
		bitmap = FinalBitmap.create(getActivity());
		mListView=(PullToRefreshListView) rootView.findViewById(R.id.duobao_listview);
		mListView.setPullRefreshEnabled(true);
		mListView.setScrollLoadEnabled(true);
		
		
	       mListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				
				duobao_listview.setAdapter(adapter);
				// Restarts at the first page; with isLoadingMore false, onPostExecute clears old
				// rows before adding.
				page = 1;
				isRefresh = true;
				new MyTask().execute();
			}
			
			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				// Compares the advanced number: with pageCount 3 and page 3, page becomes 4 > 3,
				// so no request is sent.
				page++;

				if (page <= pageCount) {
					isRefresh = true;
					isLoadingMore = true;
					new MyTask().execute();
				} else {
					Toast.makeText(getActivity(), "没有更多数据", Toast.LENGTH_SHORT)
					.show();
					// No task will run to end the footer animation, so it is ended here.
					mListView.onPullUpRefreshComplete();
				}
			}
		});
		 // The inner ListView is the one that actually holds the adapter.
		 duobao_listview=mListView.getRefreshableView();
		   duobao_listview.setAdapter(adapter);
		   duobao_listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
	
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
		
			}
		});
		// Initial load with isRefresh false, so the activity's dialog is shown and the rows are
		// appended to the empty lists.
		new MyTask().execute();
		return rootView;
	}
	/**
	 * Runs only after a pull-driven load finishes.
	 */
	private void setLastUpdateTime() {
		String text = formatDateTime(System.currentTimeMillis());
		mListView.setLastUpdatedLabel(text);
	}

	private String formatDateTime(long time) {
		if (0 == time) {
			return "";
		}

		return mDateFormat.format(new Date(time));
	}
	/**
	 * Row count comes from list, but each row also reads numlist at the same index.
	 */
	class Myadapter extends BaseAdapter{
		
		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Object getItem(int position) {
			// Returns the index itself, not the record map.
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			// Views are looked up once per inflated row and reused through the tag on recycled
			// rows.
			if(convertView==null){
				convertView=LayoutInflater.from(getActivity()).inflate(R.layout.duobaojilu_item, null);
				holder=new ViewHolder();
				holder.imag=(ImageView) convertView.findViewById(R.id.imag);
				holder.progress=(ProgressBar) convertView.findViewById(R.id.progress);
				holder.title_s=(TextView) convertView.findViewById(R.id.title_s);
				holder.num_all=(TextView) convertView.findViewById(R.id.num_all);
				holder.win=(TextView) convertView.findViewById(R.id.win);
				holder.luck_num=(TextView) convertView.findViewById(R.id.luck_num);
				holder.yicanyu=(TextView) convertView.findViewById(R.id.yicanyu);
				holder.time=(TextView) convertView.findViewById(R.id.time);
				holder.canyu_num=(TextView) convertView.findViewById(R.id.canyu_num);
				holder.ckhm_jx=(TextView) convertView.findViewById(R.id.ckhm_jx);
				holder.ckhm_wjx=(TextView) convertView.findViewById(R.id.ckhm_wjs);
				holder.title=(TextView) convertView.findViewById(R.id.title);
				holder.all=(TextView) convertView.findViewById(R.id.all);
				holder.shengyu=(TextView) convertView.findViewById(R.id.shengyu);
				holder.add=(TextView) convertView.findViewById(R.id.add);
				holder.num=(TextView) convertView.findViewById(R.id.num);
				holder.jiexiao_layout=(LinearLayout) convertView.findViewById(R.id.jiexiao_layout);
				holder.jinxing_layout=(LinearLayout) convertView.findViewById(R.id.jinxing_layout);
				
				convertView.setTag(holder);
			}else{
				holder=(ViewHolder) convertView.getTag();
			}
			// Final so the click listeners capture this row's data; listeners are set again on
			// every bind, so a recycled view acts on its current record.
			final Map<String,String> map=list.get(position);
			final List<String> nmlist=numlist.get(position);
			// Integer.parseInt throws NumberFormatException if reg is not an integer string.
			String reg=map.get("reg");
			// reg 0 or 1: still running, anything else: result revealed
			if(Integer.parseInt(reg)==1||Integer.parseInt(reg)==0){
				holder.jiexiao_layout.setVisibility(View.GONE);
				holder.jinxing_layout.setVisibility(View.VISIBLE);
				// The add button is shown only for reg 0, not for reg 1.
				if(Integer.parseInt(reg)==0){
					holder.add.setVisibility(View.VISIBLE);
				}else{
					holder.add.setVisibility(View.GONE);
				}
				bitmap.display(holder.imag, map.get("picurl"));
				holder.title_s.setText(map.get("name"));
				// The bar's max is the total needed and its progress is the count joined, e.g. all
				// 100 and join 37 fill 37 percent.
				int all=Integer.parseInt(map.get("all"));
				int join=Integer.parseInt(map.get("join"));
				holder.all.setText(String.valueOf(all));
				holder.shengyu.setText(map.get("surplus"));
				// size is the count of the user's numbers, set in onPostExecute.
				holder.num.setText(map.get("size"));
				holder.yicanyu.setText(map.get("join"));
				holder.progress.setMax(all);
				holder.progress.setProgress(join);
				
			}else{
				holder.jiexiao_layout.setVisibility(View.VISIBLE);
				holder.jinxing_layout.setVisibility(View.GONE);
				bitmap.display(holder.imag, map.get("picurl"));
				holder.title_s.setText(map.get("name"));
				// Revealed rows show the total needed, the user's count, the winner, the winning
				// number and the date.
				holder.num_all.setText("总需"+map.get("all")+"人");
				holder.canyu_num.setText(map.get("size"));
				holder.win.setText(map.get("win"));
				holder.luck_num.setText(map.get("number"));
				holder.time.setText(map.get("date"));
			}
			holder.ckhm_jx.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					
					jx(nmlist, map);
				}
			});
			holder.ckhm_wjx.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
			
					wjx(nmlist, map);
				}
			});
			// Starts TcJxxqActivity with this record's aid and qs, plus fixed type and tag values
			// of "1".
			holder.add.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					Intent intent=new Intent(getActivity(),TcJxxqActivity.class);
					intent.putExtra("aid", map.get("aid"));
					intent.putExtra("qs", map.get("qs"));
					intent.putExtra("type", "1");
					intent.putExtra("tag", "1");
					startActivity(intent);
				}
			});
			return convertView;
		}
		class ViewHolder{
			private ImageView imag,imag_img;
			private TextView title_s,num_all,win,luck_num,yicanyu,time,canyu_num;
			private TextView ckhm_jx,ckhm_wjx,add;
			private TextView title,all,shengyu,num;;
			private ProgressBar progress;
			private TextView win_num;
			private TextView line;
			LinearLayout jiexiao_layout,jinxing_layout;
		}
		
	}
    /**
     * Shows the user's numbers as plain text. ["101","205"] prints as "[101, 205]", then becomes
     * "[101  205]" once the commas are replaced, then "101  205" with both brackets cut. An empty
     * list gives "".
     */
    public void wjx(List<String> nmlist,Map<String,String> map){
    	
    	View view=getActivity().getLayoutInflater().inflate(R.layout.dialog_ckhm, null);
  		
  		final Dialog choose=new Dialog(getActivity(), R.style.draw_dialog);
  		
  		TextView dialog_title=(TextView) view.findViewById(R.id.dialog_title);
  		dialog_title.setText(map.get("name"));
  		TextView dialog_1=(TextView) view.findViewById(R.id.dialog_1);
  		String all1=nmlist.toString().replaceAll(",", " ");
  		String all2=all1.substring(0, all1.length()-1);
  		String all3=all2.substring(1);
  		dialog_1.setText(all3);
  		
  		Button dialog_ok=(Button) view.findViewById(R.id.dialog_ok);

		dialog_ok.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
	            choose.dismiss();
			}
		});
		 choose.setContentView(view);
		DisplayMetrics metrics=new DisplayMetrics();
		getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);
		WindowManager.LayoutParams params=choose.getWindow().getAttributes();
		// 80% of screen width and 40% of height, e.g. 1080x1920 pixels gives 864x768.
		params.width=metrics.widthPixels*4/5;
		params.height=metrics.heightPixels*4/10;
		choose.getWindow().setAttributes(params);
		choose.setCancelable(true);
		choose.setCanceledOnTouchOutside(true);
		WindowManager.LayoutParams winlp=choose.getWindow().getAttributes();
		// Makes the dialog window slightly translucent.
		winlp.alpha=0.9f;
		choose.getWindow().setAttributes(winlp);
		choose.show();

    }
    /**
     * Builds the same number text as wjx, but marks the winning number in red when the user holds
     * it.
     */
    public void jx(List<String> nmlist,Map<String,String> map){
    	
    	View view=getActivity().getLayoutInflater().inflate(R.layout.dialog_ckhm, null);
  		
  		final Dialog choose=new Dialog(getActivity(), R.style.draw_dialog);
  		
  		TextView dialog_title=(TextView) view.findViewById(R.id.dialog_title);
  		TextView dialog_1=(TextView) view.findViewById(R.id.dialog_1);
  		Button dialog_ok=(Button) view.findViewById(R.id.dialog_ok);
  		dialog_title.setText(map.get("name"));
  		String all=nmlist.toString();
  		System.out.println(nmlist+"------------------");
  		String all1=all.replaceAll(",", " ");
  		String all2=all1.substring(0, all1.length()-1);
  		String all3=all2.substring(1);
  		
  		// highlight the winning number in red if it is among the user's numbers
  		for(int i=0;i<nmlist.size();i++){
  			if( map.get("number").equals(nmlist.get(i))){
  	  			// A string under 9 characters is coloured whole, e.g. "101  205" (8 chars) turns
  	  			// entirely red.
  	  			if(all3.length()<9){
  	  				dialog_1.setText(all3);
  	  				dialog_1.setTextColor(Color.RED);
  	  			}else{
  	  				
  	  				
  	  	  		// The span starts at the first occurrence of the winning text, e.g. "101  205
  	  	  		// 309" with 205 colours chars 5 to 7.
  	  	  		int fstart = all3.indexOf(map.get("number"));
  	  		     int fend = fstart+map.get("number").length();
  	  		    SpannableStringBuilder style=new SpannableStringBuilder(all3);
  	  		    style.setSpan(new ForegroundColorSpan(Color.RED),fstart,fend,Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
  	  		    dialog_1.setText(style);
  	  			}
  	  			break;
  	  			
  			}else{
  				// Each non-matching number sets the plain text, so the plain text stays when
  				// nothing matches.
  				dialog_1.setText(all3);
  			}
  		}
		dialog_ok.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
	            choose.dismiss();
			}
		});
		 choose.setContentView(view);
		DisplayMetrics metrics=new DisplayMetrics();
		getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);
		WindowManager.LayoutParams params=choose.getWindow().getAttributes();
		params.width=metrics.widthPixels*4/5;
		params.height=metrics.heightPixels*4/10;
		choose.getWindow().setAttributes(params);
		choose.setCancelable(true);
		choose.setCanceledOnTouchOutside(true);
		WindowManager.LayoutParams winlp=choose.getWindow().getAttributes();
		winlp.alpha=0.9f;
		choose.getWindow().setAttributes(winlp);
		choose.show();
 
    }
	boolean flag;
	/**
	 * Fetches one page and merges it into list and numlist on the UI thread.
	 */
	class MyTask extends AsyncTask<Void, Void, String> {

		private CustomProgressDialog dialog;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Only the initial, non-pull load shows the activity's dialog.
			if ( !isRefresh )
				((GeRenZhongXinActivity)getActivity()).showDialog();
		}

		@Override
		protected String doInBackground(Void... params) {
			String result = null;
			try {
				java.net.URL url=new URL(URL_STR+app.getThirdUid()+"/startPage/"+page);
				HttpURLConnection conn=(HttpURLConnection) url.openConnection();
		        conn.setConnectTimeout(20000);
		        // Only an HTTP 200 body is read; other codes or any exception leave result null.
		        if(conn.getResponseCode()==HttpURLConnection.HTTP_OK){
		          InputStream is=conn.getInputStream();
		          // The body is decoded as GB2312, one line after another, with line breaks
		          // dropped.
		          BufferedReader br=new BufferedReader(new InputStreamReader(is, "Gb2312"));
		          StringBuffer buffer=new StringBuffer();
		          String line=null;
		          while ((line=br.readLine())!=null) {
		            buffer.append(line);
		          }
		          result=buffer.toString();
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
			if ( dialog != null && dialog.isShowing() ) {
				dialog.dismiss();
			}
			// If the fragment detached while the task ran, no UI is touched.
			if (getActivity() == null) {
				return;
			}
			((GeRenZhongXinActivity)getActivity()).dismissDialog();
			if (result != null){
				try {
					JSONObject jsonObject = new JSONObject(result);
					// Page state follows the server's reply, so the next pull-up counts from the
					// page actually returned.
					page = Integer.parseInt(jsonObject.getString("startPage"));
					pageCount = jsonObject.getInt("pageCount");
				
					JSONArray dataArray=jsonObject.getJSONArray("data");
					// A pull-down replaces the rows, while a pull-up or the initial load appends
					// to them.
					if (isRefresh && !isLoadingMore){
						list.clear();
						numlist.clear();
					}
					for(int i=0;i<dataArray.length();i++){
						Map<String, String> map=new HashMap<String, String>();
						JSONObject object=dataArray.getJSONObject(i);
						List<String> l=new ArrayList<String>();
						// Each record's all_numbers array feeds both numlist and the size field.
						JSONArray numarray=object.getJSONArray("all_numbers");
						for(int j=0;j<numarray.length();j++){
							String num=numarray.getString(j);
							l.add(num);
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
						map.put("size", String.valueOf(numarray.length()));
						// The map and its numbers are added together at the end of an iteration,
						// so a parse failure drops the failing record and the ones after it but
						// keeps the earlier ones.
						list.add(map);
						numlist.add(l);
					}
					((GeRenZhongXinActivity)getActivity()).dismissDialog();
				} catch (Exception e) {
					e.printStackTrace();
				}
				// The empty-state layout shows whenever no rows remain after parsing.
				if (list.size()==0) {
					((GeRenZhongXinActivity)getActivity()).dismissDialog();
					duobao_null.setVisibility(View.VISIBLE);
				} else {
					duobao_null.setVisibility(View.GONE);
				}
			} else if (isLoadingMore) {
				// A failed pull-up steps the page back, so the next pull-up asks for the same page
				// again.
				page--;
			}
			// Ends both pull animations, stamps the time and clears both flags for the next
			// gesture.
			if ( isRefresh ) {
				mListView.onPullUpRefreshComplete();
				mListView.onPullDownRefreshComplete();
				setLastUpdateTime();
				isRefresh = false;
				isLoadingMore = false;
			}
			// Runs on every outcome so the list matches list and numlist.
			adapter.notifyDataSetChanged();
		}

	}

}
