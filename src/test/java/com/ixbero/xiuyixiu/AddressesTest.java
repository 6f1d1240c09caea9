/*
 * Walks one address through the app as logged-in user 1. The 我的 tab first shows no default and the
 * address screen starts empty; the add screen refuses a blank street, then saves; both screens
 * then show the new address after a pause and resume. Each screen is built from the intent its
 * predecessor recorded, and checks on server data go through waitFor because HTTP answers arrive
 * on the main looper.
 */
package com.ixbero.xiuyixiu;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.ixbero.xiuyixiu.activity.MainActivity;
import com.ixbero.xiuyixiu.activity.PayaddActivity;
import com.ixbero.xiuyixiu.activity.ShouhuodizhiActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** Job 31: user 1 has no address; the one added from 收货地址 is listed and, being the first, is the default shown on 我的. */
public class AddressesTest extends AppTest {

	@Test
	public void addedFirstAddressIsListedAndShownAsDefault() {
		loggedIn("1");
		ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
		main.get().findViewById(R.id.tab_wode_img).performClick();
		final View wode = main.get().getFragmentManager().findFragmentById(R.id.WoDe_fragment).getView();
		waitFor(() -> text(wode, R.id.wode_shdz).equals("暂无默认地址"));
		wode.findViewById(R.id.my_shouhuodizhi_layout).performClick();
		// Robolectric only records the started intent, so the screen is built from it here and its
		// controller is kept for the later pause and resume.
		ActivityController<ShouhuodizhiActivity> list = Robolectric.buildActivity(ShouhuodizhiActivity.class, nextStarted(main.get())).setup();
		final ShouhuodizhiActivity a = list.get();
		waitFor(() -> a.findViewById(R.id.shouhuodizhi_null).getVisibility() == View.VISIBLE);

		a.findViewById(R.id.shouhuodizhi_add).performClick();
		PayaddActivity add = start(PayaddActivity.class, nextStarted(a));
		// The street is left empty so that the first submit stops with the street message.
		String[] values = { "小明", "13800000000", "北京市", "北京市", "海淀区", "" };
		int[] fields = { R.id.payadd_name, R.id.payadd_phone, R.id.payadd_province, R.id.payadd_city, R.id.payadd_county, R.id.payadd_street };
		for (int i = 0; i < fields.length; i++) ((EditText) add.findViewById(fields[i])).setText(values[i]);
		add.findViewById(R.id.payadd_btn).performClick();
		assertEquals("详细地址不能为空", ShadowToast.getTextOfLatestToast());
		((EditText) add.findViewById(R.id.payadd_street)).setText("学院路1号");
		add.findViewById(R.id.payadd_btn).performClick();
		waitFor(() -> add.isFinishing());
		assertEquals("添加成功", ShadowToast.getTextOfLatestToast());

		// The test looks for the new row only after the screen pauses and resumes.
		list.pause().resume();
		final ListView lv = (ListView) a.findViewById(R.id.shouhuodizhi_list);
		waitFor(() -> lv.getChildCount() == 1);
		View row = lv.getChildAt(0);
		assertEquals("小明", text(row, R.id.shouhuodizhi_item_name));
		assertEquals("北京市北京市海淀区学院路1号", text(row, R.id.shouhuodizhi_item_adress));
		assertEquals(View.VISIBLE, row.findViewById(R.id.shouhuodizhi_item_moren).getVisibility());

		main.pause().resume();
		// On 我的, the default reads province, city and county followed by "..." in place of the
		// street.
		waitFor(() -> text(wode, R.id.wode_shdz).equals("北京市北京市海淀区..."));
	}
}
