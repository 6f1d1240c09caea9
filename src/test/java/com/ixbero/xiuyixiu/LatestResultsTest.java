package com.ixbero.xiuyixiu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ScrollView;

import com.ixbero.xiuyixiu.activity.TcJxxqActivity;
import com.ixbero.xiuyixiu.activity.ZuiXinJieXiaoActivity;
import com.ixbero.xiuyixiu.view.pulltorefresh.PullToRefreshScrollView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/** Job 11: the latest results (ZuiXinJieXiaoActivity), opened with the extras of its callers (duobao "db", city "tc"). */
public class LatestResultsTest extends AppTest {

	@Test
	public void drawnCountdownPagingDetailAndCityRefresh() throws Exception {
		// duobao: the periods counting down first (product 2, then product 6, which 咻咻小明 fills), then the drawn ones, latest first
		ZuiXinJieXiaoActivity a = open(new Intent().putExtra("tag", "db"));
		GridView grid = (GridView) a.findViewById(R.id.zxjx_gridview);
		// the first screen of a run takes long to build: the seed's countdowns start afresh and the list is pulled down
		backend("reset");
		http("/Home/Shop/add_cart", "aid=6&uid=1&numberID=1&joinNum=40");
		http("/Home/Orderpay/balancepay", "uid=1");
		refresh(a);
		assertEquals("阿福", text(grid.getChildAt(2), R.id.winner_name));
		assertEquals(View.VISIBLE, grid.getChildAt(2).findViewById(R.id.jiexiao_ed_layout).getVisibility());
		idleFor(1000);
		assertTrue(text(grid.getChildAt(0), R.id.timer).matches("00:1\\d:\\d\\d"));
		backend("endCountdowns");
		idleFor(20000);
		waitFor(() -> text(grid.getChildAt(0), R.id.winner_name).equals("幸运星"));
		// the second countdown ends and the grid redraws: both rows stay drawn
		idleFor(10000);
		waitFor(() -> text(grid.getChildAt(1), R.id.winner_name).equals("咻咻小明"));
		drawn(grid, 0, 1);

		// scrolling to the end adds the next page, the drawn rows stay drawn; a tap opens the period's detail
		ScrollView sv = ((PullToRefreshScrollView) a.findViewById(R.id.mypullrefreshscrollview)).getRefreshableView();
		sv.scrollTo(0, sv.getChildAt(0).getHeight());
		long t = SystemClock.uptimeMillis();
		sv.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 10, 10, 0));
		idleFor(400);
		waitFor(() -> grid.getAdapter().getCount() == 7 && grid.getChildCount() == 7);
		assertEquals("咻咻小明", text(grid.getChildAt(6), R.id.winner_name));
		drawn(grid, 0, 1, 6);
		grid.performItemClick(null, 2, 2);
		Intent detail = nextStarted(a);
		assertEquals(TcJxxqActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals("1", detail.getStringExtra("aid"));
		assertEquals("3", detail.getStringExtra("qs"));

		// city: its drawn periods; a pull-down refresh reloads and closes the refresh header
		a = open(new Intent().putExtra("tag", "tc").putExtra("cid", "1"));
		GridView cityGrid = (GridView) a.findViewById(R.id.zxjx_gridview);
		assertEquals("咻咻小明", text(cityGrid.getChildAt(1), R.id.winner_name));
		assertEquals(View.GONE, refresh(a).getVisibility());
	}

	/** The rows on screen at these positions show the drawn layout. */
	private static void drawn(GridView grid, int... rows) {
		for (int row : rows) {
			assertEquals(View.VISIBLE, grid.getChildAt(row).findViewById(R.id.jiexiao_ed_layout).getVisibility());
			assertEquals(View.GONE, grid.getChildAt(row).findViewById(R.id.jiexiao_ing_layout).getVisibility());
		}
	}

	private static ZuiXinJieXiaoActivity open(Intent intent) {
		ZuiXinJieXiaoActivity a = start(ZuiXinJieXiaoActivity.class, intent);
		GridView grid = (GridView) a.findViewById(R.id.zxjx_gridview);
		waitFor(() -> grid.getChildCount() == 4);
		return a;
	}

	/** Pulls the list down past the refresh line and lets go; returns the refresh header once the reload is shown. */
	private static View refresh(ZuiXinJieXiaoActivity a) {
		ViewGroup pull = (ViewGroup) a.findViewById(R.id.mypullrefreshscrollview);
		GridView grid = (GridView) a.findViewById(R.id.zxjx_gridview);
		pullDown(pull);
		assertEquals(0, grid.getAdapter().getCount());
		waitFor(() -> grid.getAdapter().getCount() == 4 && grid.getChildCount() == 4);
		return pull.getChildAt(0);
	}

	/** A countdown run out before the draw shows the calculation, not an empty winner; a return to the page starts from page one. */
	@Test
	public void endedCountdownWaitsAndAReturnStartsFromPageOne() {
		ActivityController<ZuiXinJieXiaoActivity> c = Robolectric.buildActivity(ZuiXinJieXiaoActivity.class,
				new Intent(context(), ZuiXinJieXiaoActivity.class).putExtra("tag", "db")).setup();
		GridView grid = (GridView) c.get().findViewById(R.id.zxjx_gridview);
		waitFor(() -> grid.getChildCount() == 4);
		String first = text(grid.getChildAt(0), R.id.goods_title);
		idleFor(35000);
		assertEquals(View.VISIBLE, grid.getChildAt(0).findViewById(R.id.jiexiao_ing_layout).getVisibility());
		assertEquals("正在计算...", text(grid.getChildAt(0), R.id.timer));

		ScrollView sv = ((PullToRefreshScrollView) c.get().findViewById(R.id.mypullrefreshscrollview)).getRefreshableView();
		sv.scrollTo(0, sv.getChildAt(0).getHeight());
		long t = SystemClock.uptimeMillis();
		sv.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 10, 10, 0));
		idleFor(400);
		waitFor(() -> grid.getAdapter().getCount() > 4);
		c.pause().stop().restart().start().resume(); // back from a period's detail
		waitFor(() -> grid.getAdapter().getCount() == 4 && grid.getChildCount() == 4);
		assertEquals(first, text(grid.getChildAt(0), R.id.goods_title));
	}
}
