package com.ixbero.xiuyixiu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ixbero.xiuyixiu.activity.DuobaoJIluActivity;
import com.ixbero.xiuyixiu.activity.TcJxxqActivity;
import com.ixbero.xiuyixiu.fragment.Fragment_dbjl_all;
import com.ixbero.xiuyixiu.fragment.Fragment_dbjl_going;
import com.ixbero.xiuyixiu.fragment.Fragment_dbjl_running;
import com.ixbero.xiuyixiu.view.pulltorefresh.PullToRefreshListView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

/** Job 25: my records – the three tabs of DuobaoJIluActivity. */
public class RecordsTest extends AppTest {

	@Test
	public void tabsListsPagingNumbersAndAdd() throws Exception {
		// user 1 holds 9 seeded periods; one more, with 150 shares in a period of 1000, is bought now (listed first)
		backend("endCountdowns");
		loggedIn("1");
		http("/Home/Shop/add_cart", "aid=15&uid=1&numberID=1&joinNum=150");
		http("/Home/Orderpay/balancepay", "uid=1");
		DuobaoJIluActivity a = start(DuobaoJIluActivity.class, null);
		View root = a.getWindow().getDecorView();
		waitFor(() -> text(root, R.id.all_Rb).equals("全部 (10)") && text(root, R.id.running_Rb).equals("进行中 (2)")
				&& text(root, R.id.going_Rb).equals("已揭晓 (8)"));

		ListView all = list(root, Fragment_dbjl_all.class);
		ListView running = list(root, Fragment_dbjl_running.class);
		ListView going = list(root, Fragment_dbjl_going.class);
		waitFor(() -> all.getCount() == 5 && running.getCount() == 2 && going.getCount() == 5 && all.getChildCount() > 0);

		// the running row: 200 of 1000 joined (bar not clamped at 100), my 150 numbers, 追加 opens its detail
		View row = all.getChildAt(0);
		assertEquals("智能电动自行车", text(row, R.id.title_s));
		ProgressBar bar = (ProgressBar) row.findViewById(R.id.progress);
		assertEquals(1000, bar.getMax());
		assertEquals(200, bar.getProgress());
		assertEquals("800", text(row, R.id.shengyu));
		assertEquals("150", text(row, R.id.num));
		row.findViewById(R.id.add).performClick();
		Intent detail = nextStarted(a);
		assertEquals(TcJxxqActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals("15", detail.getStringExtra("aid"));
		assertEquals("1", detail.getStringExtra("qs"));

		// scrolling to the end of 全部 loads page 2, then there is no more
		all.setSelection(4);
		waitFor(() -> all.getCount() == 10);
		all.setSelection(9);
		waitFor(() -> "没有更多数据".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(10, all.getCount());

		// 已揭晓: my numbers, the winning one marked (a win), none marked (a loss, where the winning number is not mine)
		View wonRow = null, lostRow = null;
		for (int i = 0; i < going.getCount(); i++) {
			View r = going.getAdapter().getView(i, null, going);
			if (text(r, R.id.win).equals("咻咻小明")) wonRow = r;
			else if (lostRow == null) lostRow = r;
		}
		String number = text(wonRow, R.id.luck_num);
		wonRow.findViewById(R.id.ckhm_jx).performClick();
		TextView numbers = (TextView) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_1);
		Spanned marked = (Spanned) numbers.getText();
		ForegroundColorSpan[] spans = marked.getSpans(0, marked.length(), ForegroundColorSpan.class);
		assertEquals(1, spans.length);
		assertEquals(number, marked.subSequence(marked.getSpanStart(spans[0]), marked.getSpanEnd(spans[0])).toString());

		lostRow.findViewById(R.id.ckhm_jx).performClick();
		Dialog d = ShadowDialog.getLatestDialog();
		CharSequence mine = ((TextView) d.findViewById(R.id.dialog_1)).getText();
		assertTrue(mine.toString().startsWith("10000001"));
		assertTrue(!mine.toString().contains(text(lostRow, R.id.luck_num)));
		assertEquals(0, ((Spanned) mine).getSpans(0, mine.length(), ForegroundColorSpan.class).length);
	}

	@Test
	public void aFailedLoadEndsTheDialogAndTheRefreshALateOneIsDropped() {
		// user 1's 9 periods (1 running, 8 drawn); with the backend down the first load ends the loading dialog,
		// a pull down on each tab ends its refresh
		backend("endCountdowns");
		loggedIn("1");
		backend("stop");
		DuobaoJIluActivity a = start(DuobaoJIluActivity.class, null);
		View root = a.getWindow().getDecorView();
		Dialog loading = ShadowDialog.getLatestDialog();
		waitFor(() -> !loading.isShowing());
		ListView all = list(root, Fragment_dbjl_all.class);
		ListView running = list(root, Fragment_dbjl_running.class);
		ListView going = list(root, Fragment_dbjl_going.class);
		ListView[] tabs = {all, running, going};
		for (ListView l : tabs) pullDown((View) l.getParent());
		waitFor(() -> refreshEnded(all) && refreshEnded(running) && refreshEnded(going));

		// back up: a pull down loads each tab
		backend("start");
		for (ListView l : tabs) pullDown((View) l.getParent());
		waitFor(() -> all.getCount() == 5 && running.getCount() == 1 && going.getCount() == 5);

		// a failed load of page 2 ends the loading line; the next scroll to the end loads page 2
		backend("stop");
		for (ListView l : new ListView[] {all, going}) {
			l.setSelection(4);
			waitFor(() -> !((PullToRefreshListView) l.getParent()).isPullUpRefreshing());
		}
		backend("start");
		for (ListView l : new ListView[] {all, going}) {
			l.setSelection(0);
			idleFor(100);
			l.setSelection(4);
		}
		waitFor(() -> all.getCount() == 9 && going.getCount() == 8);

		// an answer (no records) that comes after the screen has closed is dropped
		loggedIn("9");
		PausedExecutorService tasks = new PausedExecutorService();
		ShadowPausedAsyncTask.overrideExecutor(tasks);
		Robolectric.buildActivity(DuobaoJIluActivity.class).setup().pause().stop().destroy();
		tasks.runAll();
		idleFor(100);
	}

	/** Whether the pull-down header (正在刷新...) is gone again. */
	private static boolean refreshEnded(ListView list) {
		return ((PullToRefreshListView) list.getParent()).getChildAt(0).getVisibility() == View.GONE;
	}
}
