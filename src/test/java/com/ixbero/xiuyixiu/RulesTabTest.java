/*
 * Opens the main screen's rules tab and taps each of its five rows in turn. Each tap must start
 * WebActivity, the started screen's title and loaded URL must match the row, and the backend page
 * at that URL must carry the same title.
 */
package com.ixbero.xiuyixiu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;

import com.ixbero.xiuyixiu.activity.MainActivity;
import com.ixbero.xiuyixiu.activity.WebActivity;

import java.util.stream.Collectors;

import org.junit.Test;

/** Job 7: the rules tab (YiWenFragment) opens each rule page in WebActivity with its title. */
public class RulesTabTest extends AppTest {

	@Test
	public void eachRowOpensItsRulePage() throws Exception {
		MainActivity main = start(MainActivity.class, null);
		main.findViewById(R.id.tab_yiwen_img).performClick();
		View rules = main.getFragmentManager().findFragmentById(R.id.YiWen_fragment).getView();
		int[] rows = { R.id.xiuyixiu_layout, R.id.xiuhongbao_layout, R.id.xiuduobao_layout, R.id.xiutongcheng_layout, R.id.xiupaimai_layout };
		String[] pages = { "xiuyixiu", "xiuhongbao", "xiuduobao", "xiutongcheng", "xiupaimai" };
		String[] titles = { "咻亿咻", "咻红包", "咻夺宝", "咻同城", "咻拍卖" };
		for (int i = 0; i < rows.length; i++) {
			rules.findViewById(rows[i]).performClick();
			Intent it = nextStarted(main);
			assertEquals(WebActivity.class.getName(), it.getComponent().getClassName());
			// The started intent is replayed into a real WebActivity so that its title and WebView
			// load can be read.
			WebActivity web = start(WebActivity.class, it);
			assertEquals(titles[i], text(web.getWindow().getDecorView(), R.id.title_textview));
			String url = shadowOf((WebView) web.findViewById(R.id.my_Web)).getLastLoadedUrl();
			assertTrue(url, url.endsWith("/html/rule/" + pages[i] + ".html"));
			// the backend serves that page under the same title (its HTML writes non-ASCII as entities)
			String entities = titles[i].codePoints().mapToObj(c -> "&#" + c + ";").collect(Collectors.joining());
			assertTrue(fetch(url, null).contains("<title>" + entities + "</title>"));
		}
	}
}
