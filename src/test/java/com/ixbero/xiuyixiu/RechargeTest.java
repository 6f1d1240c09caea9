package com.ixbero.xiuyixiu;

import static org.junit.Assert.assertEquals;

import android.view.View;

import com.ixbero.xiuyixiu.activity.Chongzhi_Activity;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** Job 21: a recharge order goes to the billing stand-in, which leaves it unpaid. */
public class RechargeTest extends AppTest {

	@Test
	public void rechargeOrderIsUnpaid() throws Exception {
		loggedIn("1");
		Chongzhi_Activity a = start(Chongzhi_Activity.class, null);
		View v = a.getWindow().getDecorView();
		a.findViewById(R.id.chongzhi_money50).performClick();
		assertEquals("50", text(v, R.id.chongzhi_money));
		a.findViewById(R.id.chongzhi_btn).performClick();
		waitFor(() -> text(v, R.id.chongzhi_result).length() > 0);
		assertEquals("订单号：CZ1  未支付", text(v, R.id.chongzhi_result));
		assertEquals("未支付", ShadowToast.getTextOfLatestToast());
		// the order is held unpaid by the billing stand-in (only a test may pay it; paying credits the 50)
		assertEquals(true, backend("markRechargePaid", "CZ1"));
		assertEquals("550.00", new JSONObject(http("/Home/User/getUserByID/uid/1", null)).getJSONObject("user").getString("UserBalance"));
	}
}
