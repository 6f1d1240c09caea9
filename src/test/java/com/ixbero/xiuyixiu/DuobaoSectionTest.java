package com.ixbero.xiuyixiu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ScrollView;

import com.ixbero.xiuyixiu.activity.ShiyuanzhuanquActivity;
import com.ixbero.xiuyixiu.activity.TcJxxqActivity;
import com.ixbero.xiuyixiu.activity.XiuduobaoActivity;
import com.ixbero.xiuyixiu.activity.ZuiXinJieXiaoActivity;
import com.ixbero.xiuyixiu.view.pulltorefresh.PullToRefreshScrollView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Job 8: the duobao section (XiuduobaoActivity), as the home tab opens it. */
public class DuobaoSectionTest extends AppTest {

	@Test
	public void bannerCategoriesSortsPagingAndEntries() {
		XiuduobaoActivity a = start(XiuduobaoActivity.class, null);
		GridView grid = (GridView) a.findViewById(R.id.xdb_sy_gridview);
		waitFor(() -> grid.getAdapter().getCount() == 4 && text(a.getWindow().getDecorView(), R.id.zq3).equals("家电专区"));
		assertEquals(2, ((android.support.v4.view.ViewPager) a.findViewById(R.id.adv_pager)).getAdapter().getCount());

		// the four sorts: hottest (first shown), progress, newest, total need ascending then descending
		assertEquals(Arrays.asList("4", "1", "15", "2"), aids(a));
		sort(a, grid, R.id.orderby_jindu);
		assertEquals(Arrays.asList("3", "4", "5", "14"), aids(a));
		sort(a, grid, R.id.orderby_zuixin);
		assertEquals(Arrays.asList("15", "14", "13", "12"), aids(a));
		sort(a, grid, R.id.orderby_zongxu);
		assertEquals(Arrays.asList("3", "1", "13", "2"), aids(a));
		sort(a, grid, R.id.orderby_zongxu);
		assertEquals(Arrays.asList("15", "12", "4", "6"), aids(a));
		assertEquals("智能电动自行车", text(grid.getAdapter().getView(0, null, grid), R.id.name));

		// scrolling to the end: pages 2 and 3 follow on, then nothing more
		scrollToEnd(a);
		waitFor(() -> grid.getAdapter().getCount() == 8);
		scrollToEnd(a);
		waitFor(() -> grid.getAdapter().getCount() == 10);
		scrollToEnd(a);
		assertEquals("暂无更多数据！", ShadowToast.getTextOfLatestToast());
		assertEquals(10, grid.getAdapter().getCount());

		// a grid item opens its period's detail
		grid.performItemClick(null, 9, 9);
		Intent detail = nextStarted(a);
		assertEquals(TcJxxqActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals("3", detail.getStringExtra("aid"));
		assertEquals("2", detail.getStringExtra("qs"));

		// the third zone opens its category; 查看更多 opens the latest results
		a.findViewById(R.id.zq3).performClick();
		Intent zone = nextStarted(a);
		assertEquals(ShiyuanzhuanquActivity.class.getName(), zone.getComponent().getClassName());
		assertEquals("3", zone.getStringExtra("id"));
		assertEquals("家电专区", zone.getStringExtra("title"));
		a.findViewById(R.id.ckgd_xdb).performClick();
		Intent latest = nextStarted(a);
		assertEquals(ZuiXinJieXiaoActivity.class.getName(), latest.getComponent().getClassName());
		assertEquals("db", latest.getStringExtra("tag"));
	}

	/** Rule: how the duobao and latest-results grids order the periods counting down and the drawn ones. */
	@Test
	public void countdownOrdering() throws Exception {
		XiuduobaoActivity a = start(XiuduobaoActivity.class, null);
		GridView djs = (GridView) a.findViewById(R.id.xdb_zxjx_gridview);
		waitFor(() -> djs.getChildCount() == 6);
		// two countdowns beside the drawn periods: the seed's 2/1 started afresh (20 s) and 3/2 filled now (30 s)
		backend("reset");
		http("/Home/Shop/add_cart/aid/3/uid/1/numberID/2/joinNum/2", null);
		http("/Home/Orderpay/balancepay/uid/1", null);
		a.findViewById(R.id.orderby_zuire).performClick();
		waitFor(() -> a.list_djs.size() == 6 && "2".equals(a.list_djs.get(5).get("id")));
		waitFor(() -> djs.getChildCount() == 6);

		// duobao: the drawn ones first, earliest drawn first, then the countdowns, soonest end first
		List<String> rows = new ArrayList<>();
		for (int i = 0; i < 6; i++) {
			View row = djs.getChildAt(i);
			boolean drawn = row.findViewById(R.id.layout_jieshu1).getVisibility() == View.VISIBLE;
			rows.add(a.list_djs.get(i).get("aiid") + "/" + a.list_djs.get(i).get("id") + " " + (drawn ? text(row, R.id.winner1) : "counting"));
		}
		assertEquals(Arrays.asList("1/2 幸运星", "3/1 咻咻小明", "4/1 咻咻小明", "1/3 阿福", "2/1 counting", "3/2 counting"), rows);

		// latest results: the countdowns first, soonest end first, then the drawn ones, latest drawn first
		ZuiXinJieXiaoActivity z = start(ZuiXinJieXiaoActivity.class, new Intent().putExtra("tag", "db"));
		GridView latest = (GridView) z.findViewById(R.id.zxjx_gridview);
		waitFor(() -> latest.getChildCount() == 4);
		rows.clear();
		for (int i = 0; i < 4; i++) {
			View row = latest.getChildAt(i);
			boolean drawn = row.findViewById(R.id.jiexiao_ed_layout).getVisibility() == View.VISIBLE;
			rows.add(text(row, R.id.goods_title) + " " + (drawn ? text(row, R.id.winner_name) : "counting"));
		}
		assertEquals(Arrays.asList("轻薄笔记本电脑 14英寸 counting", "智能电饭煲 4L counting", "Apple iPhone 15 128G 手机 阿福",
				"十元话费充值卡 50元 咻咻小明"), rows);
	}

	/** A pull-down refresh shows page 1 once and keeps one banner thread, which ends with the screen. */
	@Test
	public void pullDownRefreshShowsPageOneOnceAndOneBannerThread() throws Exception {
		ActivityController<XiuduobaoActivity> c = Robolectric.buildActivity(XiuduobaoActivity.class).setup();
		XiuduobaoActivity a = c.get();
		GridView grid = (GridView) a.findViewById(R.id.xdb_sy_gridview);
		ViewPager pager = (ViewPager) a.findViewById(R.id.adv_pager);
		waitFor(() -> grid.getAdapter().getCount() == 4 && pager.getAdapter() != null);
		PagerAdapter banner = pager.getAdapter();
		ViewGroup pull = (ViewGroup) a.findViewById(R.id.mypullrefreshscrollview);
		pullDown(pull);
		waitFor(() -> pull.getChildAt(0).getVisibility() == View.GONE && pager.getAdapter() != banner);
		assertEquals(Arrays.asList("4", "1", "15", "2"), aids(a));
		assertEquals(4, grid.getAdapter().getCount());
		assertEquals(1, bannerThreads(a));
		c.pause().stop().destroy();
		waitFor(() -> bannerThreads(a) == 0);
	}

	/**
	 * What the replies hold: two categories open no third zone; countdowns ending hours apart are each listed once,
	 * a reload counts down the new ones; a reply that is no list ends the loading dialog; without banners the banner thread waits between turns.
	 */
	@Test
	public void categoriesAndCountdownsAsTheRepliesHoldThem() throws Exception {
		backend("reply", "menu/banner", "{\"indianaBanner\":[{\"image\":\"http://app-server.example/img/b.png\"}],\"indianaCategory\":[{\"id\":\"1\",\"title\":\"A\",\"image\":\"\",\"mark\":\"\",\"has_product\":\"1\"},"
				+ "{\"id\":\"2\",\"title\":\"B\",\"image\":\"\",\"mark\":\"\",\"has_product\":\"1\"}]}");
		backend("reply", "menu/all", countdowns(7200, 10800, 14400));
		XiuduobaoActivity a = start(XiuduobaoActivity.class, null);
		GridView djs = (GridView) a.findViewById(R.id.xdb_zxjx_gridview);
		waitFor(() -> a.list_djs.size() == 3 && djs.getChildCount() == 3);
		List<String> ids = new ArrayList<>();
		for (Map<String, String> m : a.list_djs) ids.add(m.get("aiid"));
		assertEquals(Arrays.asList("7200", "10800", "14400"), ids);
		a.findViewById(R.id.zq3).performClick();
		a.findViewById(R.id.img4).performClick();
		assertNull(nextStarted(a));
		a.findViewById(R.id.jiemuzq).performClick();
		assertEquals("2", nextStarted(a).getStringExtra("id"));

		// a reload while rows count down: the new first row, two seconds away, ends and shows its winner
		waitFor(() -> text(djs.getChildAt(0), R.id.jishi1).startsWith("0天1时"));
		backend("reply", "menu/all", countdowns(2, 600, 1200));
		backend("reply", "Jisuan/get_winner", "{\"status\":1,\"data\":{\"JoinSum\":\"1\",\"UserName\":\"W\",\"WinningID\":\"1\"}}");
		a.findViewById(R.id.orderby_zuire).performClick();
		waitFor(() -> "2".equals(a.list_djs.get(0).get("aiid")));
		idleFor(3000);
		waitFor(() -> text(djs.getChildAt(0), R.id.winner1).equals("W"));

		backend("reply", "menu/all", "<html>error</html>");
		a.findViewById(R.id.orderby_zuire).performClick();
		waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());

		// no banners: the banner thread waits between turns instead of spinning
		backend("reply", "menu/banner", "{\"indianaBanner\":[],\"indianaCategory\":[]}");
		ActivityController<XiuduobaoActivity> c = Robolectric.buildActivity(XiuduobaoActivity.class).setup();
		waitFor(() -> bannerThreads(c.get()) == 1);
		Thread.sleep(200);
		assertEquals(1, bannerThreads(c.get(), Thread.State.TIMED_WAITING));
		c.pause().stop().destroy();
	}

