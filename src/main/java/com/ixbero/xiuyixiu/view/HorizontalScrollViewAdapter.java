/*
 * Builds one row view per winner record for MyHorizontalScrollView.initDatas, which calls getCount
 * and then getView for each index. Each row is exactly as wide as the screen. It holds a circular
 * avatar loaded from "UserImage" over a placeholder, and one line of text built from
 * "UserNickName", "redpacket_name" and "get_money".
 */
package com.ixbero.xiuyixiu.view;

import java.util.List;
import java.util.Map;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixbero.xiuyixiu.R;
import com.ixbero.xiuyixiu.tools.BitmapTools;
import com.ixbero.xiuyixiu.tools.GetDataUtil;

/**
 * The views of the latest red-packet winners for MyHorizontalScrollView: one a screen wide per
 * winner, with the avatar, the nickname, the packet and the money won.
 */
public class HorizontalScrollViewAdapter {
	private Context mContext;
	/**
	 * The list is kept by reference, and rows are built from it only when initDatas runs.
	 */
	private List<Map<String, String>> mDatas;

	public HorizontalScrollViewAdapter(Context context, List<Map<String, String>> mDatas) {
		this.mContext = context;
		this.mDatas = mDatas;
	}

	public int getCount() {
		return mDatas.size();
	}

	public View getView(int position, ViewGroup parent) {
		Map<String, String> map = mDatas.get(position);
		// Both sizes are converted from dp to pixels. At density 2 they become 20 (10*2+0.5
		// truncated) and 72 (36*2+0.5 truncated).
		int padding = GetDataUtil.dip2px(mContext, 10);
		int imgSize = GetDataUtil.dip2px(mContext, 36);

		LinearLayout item = new LinearLayout(mContext);
		item.setOrientation(LinearLayout.HORIZONTAL);
		item.setGravity(Gravity.CENTER_VERTICAL);
		item.setPadding(padding, padding / 2, padding, padding / 2);
		// The width is set to the full screen in pixels, so each winner fills one screen-wide page
		// of the scrolling row.
		item.setLayoutParams(new LinearLayout.LayoutParams(
				mContext.getResources().getDisplayMetrics().widthPixels,
				LinearLayout.LayoutParams.MATCH_PARENT));

		CircleImageView img = new CircleImageView(mContext);
		img.setScaleType(CircleImageView.ScaleType.CENTER_CROP);
		// The placeholder shows until the download finishes and stays if it fails.
		img.setImageResource(R.drawable.moren);
		item.addView(img, new LinearLayout.LayoutParams(imgSize, imgSize));
		BitmapTools.returnBitMap(map.get("UserImage"), img);

		TextView text = new TextView(mContext);
		text.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
		text.setTextColor(Color.DKGRAY);
		text.setSingleLine(true);
		text.setPadding(padding, 0, 0, 0);
		// A missing key is printed as "null" by string concatenation. For example, a get_money of
		// "5" ends the text with "中抢到5元".
		text.setText("恭喜" + map.get("UserNickName") + "在" + map.get("redpacket_name")
				+ "中抢到" + map.get("get_money") + "元");
		item.addView(text, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT));
		return item;
	}
}
