/*
 * Tests ZhongjiangjiluActivity, the wins list. The first test reaches it from the 我的 tab while the
 * win dot shows. It matches each of the five seeded wins' status label by product name, because
 * row order is not asserted. It waits for the backend's win count to reach 0, expects the dot gone
 * once MainActivity resumes, then clicks two rows and checks the screens and extras they start.
 * The second test feeds hand-made rows straight into the activity's list field and checks the
 * label rules as a table. The third checks that a load with the backend stopped still closes the
 * dialog and shows the empty view.
 */
package com.ixbero.xiuyixiu.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.ixbero.xiuyixiu.AppTest;
import com.ixbero.xiuyixiu.R;
import com.ixbero.xiuyixiu.view.pulltorefresh.PullToRefreshListView;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** Job 26: my wins from the 我的 tab – status labels, the win dot cleared, rows opening their screens. */
public class WinsTest extends AppTest {

	@Test
	public void winsShowTheirStatusClearTheDotAndOpenTheirScreens() throws Exception {
		loggedIn("1");
		ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
		MainActivity main = c.get();
		waitFor(() -> main.findViewById(R.id.circle_red_wode).getVisibility() == View.VISIBLE);
		main.findViewById(R.id.tab_wode_img).performClick();
		View wode = main.getFragmentManager().findFragmentById(R.id.WoDe_fragment).getView();
		wode.findViewById(R.id.my_zhongjiang_layout).performClick();
		Intent open = nextStarted(main);
		// MainActivity is paused while the wins screen is in front and resumed only after the
		// count reads 0, so that resume is what must clear the dot.
		c.pause();
		ZhongjiangjiluActivity a = start(ZhongjiangjiluActivity.class, open);
		ListView list = rows(a);
		waitFor(() -> list.getAdapter().getCount() == 5);

		Map<String, String> expected = new HashMap<String, String>();
		expected.put("Apple iPhone 15 128G 手机", "确认收货");
		expected.put("智能电饭煲 4L", "填写信息");
		expected.put("十元话费充值卡 50元", "我要晒单");
		expected.put("火锅双人餐", "选择店铺");
		expected.put("超市购物卡 100元", "查看兑换码");
		// position records each name's row index so the later clicks do not rely on the backend's
		// order.
		Map<String, Integer> position = new HashMap<String, Integer>();
		for (int i = 0; i < 5; i++) {
			View row = list.getAdapter().getView(i, null, list);
			String name = text(row, R.id.shangpinmc_Tv);
			assertEquals(name, expected.get(name), text(row, R.id.ps_Tv));
			position.put(name, i);
		}

		waitFor(() -> http("/Home/User/getUserWinCount/uid/1", null).contains("\"user_win_count\":\"0\""));
		c.resume();
		waitFor(() -> main.findViewById(R.id.circle_red_wode).getVisibility() == View.GONE);

		Intent state = click(a, list, position.get("智能电饭煲 4L"));
		assertEquals(ZhongJiangStateActivity.class.getName(), state.getComponent().getClassName());
		// The winid extra must be the id from that row's own map in the activity's list.
		assertEquals(a.list.get(position.get("智能电饭煲 4L")).get("id"), state.getStringExtra("winid"));
		Intent voucher = click(a, list, position.get("超市购物卡 100元"));
		assertEquals(ZhongjiangmaActivity.class.getName(), voucher.getComponent().getClassName());
		assertEquals(a.list.get(position.get("超市购物卡 100元")).get("verify_code"), voucher.getStringExtra("verify_code"));
	}

	@Test
	public void statusLabelsOfTheWinsList() {
		// User 4 is expected to have no wins, as the empty view shows, so the rows added below are
		// the only ones.
		loggedIn("4");
		ZhongjiangjiluActivity a = start(ZhongjiangjiluActivity.class, null);
		waitFor(() -> a.findViewById(R.id.zhongjiang_null).getVisibility() == View.VISIBLE);
		// verify_code, view_flg, shop_type, verify_flag, share_flag, PsStatus -> label
		String[][] cases = {
				{ "80070002", "1", "0", "0", "0", "0", "查看兑换码" },
				{ "80070002", "0", "2", "0", "0", "0", "查看兑换码" },
				{ "80070002", "1", "0", "1", "1", "0", "已晒单" },
				{ "80070002", "0", "0", "0", "0", "0", "选择店铺" },
				{ "80070002", "0", "0", "1", "0", "0", "我要晒单" },
				{ "80070002", "0", "0", "1", "1", "0", "已晒单" },
				{ "0", "0", "0", "0", "0", "0", "填写信息" },
				{ "0", "0", "0", "0", "0", "1", "奖品派发" },
				{ "0", "0", "0", "0", "0", "2", "确认收货" },
				{ "0", "0", "0", "0", "0", "3", "我要晒单" },
				{ "0", "0", "0", "0", "1", "3", "已晒单" },
				{ "0", "0", "0", "0", "0", "4", "我要晒单" },
				{ "0", "0", "0", "0", "1", "4", "已晒单" } };
		// Every case gets the same filler fields and only the six status fields vary, so each
		// label depends on those alone.
		for (String[] k : cases) {
			Map<String, String> m = new LinkedHashMap<String, String>();
			m.put("name", "n"); m.put("date", "d"); m.put("join", "1"); m.put("maxPeople", "10"); m.put("luck_num", "10000001");
			m.put("imageurl", "http://app-server.example/img/p.png");
			m.put("verify_code", k[0]); m.put("view_flg", k[1]); m.put("shop_type", k[2]);
			m.put("verify_flag", k[3]); m.put("share_flag", k[4]); m.put("PsStatus", k[5]);
			a.list.add(m);
		}
		// getView is called directly by position, so the added rows can be checked without any
		// layout pass.
		ListAdapter adapter = rows(a).getAdapter();
		for (int i = 0; i < cases.length; i++) {
			assertEquals("case " + i, cases[i][6], text(adapter.getView(i, null, rows(a)), R.id.ps_Tv));
		}
	}

	@Test
	public void aFailedLoadEndsTheDialogAndAShopRowPassesItsCityAsIs() throws Exception {
		loggedIn("1");
		backend("stop");
		ZhongjiangjiluActivity a = start(ZhongjiangjiluActivity.class, null);
		waitFor(() -> a.findViewById(R.id.zhongjiang_null).getVisibility() == View.VISIBLE && !ShadowDialog.getLatestDialog().isShowing());

		backend("start");
		Intent shop = tapWin("1", "7", "2"); // 火锅双人餐: no shop chosen yet
		assertEquals(ZhongjiangmaActivity.class.getName(), shop.getComponent().getClassName());
		assertEquals("1", shop.getStringExtra("flag"));
		// The city extra must equal the backend's city string as stored, with no conversion.
		assertEquals(win("1", "7", "2").getString("city"), shop.getStringExtra("city"));
	}

	private static ListView rows(ZhongjiangjiluActivity a) {
		return ((PullToRefreshListView) a.findViewById(R.id.zhongjiang_List)).getRefreshableView();
	}

	private static Intent click(ZhongjiangjiluActivity a, ListView list, int i) {
		// performItemClick returns true only when an item click listener is set, so this assert
		// proves the row reacts before the started intent is read.
		assertTrue(list.performItemClick(list.getAdapter().getView(i, null, list), i, i));
		return nextStarted(a);
	}
}
