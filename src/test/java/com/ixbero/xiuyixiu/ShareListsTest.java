/*
 * Checks two share lists, one for a product and one for a city. Each is started with the extras
 * its caller uses, and the single row it shows is inspected: title, product name, how many of the
 * four image slots are visible and filled from the server, and the share page a tap opens. A
 * second test stops the backend and expects the city list's empty layout once the loading dialog
 * is gone.
 */
package com.ixbero.xiuyixiu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import com.ixbero.xiuyixiu.activity.JiangPinShaiDanActivity;
import com.ixbero.xiuyixiu.activity.ShaidanActivity;
import com.ixbero.xiuyixiu.activity.WebActivity;
import com.ixbero.xiuyixiu.view.pulltorefresh.PullToRefreshListView;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/** Job 15: the shares of a product (from its detail) and of a city (from the city section). */
public class ShareListsTest extends AppTest {

	@Test
	public void productAndCitySharesShowPostsWithImagesAndOpenTheirPages() {
		// as TcJxxqActivity's 晒单 button starts it
		Activity product = start(JiangPinShaiDanActivity.class, new Intent().putExtra("aid", "1").putExtra("cid", ""));
		// Product 1 has one share with two images, and its share id is 1.
		checkOnlyShare(product, "手机收到了，太开心了", "Apple iPhone 15 128G 手机", 2, "1");
		// as XiuTongchengActivity's 晒单 entry starts it
		Activity city = start(ShaidanActivity.class, new Intent().putExtra("cid", "1"));
		checkOnlyShare(city, "火锅很好吃", "火锅双人餐", 1, "2");
	}

	@Test
	public void citySharesThatFailToLoadEndTheDialogAndShowTheEmptyList() {
		backend("stop");
		Activity city = start(ShaidanActivity.class, new Intent().putExtra("cid", "1"));
		waitFor(() -> city.findViewById(R.id.shaidan_null_layout).getVisibility() == View.VISIBLE
				&& !ShadowDialog.getLatestDialog().isShowing());
	}

	private void checkOnlyShare(Activity a, String title, String product, int images, String shareid) {
		final ListView list = ((PullToRefreshListView) a.findViewById(R.id.zhongjiang_List)).getRefreshableView();
		waitFor(() -> list.getAdapter().getCount() > 0);
		// Exactly one row is expected. Waiting for more than zero first avoids reading an adapter
		// that has not loaded.
		assertEquals(1, list.getAdapter().getCount());
		View row = list.getAdapter().getView(0, null, list);
		assertEquals(title, text(row, R.id.title_Tv));
		assertEquals(product, text(row, R.id.name));
		int[] slots = {R.id.shaidan1_Img, R.id.shaidan2_Img, R.id.shaidan3_Img, R.id.shaidan4_Img};
		for (int i = 0; i < slots.length; i++) {
			final ImageView slot = (ImageView) row.findViewById(slots[i]);
			// Slots below the image count must be visible and the rest hidden, e.g. with 2 images,
			// slots 0 and 1 show and slots 2 and 3 do not.
			assertEquals(i < images, slot.getVisibility() == View.VISIBLE);
			if (i < images) {
				// the server's images are 64 px squares, the placeholder is not
				waitFor(() -> ((BitmapDrawable) slot.getDrawable()).getBitmap().getWidth() == 64);
			}
		}
		// The row is clicked by position 0, and the page intent must carry a fixed title and a URL
		// ending in the given share id.
		list.performItemClick(row, 0, 0);
		Intent page = nextStarted(a);
		assertEquals(WebActivity.class.getName(), page.getComponent().getClassName());
		assertEquals("晒单详情", page.getStringExtra("title"));
		assertTrue(page.getStringExtra("web"), page.getStringExtra("web").endsWith("/share/sharecon/shareid/" + shareid));
	}
}
