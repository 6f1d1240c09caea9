/*
 * Drives WuLiuActivity through a win's delivery steps against the test backend: confirming the
 * default address, confirming receipt of a sent win, and changing the address through
 * QueRenAdressActivity. Each scenario opens the screen through open, which rebuilds the extras a
 * wins list row would pass from the win record's position. It then checks both the screen and the
 * win the backend stored. addresses has to run before the address steps, and it runs again after
 * backend("reset"), because those steps expect two saved addresses for user 1.
 */
package com.ixbero.xiuyixiu;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.RadioButton;

import com.ixbero.xiuyixiu.activity.QueRenAdressActivity;
import com.ixbero.xiuyixiu.activity.WuLiuActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** Job 33: the logistics screen WuLiuActivity, started with its extras. */
public class LogisticsTest extends AppTest {

	@Test
	public void dataStepsConfirmAddressAndReceipt() throws Exception {
		// User 1 owns every win and address looked up below, since win(...) and the extras in open
		// all use uid "1".
		loggedIn("1");
		// The test expects the first address added (学院路1号) to show as the default on the confirm
		// step.
		addresses();
		// PsStatus 0: the win's data and my default address; 确认地址 confirms it
		WuLiuActivity a = open("3", "1").get();
		View root = a.getWindow().getDecorView();
		assertEquals("智能电饭煲 4L", text(root, R.id.sp_name));
		assertEquals("10", text(root, R.id.zu_rc));
		assertEquals("6", text(root, R.id.bq_rc));
		// The lucky number is checked against the backend's own win record, not against a literal.
		assertEquals(win("1", "3", "1").getString("luck_num"), text(root, R.id.xyhm));
		// The address is waited for on its own, because open only waited for the product name and
		// count. It is expected cut short with an ellipsis.
		waitFor(() -> text(root, R.id.addz).equals("北京市北京市海淀区学..."));
		a.findViewById(R.id.qrdz).performClick();
		waitFor(() -> "确认收货地址成功".equals(ShadowToast.getTextOfLatestToast()));
		// After the address is confirmed, the address box is shown and the confirm layout
		// (sh_layout) is hidden.
		assertEquals(View.VISIBLE, a.findViewById(R.id.shdz).getVisibility());
		assertEquals(View.GONE, a.findViewById(R.id.sh_layout).getVisibility());
		// The backend's winner record, fetched by the win's id, shows the step moved on to
		// PsStatus 1 and the confirmed address's recipient stored as Name.
		JSONObject w = new JSONObject(http("/Home/Award/getWinnerInfo", "winid=" + win("1", "3", "1").getString("id"))).getJSONObject("data");
		assertEquals("1", w.getString("PsStatus"));
		assertEquals("小明", w.getString("Name"));

		// PsStatus 2 (sent): the delivery and step 3; 确认收货 receives it
		WuLiuActivity b = open("1", "1").get();
		View rb = b.getWindow().getDecorView();
		// Step 3's radio button and the tracking number may arrive at different times, so both are
		// awaited together.
		waitFor(() -> ((RadioButton) b.findViewById(R.id.rb_3)).isChecked() && text(rb, R.id.ydhm).equals("SF1234567890"));
		assertEquals("顺丰速运", text(rb, R.id.wlgs));
		assertEquals("北京市北京市海淀区学院路1号", text(rb, R.id.rm_dz));
		b.findViewById(R.id.qrsh_tv).performClick();
		waitFor(() -> "确认收货成功".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(View.GONE, b.findViewById(R.id.qrsh_tv).getVisibility());
		// Confirming receipt moves the backend's win on to PsStatus 3.
		assertEquals("3", win("1", "1", "1").getString("PsStatus"));

		// 修改地址 instead: the address picked in QueRenAdressActivity is confirmed, and shown back here
		backend("reset");
		// After the reset, aid 3 is back on the address step (the test waits for sh_layout to
		// show), and the two addresses are added again.
		addresses();
		// The controller is kept so this screen can be stopped and restarted once the picker
		// finishes.
		ActivityController<WuLiuActivity> c = open("3", "1");
		WuLiuActivity d = c.get();
		waitFor(() -> d.findViewById(R.id.sh_layout).getVisibility() == View.VISIBLE);
		d.findViewById(R.id.xzdz).performClick();
		Intent change = nextStarted(d);
		QueRenAdressActivity q = start(QueRenAdressActivity.class, change);
		ListView l = (ListView) q.findViewById(R.id.shouhuodizhi_list);
		waitFor(() -> l.getCount() == 2);
		// Picks position 1, the second address (建国路8号), which the test then expects to be shown
		// back on this screen.
		l.performItemClick(l.getAdapter().getView(1, null, l), 1, 1);
		waitFor(() -> q.isFinishing());
		assertEquals("收货地址已确认", ShadowToast.getTextOfLatestToast());
		// The stop and restart stand in for coming back from the picker. The screen reloads and is
		// expected to show the picked address with the waiting-for-delivery label.
		c.stop().restart().start().resume();
		waitFor(() -> text(d.getWindow().getDecorView(), R.id.rm_dz).equals("北京市北京市朝阳区建国路8号")
				&& d.findViewById(R.id.shdz).getVisibility() == View.VISIBLE);
		assertEquals("等待商家发货", text(d.getWindow().getDecorView(), R.id.qrshdz));
	}

	private static void addresses() throws Exception {
		address("1", "小明", "13800000000", "海淀区", "学院路1号");
		address("1", "小红", "13811112222", "朝阳区", "建国路8号");
	}

	/** Starts WuLiuActivity with the extras a wins list row gives (page, row, user, win id, period) once its data has arrived. */
	private static ActivityController<WuLiuActivity> open(String aid, String qs) throws Exception {
		// The win record gives the id and the row position that the extras are built from.
		JSONObject w = win("1", aid, qs);
		int position = w.getInt("position");
		// The position is split into 8-row pages, both 1-based. Position 10, for example, gives
		// startPage "2" and arg2 "3". Position 7 gives page "1", row "8".
		Intent it = new Intent(context(), WuLiuActivity.class).putExtra("startPage", (position / 8 + 1) + "")
				.putExtra("arg2", (position % 8 + 1) + "").putExtra("userid", "1").putExtra("id", w.getString("id")).putExtra("qs", qs);
		ActivityController<WuLiuActivity> c = Robolectric.buildActivity(WuLiuActivity.class, it).setup();
		WuLiuActivity a = c.get();
		// Both the product name and the total count must be non-empty before the caller may read
		// the screen.
		waitFor(() -> text(a.getWindow().getDecorView(), R.id.sp_name).length() > 0 && text(a.getWindow().getDecorView(), R.id.zu_rc).length() > 0);
		return c;
	}
}
