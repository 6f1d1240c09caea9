/*
 * Walks a logged-in user through two voucher prizes on ZhongjiangmaActivity. For win ("1", "7",
 * "2") a shop must be chosen from a dialog before the code appears. A confirm with no shop must be
 * refused with a toast and leave view_flg at "0" on the backend. Choosing the first of the two
 * shops and confirming must show the backend's verify_code, and a fresh screen for the same win
 * must show that code at once. For win ("1", "8", "1") the test checks the balance, then opens the
 * bills screen from the intent the card screen starts and checks its two rows.
 */
package com.ixbero.xiuyixiu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.ixbero.xiuyixiu.activity.ZhangDanActivity;
import com.ixbero.xiuyixiu.activity.ZhongjiangmaActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Job 28: a voucher prize – choose a shop, the code, and a card's bills (ZhongjiangmaActivity, ZhangDanActivity). */
public class VoucherTest extends AppTest {

	@Test
	public void chooseShopThenCodeAndBills() throws Exception {
		loggedIn("1");
		ZhongjiangmaActivity a = start(ZhongjiangmaActivity.class, tapWin("1", "7", "2"));
		View root = a.getWindow().getDecorView();
		assertEquals(View.VISIBLE, a.findViewById(R.id.liebiao).getVisibility());

		// confirming with no shop chosen is refused and nothing is bound on the backend
		waitFor(() -> {
			a.findViewById(R.id.quyu).performClick();
			return ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing();
		});
		ShadowDialog.getLatestDialog().dismiss();
		a.findViewById(R.id.qrqy_btn).performClick();
		waitFor(() -> "请选择正确的店铺".equals(ShadowToast.getTextOfLatestToast()));
		// The extra idle time lets any request from the refused confirm reach the backend before
		// view_flg is read.
		idleFor(500);
		assertEquals("0", win("1", "7", "2").getString("view_flg"));

		// choosing 三里屯店 and confirming shows the code
		a.findViewById(R.id.quyu).performClick();
		ListView shops = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.lv);
		assertEquals(2, shops.getCount());
		// The row built by getView is passed with position 0, which picks the first shop in the
		// dialog's list.
		shops.performItemClick(shops.getAdapter().getView(0, null, shops), 0, 0);
		assertEquals("三里屯店", text(root, R.id.quyu));
		a.findViewById(R.id.qrqy_btn).performClick();
		waitFor(() -> a.findViewById(R.id.shuju).getVisibility() == View.VISIBLE);
		String code = win("1", "7", "2").getString("verify_code");
		assertEquals("兑换码：" + code, text(root, R.id.shangquan));
		assertEquals("店铺：三里屯店", text(root, R.id.num_f));

		// the row now opens the code itself
		ZhongjiangmaActivity b = start(ZhongjiangmaActivity.class, tapWin("1", "7", "2"));
		waitFor(() -> text(b.getWindow().getDecorView(), R.id.shangquan).equals("兑换码：" + code));
		assertEquals("店铺：三里屯店", text(b.getWindow().getDecorView(), R.id.num_f));

		// the supermarket card: its balance and its bill list
		ZhongjiangmaActivity card = start(ZhongjiangmaActivity.class, tapWin("1", "8", "1"));
		waitFor(() -> card.findViewById(R.id.zhangdan_btn).getVisibility() == View.VISIBLE);
		assertEquals("余额：52.50", text(card.getWindow().getDecorView(), R.id.num_f));
		card.findViewById(R.id.zhangdan_btn).performClick();
		Intent bills = nextStarted(card);
		ZhangDanActivity z = start(ZhangDanActivity.class, bills);
		ListView l = (ListView) z.findViewById(R.id.zhangdan_list);
		// The adapter is null until the bills arrive, so it is checked before getCount is called
		// on the list.
		waitFor(() -> l.getAdapter() != null && l.getCount() == 2);
		View first = l.getAdapter().getView(0, null, l);
		assertEquals("消费项目:家乐福中关村店", text(first, R.id.xfxm_name));
		assertEquals("消费金额:35.50", text(first, R.id.xfje_money));
		assertEquals("消费时间:2025-07-03 18:20:00", text(first, R.id.xfsj_time));
		assertTrue(text(l.getAdapter().getView(1, null, l), R.id.xfje_money).endsWith("12.00"));
	}
}
