/*
 * Checks the logged-in settings screen step by step. The three info rows must each start
 * WebActivity with their title and page address. Clearing the cache must empty four app
 * directories. The hotline row must start a call intent. The logout button must clear the
 * application's and the preferences' login state, start the login screen and finish itself.
 */
package com.ixbero.xiuyixiu.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.os.Environment;

import com.ixbero.xiuyixiu.AppTest;
import com.ixbero.xiuyixiu.BaseAplication;
import com.ixbero.xiuyixiu.R;

import java.io.File;

import org.junit.Test;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Job 4: the settings screen's pages, clearing the cache, the hotline and logging out. */
public class SettingsTest extends AppTest {

	@Test
	public void pagesCacheHotlineAndLogOut() throws Exception {
		loggedIn("1");
		// External storage is set as mounted so getExternalCacheDir gives a directory the test can
		// seed and then check.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		ShezhiActivity a = start(ShezhiActivity.class, null);

		int[] rows = { R.id.my_guanyuwomen_layout, R.id.my_fuwuxieyi_layout, R.id.my_yinsixieyi_layout };
		String[][] pages = { { "关于我们", "about" }, { "服务协议", "terms" }, { "隐私协议", "privacy" } };
		for (int i = 0; i < rows.length; i++) {
			a.findViewById(rows[i]).performClick();
			Intent page = nextStarted(a);
			assertEquals(WebActivity.class.getName(), page.getComponent().getClassName());
			assertEquals(pages[i][0], page.getStringExtra("title"));
			assertEquals("http://app-server.example/html/setting/" + pages[i][1] + ".html", page.getStringExtra("web"));
		}

		// getDatabasePath("x").getParentFile() yields the databases directory without creating a
		// database.
		File[] dirs = { a.getCacheDir(), a.getFilesDir(), a.getDatabasePath("x").getParentFile(), a.getExternalCacheDir() };
		for (File d : dirs) {
			d.mkdirs();
			new File(d, "old.tmp").createNewFile();
			new File(d, "sub").mkdir();
			// Each directory gets a loose file and a subdirectory with a file in it, so the clear
			// must remove nested content, not just top-level files.
			new File(d, "sub/img.jpg").createNewFile();
		}
		a.findViewById(R.id.my_qingchuhuancun_layout).performClick();
		for (File d : dirs) {
			assertEquals(d.getPath(), 0, d.list().length);
		}
		assertEquals("清除缓存成功", ShadowToast.getTextOfLatestToast());

		a.findViewById(R.id.my_kefurexian_layout).performClick();
		Intent call = nextStarted(a);
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:400-000-0000", call.getDataString());

		a.findViewById(R.id.mashangchongzhi_btn).performClick();
		BaseAplication app = (BaseAplication) a.getApplication();
		assertFalse(app.isLogin());
		assertEquals("", app.getUid());
		assertFalse(context().getSharedPreferences("xiuyixiu", Context.MODE_PRIVATE).getBoolean("isLogin", false));
		assertEquals(DengluActivity.class.getName(), nextStarted(a).getComponent().getClassName());
		assertTrue(a.isFinishing());
	}
}
