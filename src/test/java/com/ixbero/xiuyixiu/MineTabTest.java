/*
 * Checks the 我的 tab of MainActivity for seed user 1: the profile, balance, notice badge and avatar
 * it shows, the screen or call each row starts, and the redeem-code dialog. The second test sends
 * AsyncTask work into a list, so the test decides when background loads finish. This lets it make
 * the avatar download fail and bring back unread notices. It also lets it destroy the activity
 * before a profile answer is delivered. run drains that list and then idles the main looper so the
 * results reach the views.
 */
package com.ixbero.xiuyixiu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.ixbero.xiuyixiu.activity.Chongzhi_Activity;
import com.ixbero.xiuyixiu.activity.DuobaoJIluActivity;
import com.ixbero.xiuyixiu.activity.Gerenxinxi_Activity;
import com.ixbero.xiuyixiu.activity.MainActivity;
import com.ixbero.xiuyixiu.activity.Shaidan_wodeActivity;
import com.ixbero.xiuyixiu.activity.ShezhiActivity;
import com.ixbero.xiuyixiu.activity.ShouhuodizhiActivity;
import com.ixbero.xiuyixiu.activity.XitonggaonggaoActivity;
import com.ixbero.xiuyixiu.activity.ZhongjiangjiluActivity;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

/** Job 22: the 我的 tab of the seed user 1 (no address, two unread notices, unseen wins). */
public class MineTabTest extends AppTest {

	@Test
	public void showsTheUserAndOpensEachRow() {
		loggedIn("1");
		MainActivity main = start(MainActivity.class, null);
		main.findViewById(R.id.tab_wode_img).performClick();
		final View v = main.getFragmentManager().findFragmentById(R.id.WoDe_fragment).getView();
		// All of these load asynchronously, so one wait covers them. An avatar width of 64 means
		// the downloaded picture has replaced the 48-wide placeholder.
		waitFor(() -> text(v, R.id.nicheng_Tv).equals("咻咻小明") && text(v, R.id.wode_shdz).equals("暂无默认地址")
				&& text(v, R.id.lingdang_num).equals("2") && v.findViewById(R.id.circle_red).getVisibility() == View.VISIBLE
				&& avatarWidth(v) == 64);
		assertEquals("500.00", text(v, R.id.yue_Tv));
		assertEquals("13800000000", text(v, R.id.shoujibangding_Tv));
		assertEquals(View.VISIBLE, v.findViewById(R.id.weibangdingshouji_Layout).getVisibility());

		// rows and screens are parallel arrays: a click on rows[i] must start screens[i].
		// ShezhiActivity appears twice because both the settings icon and the settings row open
		// it.
		int[] rows = { R.id.header_img, R.id.lingdang_Img, R.id.shezhi_Img, R.id.my_xiubichongzhi_layout, R.id.my_duobaojilu_layout,
				R.id.my_zhongjiang_layout, R.id.my_shaidan_layout, R.id.my_shouhuodizhi_layout, R.id.my_shezhi_layout };
		Class<?>[] screens = { Gerenxinxi_Activity.class, XitonggaonggaoActivity.class, ShezhiActivity.class, Chongzhi_Activity.class,
				DuobaoJIluActivity.class, ZhongjiangjiluActivity.class, Shaidan_wodeActivity.class, ShouhuodizhiActivity.class,
				ShezhiActivity.class };
		// Each started intent is read right after its own click, so every row is checked against
		// the intent it alone produced.
		for (int i = 0; i < rows.length; i++) {
			v.findViewById(rows[i]).performClick();
			assertEquals(screens[i].getName(), nextStarted(main).getComponent().getClassName());
		}
		v.findViewById(R.id.my_xingyunkefu_layout).performClick();
		// The customer-service row places a phone call instead of opening a screen.
		Intent call = nextStarted(main);
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:4000000000", call.getDataString());

		v.findViewById(R.id.my_yanzhengma_layout).performClick();
		// The redeem row opens its dialog, which is read back as the latest dialog shown.
		final Dialog d = ShadowDialog.getLatestDialog();
		((EditText) d.findViewById(R.id.editText1)).setText("XYX888");
		d.findViewById(R.id.dialog_ok).performClick();
		// A valid code is expected to keep the dialog open, put the credited amount in its message
		// and turn its button into 确定.
		waitFor(() -> text(d.getWindow().getDecorView(), R.id.textView2).equals("兑换成功，20.00咻币已存入您的余额"));
		assertTrue(d.isShowing());
		assertEquals("确定", text(d.getWindow().getDecorView(), R.id.textView3));
	}

	@Test
	public void noticeBadgeAvatarFailureAndLeavingBeforeTheProfileAnswers() throws Exception {
		loggedIn("1");
		// Reading notices 2 and 3 through the backend before the tab opens leaves none unread, so
		// the badge is expected hidden.
		http("/Home/Article/noticedetail/id/2/uid/1", null);
		http("/Home/Article/noticedetail/id/3/uid/1", null);
		List<Runnable> tasks = new ArrayList<Runnable>();
		// From here on, background tasks only queue up. Nothing runs until run(tasks) is called.
		ShadowPausedAsyncTask.overrideExecutor(tasks::add); // background tasks run when run(tasks) says
		ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
		c.get().findViewById(R.id.tab_wode_img).performClick();
		final View v = c.get().getFragmentManager().findFragmentById(R.id.WoDe_fragment).getView();
		// This first drain delivers the profile load started when the tab opened.
		run(tasks);
		waitFor(() -> text(v, R.id.nicheng_Tv).equals("咻咻小明") && v.findViewById(R.id.lingdang_num).getVisibility() == View.GONE);

		// the avatar download fails: it is said, and the placeholder stays
		backend("stop");
		// The task still queued after the profile answer runs now, with the backend stopped, so
		// the avatar download fails.
		run(tasks);
		assertEquals("请检查您的网络连接。", ShadowToast.getTextOfLatestToast());
		// 48 is the placeholder's width, so the failed download left it in place.
		assertEquals(48, avatarWidth(v));

		// two unread notices again (the seed): the badge comes back on the next resume
		backend("start");
		// The reset restores the seed, where two notices are unread again.
		backend("reset");
		// Only a pause and resume brings the tab to reload the unread count.
		c.pause().resume();
		waitFor(() -> v.findViewById(R.id.lingdang_num).getVisibility() == View.VISIBLE && text(v, R.id.lingdang_num).equals("2"));

		// the screen is gone before the profile answers
		c.pause().stop().destroy();
		// Answers still queued are delivered after the activity is destroyed. The test passes as
		// long as this drain does not throw.
		run(tasks);
	}

	/** Runs the queued background tasks, then hands their results to the main thread. */
	private static void run(List<Runnable> tasks) {
		while (!tasks.isEmpty()) tasks.remove(0).run();
		// Background results are posted to the main looper, so idling it is what hands them to the
		// views.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The seed avatar is a 64x64 picture, the layout's placeholder 48x48. */
	private static int avatarWidth(View v) {
		// Reads the width of the bitmap behind the avatar's drawable, which the cast requires to
		// be a BitmapDrawable.
		return ((BitmapDrawable) ((ImageView) v.findViewById(R.id.header_img)).getDrawable()).getBitmap().getWidth();
	}
}
