package com.ixbero.xiuyixiu;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.ScrollView;

import com.ixbero.xiuyixiu.activity.WangqijiexxiaoActivity;
import com.ixbero.xiuyixiu.activity.ZuiXinJieXiaoActivity;
import com.ixbero.xiuyixiu.view.pulltorefresh.PullToRefreshListView;
import com.ixbero.xiuyixiu.view.pulltorefresh.PullToRefreshScrollView;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** Job 14: past reveals (WangqijiexxiaoActivity, opened by the detail with the product's aid); and the paging rule. */
public class PastRevealsTest extends AppTest {

	@Test
	public void drawnPeriodsPageOn() {
		ListView list = open("1", 2);
		assertRow(list, 0, "第3期", "阿福", "10000013");
		assertRow(list, 1, "第2期", "幸运星", "10000014");
		pullUp(list);
		waitFor(() -> list.getAdapter().getCount() == 3);
		assertRow(list, 2, "第1期", "咻咻小明", "10000007");
	}

	/** Paging rule: on the last page (here the first) a further pull or scroll to the end loads nothing more and says so. */
	@Test
	public void lastPageStopsLoading() {
		// product 3 has one drawn period
		ListView list = open("3", 1);
		pullUp(list);
		idleFor(500);
		assertEquals("没有更多数据", ShadowToast.getTextOfLatestToast());
		assertEquals(1, list.getAdapter().getCount());

		// the city's latest results fit one page
		ZuiXinJieXiaoActivity z = start(ZuiXinJieXiaoActivity.class, new Intent().putExtra("tag", "tc").putExtra("cid", "1"));
		GridView g = (GridView) z.findViewById(R.id.zxjx_gridview);
		waitFor(() -> g.getAdapter().getCount() == 4);
		ScrollView sv = ((PullToRefreshScrollView) z.findViewById(R.id.mypullrefreshscrollview)).getRefreshableView();
		sv.scrollTo(0, sv.getChildAt(0).getHeight());
		long t = SystemClock.uptimeMillis();
		sv.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 10, 10, 0));
		idleFor(1000);
		assertEquals("暂无更多数据！", ShadowToast.getTextOfLatestToast());
		assertEquals(4, g.getAdapter().getCount());
	}

	private static ListView open(String aid, int rows) {
		WangqijiexxiaoActivity a = start(WangqijiexxiaoActivity.class, new Intent().putExtra("aid", aid));
		ListView list = ((PullToRefreshListView) a.findViewById(R.id.jiexiao_list)).getRefreshableView();
		waitFor(() -> list.getAdapter().getCount() == rows && list.getChildCount() == rows);
		return list;
	}

	private static void assertRow(ListView list, int i, String qs, String winner, String code) {
		View row = list.getAdapter().getView(i, null, list);
		assertEquals(qs, text(row, R.id.new_jiexiao_qishu_tv));
		assertEquals(winner, text(row, R.id.name_tv));
		assertEquals(code, text(row, R.id.ID_xingyun_tv));
	}

	/** Drags the list up from its end past the loading line and lets go. */
	private static void pullUp(ListView list) {
		View pull = (View) list.getParent();
		drag(pull, 400, 360, 100, 100);
	}

	/** Without the network a pull ends its refresh line, and the page it missed loads on the next pull. */
	@Test
	public void failedLoadEndsTheRefresh() {
		ListView list = open("1", 2);
		ViewGroup pull = (ViewGroup) list.getParent();
		backend("stop");
		pullUp(list);
		waitFor(() -> ShadowToast.shownToastCount() == 1);
		assertEquals("请检查您的网络连接。", ShadowToast.getTextOfLatestToast());
		assertEquals(View.GONE, pull.getChildAt(2).getVisibility());
		backend("start");
		pullUp(list);
		waitFor(() -> list.getAdapter().getCount() == 3);
		assertRow(list, 2, "第1期", "咻咻小明", "10000007");

		backend("stop");
		pullDown(pull);
		waitFor(() -> ShadowToast.shownToastCount() == 2);
		assertEquals(View.GONE, pull.getChildAt(0).getVisibility());
	}
}
