/*
 * Opens WebActivity the way the settings screen's about row does, then checks the shown title and
 * that the loaded url serves a page. It then drives the WebView's client directly. A link to
 * another settings page must leave the screen open, while the error page address must finish it.
 */
package com.ixbero.xiuyixiu.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;

import com.ixbero.xiuyixiu.AppTest;
import com.ixbero.xiuyixiu.R;

import org.junit.Test;

/** Job 32: an in-app page shows its title and loads its page; following a link to the error page closes it. */
public class WebPageTest extends AppTest {

	@Test
	public void showsTitleAndPageAndTheErrorPageClosesIt() throws Exception {
		ShezhiActivity settings = start(ShezhiActivity.class, null);
		settings.findViewById(R.id.my_guanyuwomen_layout).performClick();
		WebActivity a = start(WebActivity.class, nextStarted(settings));

		assertEquals("关于我们", text(a.getWindow().getDecorView(), R.id.title_textview));
		WebView web = (WebView) a.findViewById(R.id.my_Web);
		String url = shadowOf(web).getLastLoadedUrl();
		assertTrue(fetch(url, null).contains("<title>")); // fetch checks it answers 200

		// Calling shouldOverrideUrlLoading on the registered client tests the app's url handling
		// without any real navigation.
		shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "http://app-server.example/html/setting/terms.html");
		assertFalse(a.isFinishing());
		shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "http://api.shop.example/error.html");
		assertTrue(a.isFinishing());
	}
}
