/*
 * Shows a screen of five tappable rows, and each tap opens WebActivity on a rules page.
 * onCreateView inflates the layout and attaches one shared listener to all five rows. The listener
 * picks the row by view id and builds an Intent with three extras: a title, the flag "isyiwen" set
 * to true, and the page address under "web". Only the title and the address change from row to
 * row.
 */
package com.ixbero.xiuyixiu.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.ixbero.xiuyixiu.BaseFagment;
import com.ixbero.xiuyixiu.R;
import com.ixbero.xiuyixiu.activity.WebActivity;

public class YiWenFragment extends BaseFagment{
	
	/**
	 * Found by id in onCreateView. All five rows get the same mListener, so clicks are told apart
	 * only by view id.
	 */
	private RelativeLayout xiuhongbao_layout,xiupaimai_layout,xiuduobao_layout,xiutongcheng_layout,xiuyixiu_layout;
	
	/**
	 * Kept as a field, but every click builds a new Intent and overwrites it, so no extras carry
	 * over from an earlier tap.
	 */
	private Intent intent;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_yiwen, container, false);
		xiuhongbao_layout = (RelativeLayout) view.findViewById(R.id.xiuhongbao_layout);
		xiupaimai_layout = (RelativeLayout) view.findViewById(R.id.xiupaimai_layout);
		xiuduobao_layout = (RelativeLayout) view.findViewById(R.id.xiuduobao_layout);
		xiutongcheng_layout = (RelativeLayout) view.findViewById(R.id.xiutongcheng_layout);
		xiuyixiu_layout = (RelativeLayout) view.findViewById(R.id.xiuyixiu_layout);
		
		// mListener is set by a field initializer, which runs when the fragment is constructed. It
		// is therefore already non-null when onCreateView runs.
		xiuhongbao_layout.setOnClickListener(mListener);
		xiuduobao_layout.setOnClickListener(mListener);
		xiutongcheng_layout.setOnClickListener(mListener);
		xiupaimai_layout.setOnClickListener(mListener);
		xiuyixiu_layout.setOnClickListener(mListener);
		return view;
	}
	
	/**
	 * To add a row, give it an id in the layout, register this listener for it, and add a case
	 * here. Ids with no case fall to default and do nothing.
	 */
	private OnClickListener mListener = new OnClickListener() {
		
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.xiuyixiu_layout:
				intent = new Intent(getActivity(), WebActivity.class);
				intent.putExtra("title", "\u54bb\u4ebf\u54bb");
				// Every case sends "isyiwen" as true, so WebActivity gets the same flag whichever
				// row was tapped.
				intent.putExtra("isyiwen", true);
				intent.putExtra("web", "http://backend.example/html/rule/xiuyixiu.html");
				startActivity(intent);
				break;
			
			case R.id.xiuhongbao_layout:
				intent = new Intent(getActivity(), WebActivity.class);
				intent.putExtra("title", "\u54bb\u7ea2\u5305");
				intent.putExtra("isyiwen", true);
				intent.putExtra("web", "http://backend.example/html/rule/xiuhongbao.html");
				startActivity(intent);
				break;
			
			case R.id.xiuduobao_layout:
				intent = new Intent(getActivity(), WebActivity.class);
				intent.putExtra("title", "\u54bb\u593a\u5b9d");
				intent.putExtra("isyiwen", true);
				intent.putExtra("web", "http://backend.example/html/rule/xiuduobao.html");
				startActivity(intent);
				break;
				
			case R.id.xiutongcheng_layout:
				intent = new Intent(getActivity(), WebActivity.class);
				intent.putExtra("title", "\u54bb\u540c\u57ce");
				intent.putExtra("isyiwen", true);
				intent.putExtra("web", "http://backend.example/html/rule/xiutongcheng.html");
				startActivity(intent);
				break;
			
			case R.id.xiupaimai_layout:
				intent = new Intent(getActivity(), WebActivity.class);
				intent.putExtra("title", "\u54bb\u62cd\u5356");
				intent.putExtra("isyiwen", true);
				intent.putExtra("web", "http://backend.example/html/rule/xiupaimai.html");
				startActivity(intent);
				break;
	
			default:
				break;
			}
		}
	};

}
