package com.ixbero.xiuyixiu;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import com.ixbero.xiuyixiu.activity.ShiyuanzhuanquActivity;
import com.ixbero.xiuyixiu.activity.TcJxxqActivity;
import com.ixbero.xiuyixiu.view.pulltorefresh.PullToRefreshListView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Job 10: a zone's product list (ShiyuanzhuanquActivity, as XiuduobaoActivity opens 十元专区). */
public class ZoneListTest extends AppTest {

	@Test
	public void zoneListPagesOpensDetailAndAddsToCart() throws Exception {
		ShiyuanzhuanquActivity zone = start(ShiyuanzhuanquActivity.class, new Intent().putExtra("id", "1").putExtra("title", "十元专区"));
		ListView list = ((PullToRefreshListView) zone.findViewById(R.id.shiyuanzhuanqu_List)).getRefreshableView();
		// five ten-yuan products, four a page: scrolling to the end loads the fifth, then there is no more
		waitFor(() -> list.getAdapter().getCount() == 4);
		list.setSelection(3);
		waitFor(() -> list.getAdapter().getCount() == 5);
		list.setSelection(0);
		shadowOf(Looper.getMainLooper()).idle();
		list.setSelection(4);
		waitFor(() -> "暂无更多数据".equals(ShadowToast.getTextOfLatestToast()));
		list.setSelection(0);
		shadowOf(Looper.getMainLooper()).idle();

		// first row: product 4, its running period 2 with 20 of 50 taken, minBuy 10
		View row = list.getChildAt(0);
		assertEquals("十元话费充值卡 50元", text(row, R.id.shangpinmc_Tv));
		assertEquals("30", text(row, R.id.shengyu_Tv));
		row.findViewById(R.id.shangpin_Img).performClick();
		Intent detail = nextStarted(zone);
		assertEquals(TcJxxqActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals("4", detail.getStringExtra("aid"));
		assertEquals("2", detail.getStringExtra("qs"));

		row.findViewById(R.id.gouwuche_Img).performClick();
		assertEquals("请先登录", ShadowToast.getTextOfLatestToast());
		assertEquals(0, cart("1").length());

		loggedIn("1");
		row.findViewById(R.id.gouwuche_Img).performClick();
		waitFor(() -> "已加入清单".equals(ShadowToast.getTextOfLatestToast()));
		JSONObject entry = cart("1").getJSONArray(0).getJSONObject(0);
		assertEquals("4", entry.getString("aid"));
		assertEquals("2", entry.getString("qs"));
		assertEquals("10", entry.getString("joinsum"));
	}

	/** A reply that is no list (an error page) ends the loading dialog, in a zone and in a city's zone. */
	@Test
	public void aReplyThatIsNoListEndsTheLoadingDialog() {
		backend("reply", "menu/listmenu", "<html>error</html>");
		backend("reply", "City/all", "<html>error</html>");
		start(ShiyuanzhuanquActivity.class, new Intent().putExtra("id", "1").putExtra("title", "十元专区"));
		waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
		start(ShiyuanzhuanquActivity.class, new Intent().putExtra("id", "486").putExtra("title", "推荐").putExtra("cid", "1").putExtra("aid", ""));
		waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
	}

	/** The user's cart as the backend holds it. */
	private static JSONArray cart(String uid) throws Exception {
		return new JSONArray(http("/Home/List/index/userid/" + uid, null));
	}
}
