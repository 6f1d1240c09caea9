/*
 * Walks 我的 → personal info → change password for user 1. It checks the name and phone shown, a
 * wrong old password, and a change that the backend's login then accepts. The second test runs the
 * form's checks one case at a time, each expecting its own toast.
 */
package com.ixbero.xiuyixiu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;

import com.ixbero.xiuyixiu.activity.Gerenxinxi_Activity;
import com.ixbero.xiuyixiu.activity.MainActivity;
import com.ixbero.xiuyixiu.activity.XiuGaiPSWActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** Job 23: 我的 → personal info → change password, and the change-password form's rules. */
public class PersonalInfoTest extends AppTest {

	@Test
	public void showsTheUserAndChangesThePasswordWithTheRightOldOne() throws Exception {
		loggedIn("1");
		MainActivity main = start(MainActivity.class, null);
		main.findViewById(R.id.tab_wode_img).performClick();
		// The avatar on the 我的 tab opens the personal info screen.
		main.getFragmentManager().findFragmentById(R.id.WoDe_fragment).getView().findViewById(R.id.header_img).performClick();
		final Gerenxinxi_Activity info = start(Gerenxinxi_Activity.class, nextStarted(main));
		final View v = info.getWindow().getDecorView();
		waitFor(() -> text(v, R.id.gerenxinxi_nicheng).equals("咻咻小明") && text(v, R.id.gerenxinxi_phone).equals("13800000000"));
		assertEquals("手机号", text(v, R.id.gerenxinxi_phone_label));
		v.findViewById(R.id.gerenxinxi_xgmm_layout).performClick();
		final XiuGaiPSWActivity psw = start(XiuGaiPSWActivity.class, nextStarted(info));

		// 1234567 is not user 1's password, so the server refuses it and the form stays open.
		fill(psw, "1234567", "abcdef", "abcdef");
		waitFor(() -> "原密码错误，请核对".equals(ShadowToast.getTextOfLatestToast()));
		fill(psw, "123456", "abcdef", "abcdef");
		// A successful change is expected to close the form.
		waitFor(() -> psw.isFinishing());
		assertEquals("修改成功", ShadowToast.getTextOfLatestToast());
		// The backend's login answer carries status 1 for the new password and status 0 for the
		// old one, so the change was stored.
		assertTrue(login("13800000000", "abcdef").contains("\"status\":1"));
		assertTrue(login("13800000000", "123456").contains("\"status\":0"));
	}

	@Test
	public void eachRuleOfThePasswordFormIsTold() {
		XiuGaiPSWActivity psw = start(XiuGaiPSWActivity.class, null);
		// Each row holds old, new, repeat and the expected toast. The fourth row also has a
		// mismatched repeat, so the empty-new check is expected before the match check.
		String[][] cases = { { "", "abcdef", "abcdef", "原密码不能为空" }, { "12345", "abcdef", "abcdef", "原密码不能小于6位" },
				{ "123456", "123456", "123456", "原密码不能与新密码相同" }, { "123456", "", "abcdef", "新密码不能为空" },
				{ "123456", "abcdef", "abcdeg", "两次输入的密码不一致" }, { "123456", "abc", "abc", "密码最短不能少于6位数" } };
		for (String[] c : cases) {
			fill(psw, c[0], c[1], c[2]);
			assertEquals(c[3], ShadowToast.getTextOfLatestToast());
		}
	}

	/**
	 * Sets all three fields and presses save. Callers read the resulting toast afterwards.
	 */
	private static void fill(Activity psw, String old, String pw, String pw2) {
		((EditText) psw.findViewById(R.id.yuanmima_tv)).setText(old);
		((EditText) psw.findViewById(R.id.mima_tv)).setText(pw);
		((EditText) psw.findViewById(R.id.mima_tow_tv)).setText(pw2);
		psw.findViewById(R.id.save_textview).performClick();
	}

	/** The backend's answer to a login with these credentials. */
	private static String login(String phone, String pw) throws Exception {
		// The credentials are sent as a form body to the backend's login endpoint.
		return http("/Home/User/login", "UserNumber=" + phone + "&UserPassword=" + pw);
	}
}
