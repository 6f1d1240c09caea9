/*
 * Opens the category list with categoryFlag 1 and checks its three titles in order. It then taps
 * the second category and builds the zone screen from the recorded intent; that screen's title and
 * two product rows must match the seed data. texts gathers one text view's content from each row
 * currently shown.
 */
package com.ixbero.xiuyixiu;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;

import com.ixbero.xiuyixiu.activity.QuanbuActivity;
import com.ixbero.xiuyixiu.activity.ShiyuanzhuanquActivity;
import com.ixbero.xiuyixiu.view.pulltorefresh.PullToRefreshListView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

/** Job 9: all categories (QuanbuActivity, as XiuduobaoActivity opens it) and a tap listing that category. */
public class CategoriesTest extends AppTest {

	@Test
	public void categoriesOfTheFlagAndATapListsOne() {
		QuanbuActivity all = start(QuanbuActivity.class, new Intent().putExtra("categoryFlag", "1"));
		ListView list = (ListView) all.findViewById(R.id.quanbu_list);
		waitFor(() -> list.getChildCount() == 3);
		assertEquals(Arrays.asList("十元专区", "数码专区", "家电专区"), texts(list, R.id.quanbu_item_title));

		// Position 1 is 数码专区, which the zone screen must then show as its title.
		shadowOf(list).performItemClick(1);
		Intent it = nextStarted(all);
		assertEquals(ShiyuanzhuanquActivity.class.getName(), it.getComponent().getClassName());
		ShiyuanzhuanquActivity zone = start(ShiyuanzhuanquActivity.class, it);
		assertEquals("数码专区", text(zone.getWindow().getDecorView(), R.id.title));
		// The products sit in the inner ListView of the pull-to-refresh wrapper, so their rows are
		// read from there.
		ListView products = ((PullToRefreshListView) zone.findViewById(R.id.shiyuanzhuanqu_List)).getRefreshableView();
		waitFor(() -> products.getChildCount() == 2);
		assertEquals(Arrays.asList("Apple iPhone 15 128G 手机", "轻薄笔记本电脑 14英寸"), texts(products, R.id.shangpinmc_Tv));
	}

	private static List<String> texts(ListView list, int id) {
		List<String> l = new ArrayList<String>();
		for (int i = 0; i < list.getChildCount(); i++) {
			l.add(text(list.getChildAt(i), id));
		}
		return l;
	}
}
