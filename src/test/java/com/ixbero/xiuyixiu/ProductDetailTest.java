/*
 * Checks the product detail screen against seeded backend data. One test buys out a period to
 * watch the countdown turn into a draw, then walks a drawn period's winner, participants, numbers
 * dialog and the pages its buttons start, and ends on the running period the screen hands over to.
 * open returns only once the status label has text, and click returns the intent that a tap
 * started.
 */
package com.ixbero.xiuyixiu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;

import com.ixbero.xiuyixiu.activity.JiangPinShaiDanActivity;
import com.ixbero.xiuyixiu.activity.TcJxxqActivity;
import com.ixbero.xiuyixiu.activity.WangqijiexxiaoActivity;
import com.ixbero.xiuyixiu.activity.WebActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/** Job 12: the product detail screen in its three states (countdown, drawn, in progress) and the pages it opens. */
public class ProductDetailTest extends AppTest {

	private static TcJxxqActivity open(String aid, String qs) {
		// as the list screens start it: extras aid and qs
		TcJxxqActivity a = start(TcJxxqActivity.class, new Intent().putExtra("aid", aid).putExtra("qs", qs));
		// The status label stays empty until the detail answer is in, so waiting on it keeps
		// callers from asserting against an unloaded layout.
		waitFor(() -> text(a.getWindow().getDecorView(), R.id.img_logo).length() > 0);
		return a;
	}

	private static Intent click(Activity a, int id) {
		a.findViewById(id).performClick();
		return nextStarted(a);
	}

	@Test
	public void detailViewsAndPages() throws Exception {
		// user 2 fills period 2 of product 3 (8 of 10 taken): it counts down; when the countdown ends the screen shows the draw
		http("/Home/Shop/add_cart", "aid=3&uid=2&numberID=2&joinNum=2");
		// Paying the cart takes the period from 8 to 10 of 10 taken, which is what the countdown
		// state checked next depends on.
		http("/Home/Orderpay/balancepay", "uid=2");
		TcJxxqActivity c = open("3", "2");
		assertEquals("倒计时", text(c.getWindow().getDecorView(), R.id.img_logo));
		assertEquals(View.VISIBLE, c.findViewById(R.id.daojishi).getVisibility());
		backend("endCountdowns");
		// Idling 31 s lets the screen's own timers run after the backend ends the countdown, so
		// the label can move on to the drawn state.
		idleFor(31000);
		waitFor(() -> "已揭晓".equals(text(c.getWindow().getDecorView(), R.id.img_logo)));
		assertEquals(View.VISIBLE, c.findViewById(R.id.jiaoxiao).getVisibility());

		loggedIn("1");
		// drawn period 1 of product 1: the winner, participants, my 12 numbers
		TcJxxqActivity a = open("1", "1");
		assertEquals("已揭晓", text(a.getWindow().getDecorView(), R.id.img_logo));
		assertEquals(View.VISIBLE, a.findViewById(R.id.jiaoxiao).getVisibility());
		// The lucky number is 100000 followed by two digits, e.g. 10000007, and the pattern
		// accepts any such eight-digit value.
		assertTrue(text(a.getWindow().getDecorView(), R.id.luck_num).matches("100000\\d\\d"));
		assertTrue(text(a.getWindow().getDecorView(), R.id.huojiangzhe).length() > 0);
		ListView people = (ListView) a.findViewById(R.id.pingjia_listview);
		assertEquals(3, people.getAdapter().getCount());
		assertEquals("阿福", text(people.getAdapter().getView(0, null, people), R.id.name_tv));
		assertEquals("12", text(a.getWindow().getDecorView(), R.id.canyu_num));
		a.findViewById(R.id.ckhm_tv).performClick();
		// The numbers dialog is the latest dialog after the tap, and its grid has one cell per
		// number the user holds, 12 like canyu_num.
		GridView numbers = (GridView) ShadowDialog.getLatestDialog().findViewById(R.id.winner_id_gridview);
		assertEquals(12, numbers.getAdapter().getCount());
		ShadowDialog.getLatestDialog().dismiss();

		Intent it = click(a, R.id.GoodsDetail);
		assertEquals(WebActivity.class.getName(), it.getComponent().getClassName());
		assertTrue(it.getStringExtra("web").endsWith("/home/shop/productContent/aid/1"));
		it = click(a, R.id.jisuanxiangqing1);
		assertTrue(it.getStringExtra("web").endsWith("/Home/Shop/winnernum/aid/1/qs/1"));
		it = click(a, R.id.WangQiJieXiao);
		assertEquals(WangqijiexxiaoActivity.class.getName(), it.getComponent().getClassName());
		assertEquals("1", it.getStringExtra("aid"));
		it = click(a, R.id.shaodan_share);
		assertEquals(JiangPinShaiDanActivity.class.getName(), it.getComponent().getClassName());
		assertEquals("1", it.getStringExtra("aid"));
		// "go to current period" opens the running period 4
		it = click(a, R.id.ljqw);
		assertEquals("4", it.getStringExtra("qs"));
		// Going to the current period finishes this screen rather than stacking a second detail
		// screen over it.
		assertTrue(a.isFinishing());

		// The next screen is started from the extras the tap produced, so aid and qs come from the
		// button's intent and not from constants.
		TcJxxqActivity b = open(it.getStringExtra("aid"), it.getStringExtra("qs"));
		View v = b.getWindow().getDecorView();
		assertEquals("进行中", text(v, R.id.img_logo));
		assertEquals(View.VISIBLE, b.findViewById(R.id.jinxing).getVisibility());
		assertEquals("5", text(v, R.id.jinxing_yicanyu));
		assertEquals("15", text(v, R.id.jinxing_shengyu));
		// 5 joined plus 15 left makes a period of 20, and canyu_num shows the logged-in user's 2
		// numbers in it.
		assertEquals("2", text(v, R.id.canyu_num));
	}
}
