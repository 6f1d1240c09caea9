/*
 * Logs in on DengluActivity through login(), which fills the phone and password fields and presses
 * the button. The test calls it three times in order: empty password, wrong password, right
 * password. Only the last must finish the screen, set isLogin and uid in the "xiuyixiu"
 * preferences, and make the application report the user, uid and phone.
 */
package com.ixbero.xiuyixiu.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;
import android.widget.EditText;

import com.ixbero.xiuyixiu.AppTest;
import com.ixbero.xiuyixiu.BaseAplication;
import com.ixbero.xiuyixiu.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** Job 3: logging in with the seed user; an empty field and a wrong password are told and log nobody in. */
public class LoginTest extends AppTest {

	@Test
	public void rightPasswordLogsInWrongOrMissingOneIsTold() {
		DengluActivity a = start(DengluActivity.class, null);
		BaseAplication app = (BaseAplication) a.getApplication();
		SharedPreferences prefs = context().getSharedPreferences("xiuyixiu", Context.MODE_PRIVATE);

		login(a, "13800000000", "");
		// The empty-password toast is checked without waiting, so it must be raised on the click
		// itself, before any request.
		assertEquals("密码不能为空", ShadowToast.getTextOfLatestToast());

		login(a, "13800000000", "111111");
		waitFor(() -> "密码错误".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(app.isLogin());
		assertFalse(prefs.getBoolean("isLogin", false));
		assertFalse(a.isFinishing());

		login(a, "13800000000", "123456");
		waitFor(() -> a.isFinishing());
		assertTrue(prefs.getBoolean("isLogin", false));
		assertEquals("1", prefs.getString("uid", ""));
		assertTrue(app.isLogin());
		assertEquals("1", app.getUid());
		assertEquals("13800000000", app.getTel());
	}

	private static void login(DengluActivity a, String phone, String password) {
		((EditText) a.findViewById(R.id.denglu_phone)).setText(phone);
		((EditText) a.findViewById(R.id.denglu_pwd)).setText(password);
		a.findViewById(R.id.denglu_btn).performClick();
	}
}
