package com.ixbero.xiuyixiu.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

/**
 * A HorizontalScrollView holding one row (a horizontal LinearLayout) from the start;
 * initDatas fills the row with the adapter's views.
 */
public class MyHorizontalScrollView extends HorizontalScrollView {
	private LinearLayout mContainer;

	public MyHorizontalScrollView(Context context) {
		super(context);
		addRow();
	}

	public MyHorizontalScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public MyHorizontalScrollView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * From a layout: the row given there, else a new one.
	 */
	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		if (getChildCount() > 0 && getChildAt(0) instanceof LinearLayout) {
			mContainer = (LinearLayout) getChildAt(0);
		} else {
			addRow();
		}
	}

	private void addRow() {
		mContainer = new LinearLayout(getContext());
		mContainer.setOrientation(LinearLayout.HORIZONTAL);
		addView(mContainer, new LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.MATCH_PARENT));
	}

	public void initDatas(HorizontalScrollViewAdapter adapter) {
		mContainer.removeAllViews();
		for (int i = 0; i < adapter.getCount(); i++) {
			mContainer.addView(adapter.getView(i, mContainer));
		}
	}
}
