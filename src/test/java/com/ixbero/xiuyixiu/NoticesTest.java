/*
 * Follows reading one notice from the 我的 tab: the unread badge, the notices list with an icon for
 * each read state, opening the newest in WebActivity, and both list and badge updating on resume.
 * Robolectric's WebView loads nothing, so the test fetches the recorded URL itself, and that
 * request is what marks the notice read on the backend. Both screens are kept as controllers so
 * they can be paused and resumed.
 */
package com.ixbero.xiuyixiu;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListView;

import com.ixbero.xiuyixiu.activity.MainActivity;
import com.ixbero.xiuyixiu.activity.WebActivity;
import com.ixbero.xiuyixiu.activity.XitonggaonggaoActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/** Job 24: user 1 has read notice 1 of 3; opening the newest marks it read on the list and lowers the count on 我的. */
public class NoticesTest extends AppTest {

	@Test
	public void openingANoticeMarksItRead() throws Exception {
		loggedIn("1");
		ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
		main.get().findViewById(R.id.tab_wode_img).performClick();
		final View wode = main.get().getFragmentManager().findFragmentById(R.id.WoDe_fragment).getView();
		// Two of the seed's three notices start unread.
		waitFor(() -> text(wode, R.id.lingdang_num).equals("2"));
		wode.findViewById(R.id.lingdang_Img).performClick();
		// The notices screen is built from the intent the bell started, and kept as a controller
		// for the later resume.
		ActivityController<XitonggaonggaoActivity> notices = Robolectric.buildActivity(XitonggaonggaoActivity.class, nextStarted(main.get())).setup();
		final ListView lv = (ListView) notices.get().findViewById(R.id.lingdang_lv);
		waitFor(() -> lv.getChildCount() == 3);
		assertEquals("十元专区上新啦", text(lv.getChildAt(0), R.id.titles_Tv));
		// messsage marks an unread row and huise a read one. The already read notice 1 is listed
		// last.
		assertEquals(R.drawable.messsage, icon(lv.getChildAt(0)));
		assertEquals(R.drawable.messsage, icon(lv.getChildAt(1)));
		assertEquals(R.drawable.huise, icon(lv.getChildAt(2)));

		lv.performItemClick(lv.getChildAt(0), 0, 0);
		Intent open = nextStarted(notices.get());
		WebActivity web = start(WebActivity.class, open);
		assertEquals("系统公告", text(web.getWindow().getDecorView(), R.id.title_textview));
		// the page the WebView loads (Robolectric's WebView fetches nothing)
		String page = shadowOf((WebView) web.findViewById(R.id.my_Web)).getLastLoadedUrl();
		// Fetching the page the WebView would have loaded stands in for viewing it.
		fetch(page, null);

		// The list only reloads on resume. Afterwards the newest row shows the read icon, and the
		// middle row stays unread.
		notices.pause().resume();
		waitFor(() -> lv.getChildCount() == 3 && icon(lv.getChildAt(0)) == R.drawable.huise);
		assertEquals(R.drawable.messsage, icon(lv.getChildAt(1)));
		// The 我的 tab also refreshes on resume, and the count drops from 2 to 1.
		main.pause().resume();
		waitFor(() -> text(wode, R.id.lingdang_num).equals("1"));
	}

	private static int icon(View row) {
		// getCreatedFromResId tells which drawable resource the row's icon came from, so rows can
		// be compared by resource id.
		return shadowOf(((ImageView) row.findViewById(R.id.guanyuwomen_Img)).getDrawable()).getCreatedFromResId();
	}
}
