package com.ixbero.xiuyixiu;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.GridView;

import com.ixbero.xiuyixiu.activity.MainActivity;
import com.ixbero.xiuyixiu.activity.WebActivity;
import com.ixbero.xiuyixiu.activity.XiuTongchengActivity;
import com.ixbero.xiuyixiu.activity.XiuduobaoActivity;
import com.ixbero.xiuyixiu.activity.XiuhongbaoActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Job 5: the home tab (ShouYeFragment) of MainActivity. */
public class HomeTabTest extends AppTest {

	@Test
	public void homeTab() {
		MainActivity main = start(MainActivity.class, null);
		View home = main.getFragmentManager().findFragmentById(R.id.ShouYe_fragment).getView();

		// the backend's version 1.1 differs from the app's 1.0: the update dialog, whose 确定 opens the download page
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("有新版本需要更新", shadowOf(dialog).getMessage().toString());
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		waitFor(() -> shadowOf(main).peekNextStartedActivity() != null);
		Intent web = nextStarted(main);
		assertEquals(WebActivity.class.getName(), web.getComponent().getClassName());
		assertEquals("版本更新", web.getStringExtra("title"));
		assertEquals("http://app-server.example/html/download.html", web.getStringExtra("web"));

		ViewPager banner = (ViewPager) home.findViewById(R.id.adv_pager);
		GridView red = (GridView) home.findViewById(R.id.xhb_gridview);
		GridView db = (GridView) home.findViewById(R.id.xdb_gridview);
		GridView city = (GridView) home.findViewById(R.id.xtc_gridview);
		waitFor(() -> banner.getAdapter() != null && red.getChildCount() == 4 && db.getChildCount() == 6 && city.getChildCount() == 4);
		assertEquals(3, banner.getAdapter().getCount());
		// red-packet winners, newest claim first
		assertEquals("xyx_13900000000", text(red.getChildAt(0), R.id.winner));
		assertEquals("10.00咻币", text(red.getChildAt(0), R.id.win_money));

		// drawn periods first, oldest draw first, then the running countdown (the server sends them the other way round)
		assertEquals(Arrays.asList("Apple iPhone 15 128G 手机", "Apple iPhone 15 128G 手机", "智能电饭煲 4L", "十元话费充值卡 50元",
				"Apple iPhone 15 128G 手机", "轻薄笔记本电脑 14英寸"), texts(db, R.id.name));
		assertEquals(Arrays.asList("咻咻小明", "幸运星", "咻咻小明", "咻咻小明", "阿福", ""), texts(db, R.id.winner));
		assertEquals(Arrays.asList("火锅双人餐", "火锅双人餐", "超市购物卡 100元", "十元KTV欢唱券"), texts(city, R.id.name));
		assertEquals(View.VISIBLE, db.getChildAt(5).findViewById(R.id.layout_weijieshu).getVisibility());
		assertEquals(View.VISIBLE, city.getChildAt(3).findViewById(R.id.layout_weijieshu).getVisibility());

		// the countdowns end: each item turns into its winner
		backend("endCountdowns");
		idleFor(41000);
		waitFor(() -> "幸运星".equals(text(db.getChildAt(5), R.id.winner)) && "阿福".equals(text(city.getChildAt(3), R.id.winner)));
		assertEquals(View.VISIBLE, db.getChildAt(5).findViewById(R.id.layout_jieshu).getVisibility());
		assertEquals(View.GONE, city.getChildAt(3).findViewById(R.id.layout_weijieshu).getVisibility());

		// the entries to the three sections, and 拍卖 not open yet
		int[] entries = { R.id.xiuhongbao, R.id.ckgd_xhb, R.id.xiuduobao, R.id.ckgd_xdb, R.id.xiutongcheng, R.id.ckgd_xtc };
		Class<?>[] screens = { XiuhongbaoActivity.class, XiuhongbaoActivity.class, XiuduobaoActivity.class, XiuduobaoActivity.class,
				XiuTongchengActivity.class, XiuTongchengActivity.class };
		for (int i = 0; i < entries.length; i++) {
			home.findViewById(entries[i]).performClick();
			assertEquals(screens[i].getName(), nextStarted(main).getComponent().getClassName());
		}
		home.findViewById(R.id.xiupaimai).performClick();
		assertEquals("正在装修,敬请期待...", ShadowToast.getTextOfLatestToast());
	}

	private static List<String> texts(GridView grid, int id) {
		List<String> l = new ArrayList<String>();
		for (int i = 0; i < grid.getChildCount(); i++) {
			l.add(text(grid.getChildAt(i), id));
		}
		return l;
	}

	/** A countdown run out before the draw waits for it; a recycled row keeps its own winner; a winner stays on a redraw. */
	@Test
	public void countdownsEndWithTheirOwnWinner() {
		GridView early = (GridView) home(start(MainActivity.class, null)).findViewById(R.id.xdb_gridview);
		waitFor(() -> early.getChildCount() == 6);
		idleFor(41000);
		assertEquals(View.VISIBLE, early.getChildAt(5).findViewById(R.id.layout_weijieshu).getVisibility());
		assertEquals("正在开奖", text(early.getChildAt(5), R.id.daojishi));

		GridView city = (GridView) home(start(MainActivity.class, null)).findViewById(R.id.xtc_gridview);
		waitFor(() -> city.getChildCount() == 4);
		View row = city.getAdapter().getView(3, null, city); // the countdown's row, then recycled for a drawn period
		city.getAdapter().getView(1, row, city);
		assertEquals("咻咻小明", text(row, R.id.winner));
		backend("endCountdowns");
		idleFor(41000);
		waitFor(() -> "阿福".equals(text(city.getChildAt(3), R.id.winner)));
		long settled = System.currentTimeMillis() + 2000; // the answers to any other timer's request are in
		waitFor(() -> System.currentTimeMillis() > settled);
		assertEquals("咻咻小明", text(row, R.id.winner));
		((BaseAdapter) city.getAdapter()).notifyDataSetChanged();
		idleFor(100);
		assertEquals(View.VISIBLE, city.getChildAt(3).findViewById(R.id.layout_jieshu).getVisibility());
	}

	private static View home(MainActivity main) {
		return main.getFragmentManager().findFragmentById(R.id.ShouYe_fragment).getView();
	}

	/** The app is left before the home tab's replies come: they are dropped. */
	@Test
	public void leavingBeforeTheRepliesComeIsQuiet() throws Exception {
		Robolectric.buildActivity(MainActivity.class).create().destroy();
		Thread.sleep(500);
		idleFor(100);
	}
}