	/** A menu/all reply without products whose countdowns (aiid = seconds) end that many seconds from now. */
	private static String countdowns(int... seconds) throws Exception {
		SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		long now = System.currentTimeMillis();
		JSONArray l = new JSONArray();
		for (int m : seconds)
			l.put(new JSONObject().put("status", "1").put("picker", "").put("id", "1").put("aiid", String.valueOf(m)).put("title", "t" + m)
					.put("djs_end_time", f.format(new Date(now + m * 1000L))).put("win", "").put("join", "1").put("number", "").put("date", "")
					.put("now_time", f.format(new Date(now))));
		return new JSONObject().put("startPage", 1).put("pageCount", 1).put("data", new JSONArray()).put("djs", l).toString();
	}

	private static List<String> aids(XiuduobaoActivity a) {
		List<String> l = new ArrayList<>();
		for (int i = 0; i < 4; i++) l.add(a.list_item.get(i).get("aid"));
		return l;
	}

	private static void sort(XiuduobaoActivity a, GridView grid, int id) {
		a.findViewById(id).performClick();
		waitFor(() -> grid.getAdapter().getCount() == 4);
	}

	private static void scrollToEnd(XiuduobaoActivity a) {
		ScrollView sv = ((PullToRefreshScrollView) a.findViewById(R.id.mypullrefreshscrollview)).getRefreshableView();
		sv.scrollTo(0, sv.getChildAt(0).getHeight());
		long t = SystemClock.uptimeMillis();
		sv.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 10, 10, 0));
		idleFor(400);
	}
}
