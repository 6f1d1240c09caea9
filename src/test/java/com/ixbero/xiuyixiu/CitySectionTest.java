package com.ixbero.xiuyixiu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.ixbero.xiuyixiu.activity.ShaidanActivity;
import com.ixbero.xiuyixiu.activity.ShiyuanzhuanquActivity;
import com.ixbero.xiuyixiu.activity.XiuTongchengActivity;
import com.ixbero.xiuyixiu.activity.ZuiXinJieXiaoActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** Job 16: the city section; its popups filter and sort the list, the city choice reloads it. */
public class CitySectionTest extends AppTest {

	@Test
	public void popupsFilterTheListCityChoiceReloadsAndEntriesOpen() {
		ActivityController<XiuTongchengActivity> c = Robolectric.buildActivity(XiuTongchengActivity.class,
				new Intent(context(), XiuTongchengActivity.class)).setup();
		XiuTongchengActivity a = c.get();
		GridView grid = (GridView) a.findViewById(R.id.xtc_sy_gridview);
		expect(grid, "火锅双人餐", "超市购物卡 100元", "十元KTV欢唱券", "十元奶茶券");

		pick(a, R.id.orderby_quanbu, 0, 1); // 美食
		pick(a, -1, 1, 0); // 火锅, in the same popup
		expect(grid, "火锅双人餐");
		pick(a, R.id.orderby_quanbu, 0, 0); // 全部: the list holds only the new items
		expect(grid, "火锅双人餐", "超市购物卡 100元", "十元KTV欢唱券", "十元奶茶券");
		pick(a, R.id.orderby_znpx, 0, 3); // 总需, ascending
		expect(grid, "火锅双人餐", "十元奶茶券", "超市购物卡 100元", "十元KTV欢唱券");
		pick(a, R.id.orderby_quancheng, 0, 0); // 朝阳区
		pick(a, -1, 1, 1); // 望京
		expect(grid, "超市购物卡 100元");

		pick(a, R.id.xzcs, 0, 1); // 上海: filters reset, list and banner of that city
		expect(grid, "牛排套餐");
		assertEquals("咻同城-上海", text(a.getWindow().getDecorView(), R.id.xzcs));
		waitFor(() -> ((android.support.v4.view.ViewPager) a.findViewById(R.id.adv_pager)).getAdapter().getCount() == 1);
		idleFor(45000); // the old city's countdown (十元KTV欢唱券) runs out after the change

		opens(a, R.id.shiyuanzq, ShiyuanzhuanquActivity.class, "id", "486");
		opens(a, R.id.tuijian, ShiyuanzhuanquActivity.class, "title", "推荐");
		opens(a, R.id.shaidan, ShaidanActivity.class, "cid", "2");
		opens(a, R.id.ckgd_xtc, ZuiXinJieXiaoActivity.class, "tag", "tc");
		c.destroy();
	}

	/** Opens the popup behind button (or uses the one showing when button is -1) and taps row of its list number. */
	private static void pick(Activity a, int button, int list, int row) {
		if (button != -1) {
			a.findViewById(button).performClick();
		}
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		final AbsListView view = lists(popup.getContentView(), new ArrayList<AbsListView>()).get(list);
		waitFor(() -> view.getAdapter().getCount() > row);
		view.performItemClick(null, row, row);
	}

	private static List<AbsListView> lists(View v, List<AbsListView> found) {
		if (v instanceof ListView || v instanceof GridView) {
			found.add((AbsListView) v);
		} else if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				lists(((ViewGroup) v).getChildAt(i), found);
			}
		}
		return found;
	}

	private static void expect(final GridView grid, String... titles) {
		final List<String> want = Arrays.asList(titles);
		waitFor(() -> {
			List<String> got = new ArrayList<String>();
			for (int i = 0; i < grid.getAdapter().getCount(); i++) {
				got.add(text(grid.getAdapter().getView(i, null, grid), R.id.name));
			}
			return got.equals(want);
		});
	}

	private static void opens(Activity a, int entry, Class<?> screen, String extra, String value) {
		a.findViewById(entry).performClick();
		Intent it = nextStarted(a);
		assertEquals(screen.getName(), it.getComponent().getClassName());
		assertEquals(value, it.getStringExtra(extra));
		assertEquals("2", it.getStringExtra("cid"));
	}

	/** A countdown run out before the draw waits for it; a reload drops the old list's timers; a winner stays on a redraw. */
	@Test
	public void countdownsEndOnceAndKeepTheirWinner() {
		// the server has not drawn 十元KTV欢唱券 yet when its countdown runs out: the row waits, with no empty winner
		GridView early = countdowns(start(XiuTongchengActivity.class, null));
		idleFor(45000);
		assertEquals(View.VISIBLE, early.getChildAt(3).findViewById(R.id.layout_weijieshu).getVisibility());
		assertEquals("正在开奖", text(early.getChildAt(3), R.id.daojishi));

		GridView a = countdowns(start(XiuTongchengActivity.class, null));
		XiuTongchengActivity reloaded = start(XiuTongchengActivity.class, null);
		GridView b = countdowns(reloaded);
		backend("endCountdowns");
		pick(reloaded, R.id.orderby_quanbu, 0, 0); // 全部: the list reloads with the period drawn
		waitFor(() -> b.getChildAt(3).findViewById(R.id.layout_jieshu).getVisibility() == View.VISIBLE);
		idleFor(45000);
		waitFor(() -> a.getChildAt(3).findViewById(R.id.layout_jieshu).getVisibility() == View.VISIBLE);
		String winner = text(a.getChildAt(3), R.id.winner);
		((BaseAdapter) a.getAdapter()).notifyDataSetChanged();
		idleFor(100);
		assertEquals(View.VISIBLE, a.getChildAt(3).findViewById(R.id.layout_jieshu).getVisibility());
		assertEquals(winner, text(a.getChildAt(3), R.id.winner));
		assertNotEquals("正在开奖", text(b.getChildAt(3), R.id.daojishi)); // no timer of the old list ran on
	}

	/** A list reply the app cannot read ends the loading: the dialog closes and the next choice loads. */
	@Test
	public void unreadableListEndsTheLoading() {
		XiuTongchengActivity a = start(XiuTongchengActivity.class, null);
		GridView grid = (GridView) a.findViewById(R.id.xtc_sy_gridview);
		expect(grid, "火锅双人餐", "超市购物卡 100元", "十元KTV欢唱券", "十元奶茶券");
		backend("reply", "City/all", "{}");
		pick(a, R.id.orderby_quanbu, 0, 0); // 全部
		waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
		backend("reset");
		pick(a, R.id.orderby_quanbu, 0, 0);
		expect(grid, "火锅双人餐", "超市购物卡 100元", "十元KTV欢唱券", "十元奶茶券");
	}

	private static GridView countdowns(XiuTongchengActivity a) {
		GridView g = (GridView) a.findViewById(R.id.xtc_zxjx_gridview);
		waitFor(() -> g.getChildCount() == 4);
		return g;
	}
}
