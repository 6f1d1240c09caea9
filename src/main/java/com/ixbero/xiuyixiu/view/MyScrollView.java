package com.ixbero.xiuyixiu.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ScrollView;

/**
 * A ScrollView that reports each scroll change and the lifting of the finger.
 */
public class MyScrollView extends ScrollView {
	private OnScrollListener onScrollListener;

	public MyScrollView(Context context) {
		super(context);
	}

	public MyScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public MyScrollView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void setOnScrollListener(OnScrollListener onScrollListener) {
		this.onScrollListener = onScrollListener;
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		if (onScrollListener != null) {
			onScrollListener.onScroll(t);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (onScrollListener != null && ev.getAction() == MotionEvent.ACTION_UP) {
			onScrollListener.onScrollDwon();
		}
		return super.onTouchEvent(ev);
	}

	public interface OnScrollListener {
		/**
		 * @param scrollY
		 *            the new vertical scroll position
		 */
		void onScroll(int scrollY);

		/**
		 * The finger left the screen.
		 */
		void onScrollDwon();
	}
}
