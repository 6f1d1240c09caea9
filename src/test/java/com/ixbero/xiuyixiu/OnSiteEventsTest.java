/*
 * Exercises the city section's on-site zone: the password dialog in front of it, the list of
 * events with their state in each title, and a running event's countdown, user list and end
 * message. Answers arrive on GetData threads, so clickAndSettle joins the threads a click started
 * and then idles the main looper. That lets the test assert a wrong password changed nothing,
 * which a wait could not show. The second test checks that a destroyed event screen no longer
 * updates its countdown.
 */
package com.ixbero.xiuyixiu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;

import com.ixbero.xiuyixiu.activity.GeRenZhongXinActivity;
import com.ixbero.xiuyixiu.activity.XianChangActivity;
import com.ixbero.xiuyixiu.activity.XianChangXiangQingActivity;
import com.ixbero.xiuyixiu.activity.XiuTongchengActivity;

import java.util.HashSet;
import java.util.Set;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** Job 17: the on-site zone of the city section, its events and a running event. */
public class OnSiteEventsTest extends AppTest {

	@Test
	public void passwordOpensTheEventsAndARunningEventCountsDownToItsMessage() throws Exception {
		loggedIn("1");
		ActivityController<XiuTongchengActivity> c = Robolectric.buildActivity(XiuTongchengActivity.class,
				new Intent(context(), XiuTongchengActivity.class)).setup();
		XiuTongchengActivity city = c.get();
		city.findViewById(R.id.xianchangzq).performClick();
		final Dialog dialog = ShadowDialog.getLatestDialog();
		EditText pw = (EditText) dialog.findViewById(R.id.psw_edit);
		pw.setText("1234");
		// Nothing can be waited for after a rejected password, so the click settles fully before
		// the dialog and the started intents are checked.
		clickAndSettle(dialog.findViewById(R.id.jinru));
		assertTrue(dialog.isShowing());
		assertNull(nextStarted(city));
		pw.setText("8888");
		// 8888 is the accepted password: the dialog closes and XianChangActivity is started.
		dialog.findViewById(R.id.jinru).performClick();
		waitFor(() -> !dialog.isShowing());
		Intent it = nextStarted(city);
		// The city screen is destroyed once its intent has been read, so only the zone screen is
		// live afterwards.
		c.destroy();
		assertEquals(XianChangActivity.class.getName(), it.getComponent().getClassName());

		XianChangActivity zone = start(XianChangActivity.class, it);
		final GridView events = (GridView) zone.findViewById(R.id.xtc_xczq_gridview);
		waitFor(() -> events.getAdapter().getCount() == 3);
		String[] titles = {"(点击开始)幸运大转盘", "(活动结束)开业抽奖", "(准备中)晚场狂欢"};
		for (int i = 0; i < titles.length; i++) {
			// Each title starts with the event's state in parentheses, such as 点击开始 for the
			// running one.
			assertEquals(titles[i], text(events.getAdapter().getView(i, null, events), R.id.title));
		}
		// Position 0 is the running event, which opens its detail screen.
		events.performItemClick(null, 0, 0);
		XianChangXiangQingActivity event = start(XianChangXiangQingActivity.class, nextStarted(zone));
		View screen = event.getWindow().getDecorView();
		assertEquals("幸运大转盘", text(screen, R.id.name));
		final ListView users = (ListView) event.findViewById(R.id.listview);
		// The user list fills once its adapter is set, and the idle then runs the first countdown
		// tick.
		waitFor(() -> users.getAdapter() != null);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("揭晓倒计时：", text(screen, R.id.jiexiao));
		// The timer is expected as hh:mm:ss. The message argument shows the actual text if that
		// fails.
		assertTrue(text(screen, R.id.count_time), text(screen, R.id.count_time).matches("\\d\\d:\\d\\d:\\d\\d"));
		// the newest first: the user who just opened it, then the seed's two
		String[] names = {"咻咻小明", "阿福", "幸运星"};
		// Three users, newest first: the opener 咻咻小明 comes ahead of the seed's two.
		assertEquals(names.length, users.getAdapter().getCount());
		for (int i = 0; i < names.length; i++) {
			assertEquals(names[i], text(users.getAdapter().getView(i, null, users), R.id.name_tv));
		}

		// 901000 ms is 15 minutes and 1 second. The test expects the countdown to have ended
		// within that span, swapping the timer for the event's message.
		idleFor(901000);
		assertEquals("已揭晓", text(screen, R.id.img_logo));
		assertEquals("活动提示：", text(screen, R.id.jiexiao));
		assertEquals("恭喜幸运用户获得火锅双人餐一份！", text(screen, R.id.count_time));

		// Tapping the avatar of the second user, 阿福, opens that user's center and stores uid 3 in
		// the application as the third uid.
		users.getAdapter().getView(1, null, users).findViewById(R.id.winner_img).performClick();
		assertEquals(GeRenZhongXinActivity.class.getName(), nextStarted(event).getComponent().getClassName());
		assertEquals("3", ((BaseAplication) RuntimeEnvironment.getApplication()).getThirdUid());
	}

	/** Leaving a running event stops its countdown: the closed screen's views change no more. */
	@Test
	public void leavingARunningEventStopsItsCountdown() {
		loggedIn("1");
		ActivityController<XianChangXiangQingActivity> c = Robolectric.buildActivity(XianChangXiangQingActivity.class,
				new Intent(context(), XianChangXiangQingActivity.class).putExtra("psid", "11").putExtra("name", "幸运大转盘")).setup();
		View screen = c.get().getWindow().getDecorView();
		// Waits until the countdown is showing hh:mm:ss before the screen is closed.
		waitFor(() -> text(screen, R.id.count_time).matches("\\d\\d:\\d\\d:\\d\\d"));
		c.pause().stop().destroy();
		// The text at destruction is kept and compared after the same 901000 ms that ends a
		// countdown on a live screen.
		String left = text(screen, R.id.count_time);
		idleFor(901000);
		assertEquals(left, text(screen, R.id.count_time));
	}

	/** Clicks, then waits for the requests the click started (GetData threads) and runs their answers. */
	private static void clickAndSettle(View v) throws InterruptedException {
		// A snapshot of live threads, so that only threads the click started are joined.
		Set<Thread> before = new HashSet<Thread>(Thread.getAllStackTraces().keySet());
		v.performClick();
		for (Thread t : Thread.getAllStackTraces().keySet()) {
			// New threads are picked out by the GetData class-name prefix, so unrelated new
			// threads are left alone.
			if (!before.contains(t) && t.getClass().getName().startsWith("com.ixbero.xiuyixiu.tools.GetData")) {
				// Each request gets at most 15 seconds, so a hung request cannot stall the test.
				t.join(15000);
			}
		}
		// Runs the answers the finished threads posted to the main looper.
		shadowOf(Looper.getMainLooper()).idle();
	}
}
