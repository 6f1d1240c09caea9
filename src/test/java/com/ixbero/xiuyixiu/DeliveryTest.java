/*
 * Runs the physical-prize delivery flow against the test backend and checks each result both on
 * screen and in the backend's winner info. The first test moves a win from PsStatus 0 to 1 by
 * picking an address in QueRenAdressActivity and confirming, then confirms receipt of a sent win,
 * moving it from 2 to 3. The second test opens one win for each PsStatus from 0 to 4 and checks
 * the step images, the label colour and which buttons show. The helper open starts the screen with
 * the wins list's extras and waits for its data, info reads a win's record, and image reports an
 * ImageView's drawable resource.
 */
package com.ixbero.xiuyixiu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.ixbero.xiuyixiu.activity.QueRenAdressActivity;
import com.ixbero.xiuyixiu.activity.Shaidan_wodeActivity;
import com.ixbero.xiuyixiu.activity.ToShaiDanActivity;
import com.ixbero.xiuyixiu.activity.ZhongJiangStateActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Job 27: delivering a physical prize (ZhongJiangStateActivity, QueRenAdressActivity), and its steps by PsStatus. */
public class DeliveryTest extends AppTest {

	@Test
	public void pickAddressConfirmThenConfirmReceipt() throws Exception {
		loggedIn("1");
		address("1", "小明", "13800000000", "海淀区", "学院路1号");
		// The returned id is checked against AddID later, so the second address, not the first,
		// must be the one that ends up on the win.
		String picked = address("1", "小红", "13811112222", "朝阳区", "建国路8号");

		// PsStatus 0: pick the second address in QueRenAdressActivity, then confirm
		ActivityController<ZhongJiangStateActivity> c = open("1", "3", "1");
		ZhongJiangStateActivity a = c.get();
		a.findViewById(R.id.other).performClick();
		// The request intent is kept so that the picker's result can be delivered back to the
		// state screen as the answer to this same request.
		Intent pick = shadowOf(a).getNextStartedActivityForResult().intent;
		assertEquals(QueRenAdressActivity.class.getName(), pick.getComponent().getClassName());
		QueRenAdressActivity q = start(QueRenAdressActivity.class, new Intent(pick));
		ListView l = (ListView) q.findViewById(R.id.shouhuodizhi_list);
		waitFor(() -> l.getCount() == 2);
		// Item 1 is the second address listed, 小红; tapping it both sets the result and finishes
		// the picker.
		l.performItemClick(l.getAdapter().getView(1, null, l), 1, 1);
		assertTrue(q.isFinishing());
		// Robolectric does not route results between activities, so the picker's result code and
		// intent are passed back to the state screen here.
		shadowOf(a).receiveResult(pick, shadowOf(q).getResultCode(), shadowOf(q).getResultIntent());
		// The address views are only read after a pause and resume, so the picked address must
		// show by then.
		c.pause().resume();
		assertEquals("小红", text(a.getWindow().getDecorView(), R.id.adress_name));
		// The detail is 北京市北京市 followed by the district and the street, giving 北京市北京市 + 朝阳区 +
		// 建国路8号.
		assertEquals("北京市北京市朝阳区建国路8号", text(a.getWindow().getDecorView(), R.id.adress_detail));

		a.findViewById(R.id.yes).performClick();
		waitFor(() -> "地址已确认，请等待配送。".equals(ShadowToast.getTextOfLatestToast()));
		waitFor(() -> a.findViewById(R.id.paifa_date).getVisibility() == View.VISIBLE);
		// The backend is read directly to prove the confirmation was sent, not just shown.
		JSONObject w = info(win("1", "3", "1").getString("id"));
		assertEquals("1", w.getString("PsStatus"));
		assertEquals(picked, w.getString("AddID"));

		// PsStatus 2 (sent): 确认收货 asks, then the win is received and my shares open
		ZhongJiangStateActivity b = open("1", "1", "1").get();
		// txt2 is the 确认收货 step of a sent win, and tapping it asks before acting.
		b.findViewById(R.id.txt2).performClick();
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("确认收货吗？", shadowOf(ask).getMessage().toString());
		ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor(() -> b.isFinishing());
		Intent shares = nextStarted(b);
		assertEquals(Shaidan_wodeActivity.class.getName(), shares.getComponent().getClassName());
		assertEquals("1", shares.getStringExtra("aid"));
		assertEquals("3", info(win("1", "1", "1").getString("id")).getString("PsStatus"));
	}

