package com.ixbero.xiuyixiu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.ixbero.xiuyixiu.activity.DengluActivity;
import com.ixbero.xiuyixiu.activity.MainActivity;
import com.ixbero.xiuyixiu.activity.TcJxxqActivity;

import org.json.JSONArray;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Job 13: joining a running period through the detail screen's popup. */
public class JoinPeriodTest extends AppTest {

	private static TcJxxqActivity open(String aid, String qs) {
		TcJxxqActivity a = start(TcJxxqActivity.class, new Intent().putExtra("aid", aid).putExtra("qs", qs));
		waitFor(() -> "进行中".equals(text(a.getWindow().getDecorView(), R.id.img_logo)));
		return a;
	}

	/** Opens the popup with the given button and returns its content. */
	private static View popup(Activity a, int button) {
		a.findViewById(button).performClick();
		return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
	}

	/** The user's cart on the backend, as the cart tab reads it. */
	private static JSONArray cart(String uid) throws Exception {
		return new JSONArray(http("/Home/List/index/userid/" + uid, null));
	}

	private static String joinsum(String uid, int i) throws Exception {
		return cart(uid).getJSONArray(i).getJSONObject(0).getString("joinsum");
	}

	@Test
	public void joinAddsToCartAndOpensIt() throws Exception {
		TcJxxqActivity a = open("6", "1");
		// logged out: the buttons open the login screen
		a.findViewById(R.id.jiaruqingdan).performClick();
		assertEquals(DengluActivity.class.getName(), nextStarted(a).getComponent().getClassName());

		loggedIn("1");
		View p = popup(a, R.id.jiaruqingdan);
		assertEquals("加入清单", text(p, R.id.commit));
		((EditText) p.findViewById(R.id.nums)).setText("3");
		p.findViewById(R.id.commit).performClick();
		waitFor(() -> "已加入清单".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(1, cart("1").length());
		assertEquals("3", joinsum("1", 0));
		waitFor(() -> "1".equals(text(a.getWindow().getDecorView(), R.id.hongdian)));
		assertFalse(a.isFinishing());

		// 立即夺宝 adds the default amount and opens the cart tab
		p = popup(a, R.id.lijiduobao);
		assertEquals("1", text(p, R.id.nums));
		p.findViewById(R.id.commit).performClick();
		waitFor(() -> a.isFinishing());
		assertEquals("4", joinsum("1", 0));
		Intent it = nextStarted(a);
		assertEquals(MainActivity.class.getName(), it.getComponent().getClassName());
		MainActivity m = start(MainActivity.class, it);
		assertFalse(m.getFragmentManager().findFragmentById(R.id.QingDan_fragment).isHidden());
		assertTrue(m.getFragmentManager().findFragmentById(R.id.ShouYe_fragment).isHidden());
	}

	@Test
	public void quantityRules() throws Exception {
		loggedIn("1");
		// product 4 period 2: minBuy 10, 30 of 50 left
		TcJxxqActivity a = open("4", "2");
		View p = popup(a, R.id.jiaruqingdan);
		EditText nums = (EditText) p.findViewById(R.id.nums);
		TextView add = (TextView) p.findViewById(R.id.num_add), reduce = (TextView) p.findViewById(R.id.num_reduce);
		assertEquals("10", nums.getText().toString());
		assertEquals("20.00%", text(p, R.id.zjl));
		add.performClick();
		assertEquals("20", nums.getText().toString());
		add.performClick();
		add.performClick();
		assertEquals("30", nums.getText().toString()); // capped at what is left
		reduce.performClick();
		assertEquals("20", nums.getText().toString());
		reduce.performClick();
		reduce.performClick();
		assertEquals("10", nums.getText().toString()); // not below one step
		nums.setText("99");
		assertEquals("30", nums.getText().toString());
		// typed amounts are rounded down to whole steps, at least one step
		nums.setText("25");
		nums.onEditorAction(EditorInfo.IME_ACTION_DONE);
		assertEquals("20", nums.getText().toString());
		nums.setText("5");
		nums.onEditorAction(EditorInfo.IME_ACTION_DONE);
		assertEquals("10", nums.getText().toString());
		// 包尾 takes all that is left, 取消 gives the amount back
		p.findViewById(R.id.baowei).performClick();
		assertEquals("30", nums.getText().toString());
		assertEquals("取消", text(p, R.id.baowei));
		p.findViewById(R.id.baowei).performClick();
		assertEquals("10", nums.getText().toString());
		assertEquals("包尾", text(p, R.id.baowei));
		// the amount sent is rounded the same way
		nums.setText("27");
		p.findViewById(R.id.commit).performClick();
		waitFor(() -> "已加入清单".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("20", joinsum("1", 0));
	}

	/** A cleared amount counts as none: done and commit take one step (minBuy) instead of failing. */
	@Test
	public void clearedAmountTakesOneStep() throws Exception {
		loggedIn("1");
		TcJxxqActivity a = open("4", "2");
		View p = popup(a, R.id.jiaruqingdan);
		EditText nums = (EditText) p.findViewById(R.id.nums);
		nums.setText("");
		nums.onEditorAction(EditorInfo.IME_ACTION_DONE);
		assertEquals("10", nums.getText().toString());
		nums.setText("");
		p.findViewById(R.id.commit).performClick();
		waitFor(() -> "已加入清单".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("10", joinsum("1", 0));
	}
}
