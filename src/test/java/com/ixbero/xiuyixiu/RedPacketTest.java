package com.ixbero.xiuyixiu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;

import com.ixbero.xiuyixiu.activity.DengluActivity;
import com.ixbero.xiuyixiu.activity.MainActivity;
import com.ixbero.xiuyixiu.activity.XiuhongbaoActivity;
import com.ixbero.xiuyixiu.view.MyGridView;


import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Job 18 and the once-a-day rule. The grid lists the seed packets (0: 新人红包 5.00 a claim, 1: 周末红包 10.00 a claim)
 * and then the quizzes (2: right option B, 5.00; 3: right option B, 8.00).
 */
public class RedPacketTest extends AppTest {

	@Test
	public void loggedInClaimAndRightAnswerCreditTheBalanceWrongAnswerNothing() throws Exception {
		loggedIn("1");
		XiuhongbaoActivity a = open();
		tap(a, 1);
		waitFor(() -> content().equals("恭喜您获得10.00咻币"));
		assertEquals("510.00", balance("1"));

		// the right option picked in the last ten seconds, where the amount drops on every tick, even while the answer is on its way
		tap(a, 2);
		answer(1, 4000);
		idleFor(500);
		waitFor(() -> content().startsWith("恭喜您获得"));
		String told = content().replaceAll("[^0-9.]", "");
		assertTrue(Double.parseDouble(told) < 5);
		assertEquals(String.format("%.2f", 510 + Double.parseDouble(told)), balance("1"));

		tap(a, 3);
		final ListView options = answer(0, 0);
		waitFor(() -> shadowOf(((ImageView) ShadowDialog.getLatestDialog().findViewById(R.id.win_img)).getDrawable())
				.getCreatedFromResId() == R.drawable.weizhongjiang
				&& options.getChildAt(1).findViewById(R.id.gou).getVisibility() == View.VISIBLE);
		assertEquals(String.format("%.2f", 510 + Double.parseDouble(told)), balance("1"));
	}

	@Test
	public void guestClaimsOnceADayAndTheClaimMovesToTheAccountAtLogin() {
		XiuhongbaoActivity a = open();
		tap(a, 0);
		waitFor(() -> content().equals("恭喜您获得5.00咻币"));
		ShadowDialog.getLatestDialog().findViewById(R.id.ok).performClick();
		assertEquals(DengluActivity.class.getName(), nextStarted(a).getComponent().getClassName());
		tap(a, 1);
		assertEquals("您今天已经领过红包了！", ShadowToast.getTextOfLatestToast());

		loggedIn("1");
		MainActivity main = start(MainActivity.class, null);
		main.findViewById(R.id.tab_wode_img).performClick();
		final View wode = main.getFragmentManager().findFragmentById(R.id.WoDe_fragment).getView();
		waitFor(() -> text(wode, R.id.yue_Tv).equals("505.00"));
		assertEquals("0", prefs().getString("tag", ""));
	}

	@Test
	public void onlyAClaimOfTheSameDayStopsAGuest() {
		prefs().edit().putInt("bid", 3).putString("time", "2000-01-01").putString("tag", "1").commit();
		XiuhongbaoActivity a = open();
		tap(a, 2);
		answer(1, 0);
		waitFor(() -> content().equals("恭喜您获得5.00咻币！"));
		tap(a, 0);
		assertEquals("您今天已经领过红包了！", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void aClaimWithNoAnswerClosesTheQuizWhenTheTimeIsUp() {
		loggedIn("1");
		XiuhongbaoActivity a = open();
		tap(a, 2);
		waitFor(() -> ShadowDialog.getLatestDialog().findViewById(R.id.option) != null);
		Dialog quiz = ShadowDialog.getLatestDialog();
		backend("stop"); // the answer gets no reply
		answer(1, 0);
		idleFor(13000);
		assertFalse(quiz.isShowing());
	}

	private ActivityController<XiuhongbaoActivity> screen;

	/** Ends the screen's scrolling threads, which run until onDestroy. */
	@After
	public void close() {
		if (screen != null) screen.pause().stop().destroy();
	}

	private XiuhongbaoActivity open() {
		screen = Robolectric.buildActivity(XiuhongbaoActivity.class).setup();
		XiuhongbaoActivity a = screen.get();
		final MyGridView grid = (MyGridView) a.findViewById(R.id.xhb_wjx_gridview);
		waitFor(() -> grid.getChildCount() == 4);
		return a;
	}

	private static void tap(XiuhongbaoActivity a, int position) {
		MyGridView grid = (MyGridView) a.findViewById(R.id.xhb_wjx_gridview);
		grid.performItemClick(grid.getChildAt(position), position, position);
	}

	/** Waits for the quiz dialog, lets its countdown run for the given time and picks an option. */
	private static ListView answer(final int option, long after) {
		waitFor(() -> ShadowDialog.getLatestDialog().findViewById(R.id.option) != null
				&& ((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.option)).getChildCount() == 3);
		idleFor(after);
		ListView l = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.option);
		l.performItemClick(l.getChildAt(option), option, option);
		return l;
	}

	/** Text of the latest result dialog. */
	private static String content() {
		return text(ShadowDialog.getLatestDialog().getWindow().getDecorView(), R.id.content);
	}

	private static SharedPreferences prefs() {
		return context().getSharedPreferences("xyx_hb", Context.MODE_PRIVATE);
	}

	private static String balance(String uid) throws Exception {
		return new JSONObject(http("/Home/User/getUserByID/uid/" + uid, null)).getJSONObject("user").getString("UserBalance");
	}

	/** A pull-down refresh keeps the packets tappable until the new list is in and keeps one banner thread; a refused list ends the loading dialog, and without banners the thread waits between turns. */
	@Test
	public void pullDownRefreshKeepsThePacketsAndOneBannerThread() throws Exception {
		loggedIn("1");
		XiuhongbaoActivity a = open();
		ViewPager pager = (ViewPager) a.findViewById(R.id.adv_pager);
		waitFor(() -> pager.getAdapter() != null);
		PagerAdapter banner = pager.getAdapter();
		ViewGroup pull = (ViewGroup) a.findViewById(R.id.mypullrefreshscrollview);
		pullDown(pull);
		tap(a, 1);
		waitFor(() -> content().equals("恭喜您获得10.00咻币"));
		waitFor(() -> pull.getChildAt(0).getVisibility() == View.GONE && pager.getAdapter() != banner);
		assertEquals(1, bannerThreads(a));

		close();
		backend("reply", "redpacket/redPacketList", "{\"status\":0}");
		backend("reply", "Redpacket/banner", "[]"); // no banners: the banner thread waits between turns instead of spinning
		screen = Robolectric.buildActivity(XiuhongbaoActivity.class).setup();
		waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
		waitFor(() -> bannerThreads(screen.get()) == 1);
		Thread.sleep(200);
		assertEquals(1, bannerThreads(screen.get(), Thread.State.TIMED_WAITING));
	}
}