	/** The five steps of ZhongJiangStateActivity: the current step's image and label follow PsStatus; 晒单 shows once received. */
	@Test
	public void stepsFollowPsStatus() throws Exception {
		// Row ps holds the uid, aid and qs of a seeded win whose PsStatus is ps, so the loop index
		// is the status under test.
		String[][] wins = { { "1", "3", "1" }, { "3", "1", "3" }, { "1", "1", "1" }, { "1", "4", "1" }, { "2", "1", "2" } };
		// PsStatus 3 and 4 both mark the fifth step, so the two states differ only in the 晒单
		// button.
		int[] current = { R.id.state_two_img, R.id.state_three_img, R.id.state_four_img, R.id.state_five_img, R.id.state_five_img };
		// A 0 means no label is checked, which is the case for PsStatus 0 only.
		int[] label = { 0, R.id.txt1, R.id.txt2, R.id.txt3, R.id.txt3 };
		int[] steps = { R.id.state_two_img, R.id.state_three_img, R.id.state_four_img, R.id.state_five_img };
		for (int ps = 0; ps <= 4; ps++) {
			ZhongJiangStateActivity a = open(wins[ps][0], wins[ps][1], wins[ps][2]).get();
			for (int step : steps)
				assertEquals("PsStatus " + ps, step == current[ps] ? R.drawable.messsage : R.drawable.huise, image(a, step));
			if (label[ps] != 0)
				assertEquals(a.getResources().getColor(R.color.pink), ((TextView) a.findViewById(label[ps])).getCurrentTextColor());
			assertEquals(ps == 0 ? View.VISIBLE : View.GONE, a.findViewById(R.id.layout_queren_ing).getVisibility());
			assertEquals(ps == 2 ? View.VISIBLE : View.GONE, a.findViewById(R.id.qrsh).getVisibility());
			// The 晒单 button is visible at 3, gone at 4 and invisible at every other status, so an
			// already-shared win cannot share again.
			assertEquals("PsStatus " + ps, ps == 3 ? View.VISIBLE : ps == 4 ? View.GONE : View.INVISIBLE, a.findViewById(R.id.sd_btn).getVisibility());
			if (ps == 3) {
				a.findViewById(R.id.sd_btn).performClick();
				Intent share = nextStarted(a);
				assertEquals(ToShaiDanActivity.class.getName(), share.getComponent().getClassName());
				// The aid and qs come from wins[3], the received win 1/4/1.
				assertEquals("4", share.getStringExtra("aid"));
				assertEquals("1", share.getStringExtra("qs"));
			}
		}
	}

	/** Opens the state screen as the wins list does for the user's win of aid/qs, once its data has arrived. */
	private static ActivityController<ZhongJiangStateActivity> open(String uid, String aid, String qs) throws Exception {
		JSONObject w = win(uid, aid, qs);
		// The list position becomes a page of 8 and a row in it; for example, position 10 gives
		// startPage 2 and arg2 3.
		int position = w.getInt("position");
		// the extras ZhongjiangjiluActivity puts when a physical prize's row is tapped
		Intent it = new Intent(context(), ZhongJiangStateActivity.class).putExtra("startPage", (position / 8 + 1) + "")
				.putExtra("arg2", (position % 8 + 1) + "").putExtra("userid", uid).putExtra("shop_type", w.getString("shop_type"))
				.putExtra("winid", w.getString("id")).putExtra("verify_code_url", w.getString("verify_code_url")).putExtra("qs", w.getString("qs"))
				.putExtra("share_flag", w.getString("share_flag")).putExtra("verify_code", w.getString("verify_code"))
				.putExtra("verify_flag", w.getString("verify_flag"));
		ActivityController<ZhongJiangStateActivity> c = Robolectric.buildActivity(ZhongJiangStateActivity.class, it).setup();
		Activity a = c.get();
		// layout_all only turns visible once the win's data has arrived, so callers can read the
		// views right away.
		waitFor(() -> a.findViewById(R.id.layout_all).getVisibility() == View.VISIBLE);
		return c;
	}

	private static JSONObject info(String winid) throws Exception {
		return new JSONObject(http("/Home/Award/getWinnerInfo", "winid=" + winid)).getJSONObject("data");
	}

	private static int image(Activity a, int id) {
		// Compares resource ids rather than drawables, since each findViewById image is created
		// from one resource.
		return shadowOf(((ImageView) a.findViewById(id)).getDrawable()).getCreatedFromResId();
	}
}
