/*
 * Pays a cart of product 6 from the balance. A user with too little balance is refused and keeps
 * the cart. User 1's payment leads to PayResultActivity with its lucky numbers and then to the
 * address form. settle fills the cart through the backend and opens the settle screen once the
 * total and the balance show. The test ends by checking the backend's cart and balance.
 */
package com.ixbero.xiuyixiu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.ixbero.xiuyixiu.activity.PayActivity;
import com.ixbero.xiuyixiu.activity.PayResultActivity;
import com.ixbero.xiuyixiu.activity.PayaddActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** Job 20: paying the cart from the balance. */
public class PayTest extends AppTest {

	/** The settle screen of a user whose cart holds the given amount of product 6 (1 coin each, 40 left). */
	private static PayActivity settle(String uid, int amount) throws Exception {
		// The user must be logged in before the cart is filled and the screen started, because
		// both use this uid.
		loggedIn(uid);
		// Fills the cart directly on the backend. At 1 coin each, the total shown equals amount,
		// so 20 gives "20".
		http("/Home/Shop/add_cart", "aid=6&uid=" + uid + "&numberID=1&joinNum=" + amount);
		PayActivity a = start(PayActivity.class, null);
		View v = a.getWindow().getDecorView();
		// The balance arrives separately from the total, so any non-empty balance text is awaited
		// too.
		waitFor(() -> text(v, R.id.pay_total).equals(String.valueOf(amount)) && text(v, R.id.pay_balance).length() > 0);
		return a;
	}

	@Test
	public void payFromBalance() throws Exception {
		// too little balance (12.50) for 20 coins is told
		PayActivity a = settle("3", 20);
		a.findViewById(R.id.pay_btn).performClick();
		waitFor(() -> "余额不足".equals(ShadowToast.getTextOfLatestToast()));
		// The refused payment leaves user 3's cart with its one entry.
		assertEquals(1, new org.json.JSONArray(http("/Home/List/index/userid/3", null)).length());

		PayActivity b = settle("1", 3);
		assertEquals("500.00", text(b.getWindow().getDecorView(), R.id.pay_balance));
		b.findViewById(R.id.pay_btn).performClick();
		// A one-element array carries the intent out of the lambda, which can only capture
		// effectively final locals.
		Intent[] next = new Intent[1];
		waitFor(() -> (next[0] = nextStarted(b)) != null);
		assertEquals(PayResultActivity.class.getName(), next[0].getComponent().getClassName());
		assertNotNull(next[0].getStringExtra("result"));

		PayResultActivity r = start(PayResultActivity.class, next[0]);
		View v = r.getWindow().getDecorView();
		waitFor(() -> text(v, R.id.text_success).equals("恭喜你，参与成功！"));
		assertEquals("1", text(v, R.id.sp_num));
		assertEquals("3", text(v, R.id.renci_num));
		ListView list = (ListView) r.findViewById(R.id.listview);
		View row = list.getAdapter().getView(0, null, list);
		// Three joins gave three consecutive lucky numbers, listed comma-separated in the first
		// row.
		assertEquals("10000001,10000002,10000003", text(row, R.id.result_duobao_num));
		// no address yet: the address form follows
		Intent[] add = new Intent[1];
		// User 1 has no address yet, so the result screen goes on to the address form.
		waitFor(() -> (add[0] = nextStarted(r)) != null);
		assertEquals(PayaddActivity.class.getName(), add[0].getComponent().getClassName());
		// the backend: cart empty, balance lowered
		assertEquals("[]", http("/Home/List/index/userid/1", null));
		// 500.00 minus 3 coins at 1 each leaves 497.00.
		assertEquals("497.00", new JSONObject(http("/Home/User/getUserByID/uid/1", null)).getJSONObject("user").getString("UserBalance"));
	}
}
