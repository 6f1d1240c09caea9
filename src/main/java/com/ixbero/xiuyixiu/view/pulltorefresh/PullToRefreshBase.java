package com.ixbero.xiuyixiu.view.pulltorefresh;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A vertical LinearLayout holding a refreshable view between a header and a footer line.
 * Dragging down while the view shows its top calls onPullDownToRefresh, dragging up while it
 * shows its bottom (pull or scroll loading on) calls onPullUpToRefresh, each once the drag passes
 * the line's height; the line stays until the matching ...RefreshComplete.
 */
public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

	public interface OnRefreshListener<V extends View> {
		void onPullDownToRefresh(final PullToRefreshBase<V> refreshView);

		void onPullUpToRefresh(final PullToRefreshBase<V> refreshView);
	}

	private static final int PULL_NONE = 0;
	private static final int PULL_DOWN = 1;
	private static final int PULL_UP = 2;

	private T mRefreshableView;
	private TextView mHeaderView;
	private TextView mFooterView;
	private OnRefreshListener<T> mRefreshListener;
	private boolean mPullRefreshEnabled = true;
	private boolean mPullLoadEnabled = false;
	private boolean mScrollLoadEnabled = false;
	private boolean mPullDownRefreshing = false;
	private boolean mPullUpRefreshing = false;
	private CharSequence mLastUpdatedLabel;
	private int mTouchSlop;
	private int mRefreshHeight;
	private float mDownY;
	private int mPullMode = PULL_NONE;
	private int mPullHeight;

	public PullToRefreshBase(Context context) {
		super(context);
		init(context, null);
	}

	public PullToRefreshBase(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context, attrs);
	}

	private void init(Context context, AttributeSet attrs) {
		setOrientation(VERTICAL);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		mRefreshHeight = (int) (50 * getResources().getDisplayMetrics().density + 0.5f);
		mHeaderView = createLineView(context);
		mFooterView = createLineView(context);
		mRefreshableView = createRefreshableView(context, attrs);
		addView(mHeaderView, new LayoutParams(LayoutParams.MATCH_PARENT, mRefreshHeight));
		addView(mRefreshableView, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1.0f));
		addView(mFooterView, new LayoutParams(LayoutParams.MATCH_PARENT, mRefreshHeight));
	}

	private TextView createLineView(Context context) {
		TextView view = new TextView(context);
		view.setGravity(Gravity.CENTER);
		view.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
		view.setTextColor(Color.GRAY);
		view.setVisibility(View.GONE);
		return view;
	}

	/**
	 * The view that scrolls inside, made once from the constructor.
	 */
	protected abstract T createRefreshableView(Context context, AttributeSet attrs);

	/**
	 * Whether the view shows its top, so a drag down pulls.
	 */
	protected abstract boolean isReadyForPullDown();

	/**
	 * Whether the view shows its bottom, so a drag up pulls.
	 */
	protected abstract boolean isReadyForPullUp();

	public T getRefreshableView() {
		return mRefreshableView;
	}

	public void setOnRefreshListener(OnRefreshListener<T> refreshListener) {
		mRefreshListener = refreshListener;
	}

	public void setPullRefreshEnabled(boolean pullRefreshEnabled) {
		mPullRefreshEnabled = pullRefreshEnabled;
	}

	public void setPullLoadEnabled(boolean pullLoadEnabled) {
		mPullLoadEnabled = pullLoadEnabled;
	}

	public void setScrollLoadEnabled(boolean scrollLoadEnabled) {
		mScrollLoadEnabled = scrollLoadEnabled;
	}

	public boolean isScrollLoadEnabled() {
		return mScrollLoadEnabled;
	}

	public boolean isPullUpRefreshing() {
		return mPullUpRefreshing;
	}

	/**
	 * The time of the last refresh, shown under the header's text.
	 */
	public void setLastUpdatedLabel(CharSequence label) {
		mLastUpdatedLabel = label;
	}

	public void onPullDownRefreshComplete() {
		mPullDownRefreshing = false;
		mHeaderView.setVisibility(View.GONE);
	}

	public void onPullUpRefreshComplete() {
		mPullUpRefreshing = false;
		mFooterView.setVisibility(View.GONE);
	}

	/**
	 * Shows "正在加载..." below the view and calls onPullUpToRefresh; nothing while a load runs.
	 */
	protected void startLoading() {
		if (mPullUpRefreshing) {
			return;
		}
		mPullUpRefreshing = true;
		setLine(mFooterView, mRefreshHeight, "正在加载...");
		if (mRefreshListener != null) {
			mRefreshListener.onPullUpToRefresh(this);
		}
	}

	private void startRefreshing() {
		mPullDownRefreshing = true;
		setLine(mHeaderView, mRefreshHeight, withLabel("正在刷新..."));
		if (mRefreshListener != null) {
			mRefreshListener.onPullDownToRefresh(this);
		}
	}

	private CharSequence withLabel(String text) {
		if (TextUtils.isEmpty(mLastUpdatedLabel)) {
			return text;
		}
		return text + "\n最后更新：" + mLastUpdatedLabel;
	}

	private void setLine(TextView line, int height, CharSequence text) {
		line.getLayoutParams().height = height;
		line.setText(text);
		line.setVisibility(View.VISIBLE);
		line.requestLayout();
	}

	/**
	 * Starts a pull when the finger has moved past the slop toward an edge the view shows.
	 */
	private void checkPullStart(MotionEvent ev) {
		if (mPullMode != PULL_NONE) {
			return;
		}
		float dy = ev.getY() - mDownY;
		if (dy > mTouchSlop && mPullRefreshEnabled && !mPullDownRefreshing
				&& isReadyForPullDown()) {
			mPullMode = PULL_DOWN;
		} else if (dy < -mTouchSlop && (mPullLoadEnabled || mScrollLoadEnabled)
				&& !mPullUpRefreshing && isReadyForPullUp()) {
			mPullMode = PULL_UP;
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getAction() & MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_DOWN:
			mDownY = ev.getY();
			mPullMode = PULL_NONE;
			mPullHeight = 0;
			break;
		case MotionEvent.ACTION_MOVE:
			checkPullStart(ev);
			break;
		}
		return mPullMode != PULL_NONE;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getAction() & MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_DOWN:
			// the inner view took no touch: follow it here
			mDownY = ev.getY();
			mPullMode = PULL_NONE;
			mPullHeight = 0;
			return true;
		case MotionEvent.ACTION_MOVE:
			checkPullStart(ev);
			if (mPullMode == PULL_DOWN) {
				mPullHeight = (int) Math.max(0, ev.getY() - mDownY) / 2;
				setLine(mHeaderView, mPullHeight,
						withLabel(mPullHeight >= mRefreshHeight ? "松开刷新" : "下拉刷新"));
			} else if (mPullMode == PULL_UP) {
				mPullHeight = (int) Math.max(0, mDownY - ev.getY()) / 2;
				setLine(mFooterView, mPullHeight,
						mPullHeight >= mRefreshHeight ? "松开加载更多" : "上拉加载更多");
			}
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			int mode = mPullMode;
			mPullMode = PULL_NONE;
			boolean release = mPullHeight >= mRefreshHeight
					&& (ev.getAction() & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_UP;
			mPullHeight = 0;
			if (mode == PULL_DOWN) {
				if (release) {
					startRefreshing();
				} else {
					mHeaderView.setVisibility(View.GONE);
				}
			} else if (mode == PULL_UP) {
				if (release) {
					startLoading();
				} else {
					mFooterView.setVisibility(View.GONE);
				}
			}
			return true;
		}
		return super.onTouchEvent(ev);
	}
}
