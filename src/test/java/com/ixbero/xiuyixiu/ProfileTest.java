/*
 * Exercises the logged-in user's share list and GeRenZhongXinActivity for another user, whose id
 * is set on the application before the start rather than passed in the intent. The tests cover the
 * normal lists, a failed avatar download, failed and repeated pull-downs, and a records load that
 * fails or answers after the screen is destroyed. Several tests switch the backend off and on, and
 * take over AsyncTask execution through ShadowPausedAsyncTask.overrideExecutor so that background
 * work runs only when the test drains its queue.
 */
package com.ixbero.xiuyixiu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.ixbero.xiuyixiu.activity.GeRenZhongXinActivity;
import com.ixbero.xiuyixiu.activity.Shaidan_wodeActivity;
import com.ixbero.xiuyixiu.activity.WebActivity;
import com.ixbero.xiuyixiu.view.pulltorefresh.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

/** Job 30: my shares, and another user's profile with their records, wins and shares. */
public class ProfileTest extends AppTest {

	@Test
	public void mySharesAndAnotherUsersProfileRecordsWinsAndShares() {
		loggedIn("2");
		Activity mine = start(Shaidan_wodeActivity.class, null); // as 我的 → 我的晒单 starts it
		ListView my = (ListView) mine.findViewById(R.id.third_sdjl_list);
		assertEquals(java.util.Arrays.asList("手机收到了，太开心了"), rows(my, R.id.title_Tv, 1));
		// A click at position 0 with a null view still reaches the list's item handling, which
		// builds the page intent from that row's share id 1.
		my.performItemClick(null, 0, 0);
		Intent page = nextStarted(mine);
		assertEquals(WebActivity.class.getName(), page.getComponent().getClassName());
		assertTrue(page.getStringExtra("web").endsWith("/share/sharecon/shareid/1"));

		// as a participant's avatar opens it: the user id goes through the application
		((BaseAplication) RuntimeEnvironment.getApplication()).setThirdUid("3");
		Activity other = start(GeRenZhongXinActivity.class, null);
		waitFor(() -> text(other.getWindow().getDecorView(), R.id.grzx_name).equals("阿福"));
		List<String> records = rows(((PullToRefreshListView) other.findViewById(R.id.duobao_listview)).getRefreshableView(), R.id.title_s, 5);
		assertEquals("十元KTV欢唱券", records.get(0));
		List<String> wins = rows(((PullToRefreshListView) other.findViewById(R.id.third_zhongjiang_List)).getRefreshableView(), R.id.shangpinmc_Tv, 2);
		// The wins are matched with contains because the test does not fix their order, and the
		// list's string is the failure message.
		assertTrue(wins.toString(), wins.contains("火锅双人餐") && wins.contains("Apple iPhone 15 128G 手机"));
		assertEquals(java.util.Arrays.asList("火锅很好吃"), rows((ListView) other.findViewById(R.id.third_sdjl_list), R.id.title_Tv, 1));
	}

	@Test
	public void aFailedAvatarDownloadIsSaidAndKeepsThePlaceholder() {
		((BaseAplication) RuntimeEnvironment.getApplication()).setThirdUid("3");
		List<Runnable> tasks = new ArrayList<Runnable>();
		// Each AsyncTask the screen starts is queued instead of run, so the profile load and the
		// avatar download can be separated by the backend shutdown.
		ShadowPausedAsyncTask.overrideExecutor(tasks::add); // background tasks run when the test says
		Activity other = start(GeRenZhongXinActivity.class, null);
		while (!tasks.isEmpty()) tasks.remove(0).run();
		waitFor(() -> text(other.getWindow().getDecorView(), R.id.grzx_name).equals("阿福"));
		// Stopping the backend only now lets the profile text load while the avatar task queued
		// after it fails.
		backend("stop");
		while (!tasks.isEmpty()) tasks.remove(0).run(); // the avatar
		waitFor(() -> "请检查您的网络连接。".equals(ShadowToast.getTextOfLatestToast()));
		// The image still holds the drawable created from R.drawable.moren, so the failure
		// replaced nothing.
		assertEquals(R.drawable.moren, shadowOf(((ImageView) other.findViewById(R.id.grzx_img)).getDrawable()).getCreatedFromResId());
	}

	@Test
	public void aFailedPullOnAnotherUsersWinsEndsAndTheNextPullReloads() {
		((BaseAplication) RuntimeEnvironment.getApplication()).setThirdUid("3");
		Activity other = start(GeRenZhongXinActivity.class, null);
		PullToRefreshListView pull = (PullToRefreshListView) other.findViewById(R.id.third_zhongjiang_List);
		// Two laid-out children means user 3's two wins are on screen before the failing pull.
		waitFor(() -> pull.getRefreshableView().getChildCount() == 2);
		backend("stop");
		pullDown(pull);
		// Child 0 of the pull view is its refresh header, which is visible while a refresh runs
		// and gone once it ends, failed or not.
		View header = ((ViewGroup) pull).getChildAt(0);
		assertEquals(View.VISIBLE, header.getVisibility());
		waitFor(() -> header.getVisibility() == View.GONE);

		backend("start");
		pullDown(pull);
		waitFor(() -> header.getVisibility() == View.GONE);
		// The same two wins come back on the second pull, so the failed pull did not leave the
		// list stuck refreshing.
		assertEquals(2, rows(pull.getRefreshableView(), R.id.shangpinmc_Tv, 2).size());
	}

	@Test
	public void aFailedRecordsLoadEndsTheDialogAndTheRefreshALateOneIsDropped() {
		// the backend down: the records tab's first load ends the loading dialog, a pull down ends its refresh
		backend("stop");
		((BaseAplication) RuntimeEnvironment.getApplication()).setThirdUid("3");
		Activity other = start(GeRenZhongXinActivity.class, null);
		// Taken right after start, this is the dialog the records tab shows for its first load.
		Dialog loading = ShadowDialog.getLatestDialog();
		waitFor(() -> !loading.isShowing());
		PullToRefreshListView records = (PullToRefreshListView) other.findViewById(R.id.duobao_listview);
		pullDown(records);
		waitFor(() -> records.getChildAt(0).getVisibility() == View.GONE);

		// back up: a pull down loads the records
		backend("start");
		pullDown(records);
		assertEquals("十元KTV欢唱券", rows(records.getRefreshableView(), R.id.title_s, 5).get(0));

		// an answer (no records) that comes after the screen has closed is dropped
		((BaseAplication) RuntimeEnvironment.getApplication()).setThirdUid("9");
		// A paused executor holds the new screen's load so that its answer can be delivered after
		// the screen is destroyed.
		PausedExecutorService tasks = new PausedExecutorService();
		ShadowPausedAsyncTask.overrideExecutor(tasks);
		Robolectric.buildActivity(GeRenZhongXinActivity.class).setup().pause().stop().destroy();
		tasks.runAll();
		// No assertion follows: the test passes if delivering the late, empty answer to a
		// destroyed screen throws nothing.
		idleFor(100);
	}

	/** Waits for at least min rows, then gives the text of one view of each row. */
	private static List<String> rows(final ListView list, int id, final int min) {
		waitFor(() -> list.getAdapter().getCount() >= min);
		ListAdapter adapter = list.getAdapter();
		List<String> texts = new ArrayList<String>();
		for (int i = 0; i < adapter.getCount(); i++) {
			// Each row view is built fresh with a null convertView, independent of which rows are
			// on screen.
			texts.add(text(adapter.getView(i, null, list), id));
		}
		return texts;
	}
}
