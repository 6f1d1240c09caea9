/*
 * Exercises the cart tab against the backend. Two products are added through the HTTP API; then
 * the tab's totals, the plus, minus and 包尾 buttons, the settle button and edit mode's select-all
 * delete are tested. Each button's effect is checked twice: first in the tab's text right away,
 * then in the server's cart through waitFor, because that update comes back later.
 */
package com.ixbero.xiuyixiu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Fragment;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.ixbero.xiuyixiu.activity.MainActivity;
import com.ixbero.xiuyixiu.activity.PayActivity;

import org.json.JSONArray;
import org.junit.Test;

/** Job 19: the cart tab. */
public class CartTest extends AppTest {

	private static JSONArray cart() throws Exception {
		return new JSONArray(http("/Home/List/index/userid/1", null));
	}

	/**
	 * Each cart entry is an array whose first object holds the entry, so index i is the row's
	 * position in the cart.
	 */
	private static String joinsum(int i) throws Exception {
		return cart().getJSONArray(i).getJSONObject(0).getString("joinsum");
	}

	@Test
	public void cartTotalsEditDeleteSettle() throws Exception {
		loggedIn("1");
		// product 3 period 2: 2 left, step 1; product 4 period 2: 30 left, step 10
		http("/Home/Shop/add_cart", "aid=3&uid=1&numberID=2&joinNum=1");
		http("/Home/Shop/add_cart", "aid=4&uid=1&numberID=2&joinNum=10");
		// opened as the detail screen's cart icon does
		((BaseAplication) context()).setWelcome(true);
		MainActivity m = start(MainActivity.class, new Intent().putExtra("flag", "car"));
		Fragment f = m.getFragmentManager().findFragmentById(R.id.QingDan_fragment);
		View v = f.getView();
		assertFalse(f.isHidden());
		waitFor(() -> text(v, R.id.car_num).equals("共参与2件商品"));
		// 11 is 1 share of product 3 plus 10 of product 4.
		assertEquals("共计:11夺宝币", text(v, R.id.car_price));
		ListView list = (ListView) v.findViewById(R.id.list);
		// Lets the list lay out its rows so that getChildAt returns them.
		idleFor(100);
		View row0 = list.getChildAt(0), row1 = list.getChildAt(1);

		row0.findViewById(R.id.item_add).performClick();
		// item_add raises product 3 by its step of 1, so the total goes from 11 to 12.
		assertEquals("共计:12夺宝币", text(v, R.id.car_price));
		waitFor(() -> joinsum(0).equals("2"));
		row0.findViewById(R.id.item_reduce).performClick();
		assertEquals("1", text(row0, R.id.item_nums));
		waitFor(() -> joinsum(0).equals("1"));
		// baowei sets product 4 to the 30 shares its period has left, making the total 1 + 30 =
		// 31.
		row1.findViewById(R.id.baowei).performClick();
		assertEquals("30", text(row1, R.id.item_nums));
		assertEquals("共计:31夺宝币", text(v, R.id.car_price));
		waitFor(() -> joinsum(1).equals("30"));

		v.findViewById(R.id.final_commit).performClick();
		assertEquals(PayActivity.class.getName(), nextStarted(m).getComponent().getClassName());

		// edit: select all, delete; the empty cart leads back home
		v.findViewById(R.id.car_bianji).performClick();
		assertEquals("取消", text(v, R.id.car_bianji));
		idleFor(100);
		assertEquals(View.VISIBLE, list.getChildAt(0).findViewById(R.id.checkbox).getVisibility());
		// Tapping row 1 in edit mode selects it alone; checked_all then selects both rows.
		list.performItemClick(list.getChildAt(1), 1, 1);
		assertEquals("共选中了1商品", text(v, R.id.checked_num));
		v.findViewById(R.id.checked_all).performClick();
		assertEquals("共选中了2商品", text(v, R.id.checked_num));
		v.findViewById(R.id.final_delete).performClick();
		waitFor(() -> v.findViewById(R.id.car_null).getVisibility() == View.VISIBLE);
		assertEquals(0, cart().length());
		v.findViewById(R.id.duobao).performClick();
		idleFor(100);
		assertFalse(m.getFragmentManager().findFragmentById(R.id.ShouYe_fragment).isHidden());
		assertTrue(f.isHidden());
	}
}
