package com.ixbero.xiuyixiu.view.pulltorefresh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.ListView;

/**
 * Pull to refresh around a ListView. With scroll loading on, scrolling the list to its last item
 * calls onPullUpToRefresh once, until onPullUpRefreshComplete. The list holds no header or footer
 * rows, so its positions index the adapter's data.
 */
public class PullToRefreshListView extends PullToRefreshBase<ListView> implements OnScrollListener {
	/** Whether the last item was in sight at the last scroll event. */
	private boolean mLastItemVisible;

	public PullToRefreshListView(Context context) {
		super(context);
		getRefreshableView().setOnScrollListener(this);
	}

	public PullToRefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		getRefreshableView().setOnScrollListener(this);
	}

	@Override
	protected ListView createRefreshableView(Context context, AttributeSet attrs) {
		return new ListView(context);
	}

	@Override
	protected boolean isReadyForPullDown() {
		ListView list = getRefreshableView();
		if (list.getCount() == 0) {
			return true;
		}
		if (list.getFirstVisiblePosition() == 0) {
			View first = list.getChildAt(0);
			return first != null && first.getTop() >= list.getPaddingTop();
		}
		return false;
	}

	@Override
	protected boolean isReadyForPullUp() {
		ListView list = getRefreshableView();
		if (list.getCount() == 0) {
			return true;
		}
		if (list.getLastVisiblePosition() == list.getCount() - 1) {
			View last = list.getChildAt(list.getChildCount() - 1);
			return last != null && last.getBottom() <= list.getHeight() - list.getPaddingBottom();
		}
		return false;
	}

	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}

	/**
	 * Loads when the last item comes into sight in a list longer than its view; a list that
	 * fits whole does not load by itself.
	 */
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
			int totalItemCount) {
		boolean lastItemVisible = totalItemCount > 0
				&& firstVisibleItem + visibleItemCount >= totalItemCount;
		if (lastItemVisible && !mLastItemVisible && isScrollLoadEnabled() && !fitsWhole()) {
			startLoading();
		}
		mLastItemVisible = lastItemVisible;
	}

	private boolean fitsWhole() {
		ListView list = getRefreshableView();
		if (list.getFirstVisiblePosition() > 0
				|| list.getChildCount() < list.getCount()) {
			return false;
		}
		View first = list.getChildAt(0);
		View last = list.getChildAt(list.getChildCount() - 1);
		return first != null && first.getTop() >= list.getPaddingTop()
				&& last.getBottom() <= list.getHeight() - list.getPaddingBottom();
	}
}
