/*
 * Exercises MainActivity's five tabs, which TABS and FRAGMENTS pair by index. While logged out,
 * tabs 3 and 4 must start the login screen and leave tab 0 shown. Two products are then put in
 * user 1's cart on the backend and the user is logged in. After a pause and resume, the cart badge
 * must read "2" and the win dot must show. Each tab is then clicked from last to first, and
 * assertShown checks that only that tab's fragment is unhidden and only its image selected. One
 * back press only warns; the second finishes the activity.
 */
package com.ixbero.xiuyixiu.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.FragmentManager;
import android.view.KeyEvent;
import android.view.View;

import com.ixbero.xiuyixiu.AppTest;
import com.ixbero.xiuyixiu.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** Job 2: the five tabs, login for 清单/我的, the cart badge, the win dot and leaving with back twice. */
public class MainTabsTest extends AppTest {

	/**
	 * The cart tab is a layout holding its image, so assertShown swaps in tab_qingdan_img when it
	 * checks selection.
	 */
	private static final int[] TABS = { R.id.tab_shouye_img, R.id.tab_yiwen_img, R.id.tab_faxian_img, R.id.tab_qingdan_layout, R.id.tab_wode_img };
	private static final int[] FRAGMENTS = { R.id.ShouYe_fragment, R.id.YiWen_fragment, R.id.FaXian_fragment, R.id.QingDan_fragment, R.id.WoDe_fragment };

	@Test
	public void tabsBadgesLoginAndBackTwice() throws Exception {
		ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
		MainActivity a = c.get();
		View dot = a.findViewById(R.id.circle_red_wode);
		for (int i = 3; i < 5; i++) {
			// The dot is forced visible before each click, so seeing it GONE afterwards proves the
			// win count was fetched and applied again.
			dot.setVisibility(View.VISIBLE);
			a.findViewById(TABS[i]).performClick();
			waitFor(() -> dot.getVisibility() == View.GONE); // the logged-out win count ("0") has landed
			assertEquals(DengluActivity.class.getName(), nextStarted(a).getComponent().getClassName());
			assertShown(a, 0);
		}

		addToCart("6");
		addToCart("5");
		loggedIn("1");
		c.pause().resume();
		waitFor(() -> "2".equals(text(a.getWindow().getDecorView(), R.id.xiaohongdian)) && a.findViewById(R.id.circle_red_wode).getVisibility() == View.VISIBLE);
		assertEquals(View.VISIBLE, a.findViewById(R.id.xiaohongdian).getVisibility());

		for (int i = TABS.length - 1; i >= 0; i--) {
			a.findViewById(TABS[i]).performClick();
			waitFor(() -> true);
			assertShown(a, i);
		}

		a.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
		assertFalse(a.isFinishing());
		a.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(a.isFinishing());
	}

	private static void assertShown(MainActivity a, int tab) {
		FragmentManager fm = a.getFragmentManager();
		for (int i = 0; i < TABS.length; i++) {
			assertEquals("tab " + i, i != tab, fm.findFragmentById(FRAGMENTS[i]).isHidden());
			View img = a.findViewById(TABS[i] == R.id.tab_qingdan_layout ? R.id.tab_qingdan_img : TABS[i]);
			assertEquals("tab " + i, i == tab, img.isSelected());
		}
	}

	/** Puts one share of the product's first period into the seed user's cart on the backend. */
	private static void addToCart(String aid) throws Exception {
		assertTrue(http("/Home/Shop/add_cart", "aid=" + aid + "&uid=1&numberID=1&joinNum=1").contains("\"status\":1"));
	}
}
