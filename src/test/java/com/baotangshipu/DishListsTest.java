package com.baotangshipu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.junit.Test;

import amodule.activity.DishDetail;

/** Dish lists opened from the home page: menu dishes, 本周流行, 热门排行榜, 三餐; a dish row opens its detail. */
public class DishListsTest extends AppTest {

	/** The list's rows (no header or footer): the value under key, "null" when absent. */
	private static List<String> column(ListView list, String key) {
		// Header and footer rows are skipped; each item must be a Map, and String.valueOf turns a
		// missing key into "null".
		List<String> out = new ArrayList<>();
		ListAdapter adapter = list.getAdapter();
		for (int i = list.getHeaderViewsCount(); i < adapter.getCount() - list.getFooterViewsCount(); i++)
			out.add(String.valueOf(((Map<?, ?>) adapter.getItem(i)).get(key)));
		return out;
	}

	private static ListView loaded(Activity page) {
		ListView list = page.findViewById(R.id.listview);
		// Waits until at least one item row exists beyond the headers and footers.
		waitFor(() -> list.getAdapter().getCount() > list.getHeaderViewsCount() + list.getFooterViewsCount());
		return list;
	}

	/** The text of the "more" button the loading manager puts last under a list. */
	private static String moreButton(ListView list) {
		// The last row is built fresh; its texts join as a list string such as [点击加载更多].
		return texts(list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list)).toString();
	}

	/** Taps a row (0 = first row under the headers); returns the code DishDetail is opened with. */
	private static String open(Activity page, ListView list, int row) {
		// The click goes to a freshly built row, so it is the row's own listener that is used, not
		// the list's item click.
		list.getAdapter().getView(list.getHeaderViewsCount() + row, null, list).performClick();
		// getNextStartedActivity takes the intent off the queue; a second call returns the next
		// one.
		Intent intent = shadowOf(page).getNextStartedActivity();
		assertEquals(DishDetail.class.getName(), intent.getComponent().getClassName());
		return intent.getStringExtra("code");
	}

	@Test
	public void menuDishes() throws Exception {
		Activity home = startApp();
		ListView homeList = home.findViewById(R.id.home_listview);
		waitFor(() -> homeList.getAdapter().getCount() > homeList.getHeaderViewsCount() + homeList.getFooterViewsCount());
		// row 0 is the ad, row 1 the first menu (2001)
		homeList.getAdapter().getView(homeList.getHeaderViewsCount() + 1, null, homeList).performClick();
		Activity menu = follow(home);
		ListView list = loaded(menu);
		assertTrue(screen(menu).containsAll(Arrays.asList("秋冬滋补靓汤", "天气转凉，来一锅暖暖的老火汤，滋补全家。")));
		// The ad row has no code, so it reads "null".
		assertEquals(Arrays.asList("null", "1001", "1002", "1004", "1005", "1008"), column(list, "code"));
		assertEquals("广告", column(list, "isAd").get(0));
		assertEquals("12.5万浏览", column(list, "browse").get(1));
		// the menu comes in one answer: nothing is left loading under it
		assertTrue(!moreButton(list).contains("正在加载"));
		// Row 2 is 1002 because row 0 is the ad.
		assertEquals("1002", open(menu, list, 2));
	}

	@Test
	public void weekAndHotLists() throws Exception {
		Activity home = startApp();
		home.findViewById(R.id.caipu_week).performClick();
		Activity week = follow(home);
		ListView list = loaded(week);
		// 煲汤 dishes by views, the ad first
		assertEquals(Arrays.asList("null", "1001", "1008", "1002", "1005", "1004"), column(list, "code"));
		assertEquals(Arrays.asList("12.5万浏览", "10.2万浏览", "9.8万浏览", "8.8万浏览", "5.6万浏览"), column(list, "browse").subList(1, 6));
		assertEquals("1008", open(week, list, 2));

		// 热门排行榜: all dishes by views, pages of 10
		home.findViewById(R.id.caipu_hot).performClick();
		Activity hot = follow(home);
		ListView hotList = loaded(hot);
		// The first page holds 10 dishes, and the footer offers another page.
		assertEquals(10, column(hotList, "code").size());
		assertEquals("[点击加载更多]", moreButton(hotList));
		hotList.getAdapter().getView(hotList.getAdapter().getCount() - 1, null, hotList).performClick();
		// 12 dishes in all, the second page adding 2, after which the footer says there is no
		// more.
		waitFor(() -> column(hotList, "code").size() == 12);
		assertEquals("[没有更多了]", moreButton(hotList));
		List<String> views = column(hotList, "browse");
		for (int i = 1; i < views.size(); i++)
			assertTrue(Long.parseLong(views.get(i - 1).replace("浏览", "")) >= Long.parseLong(views.get(i).replace("浏览", "")));
		// Row 11 is the last one, present only after the second page has loaded.
		assertEquals(column(hotList, "code").get(11), open(hot, hotList, 11));
	}

	@Test
	public void mealListsFromTheBanner() throws Exception {
		// dishes of 早餐, 午餐, 晚餐 in stubs/data/dishes.json (mealTypes 1, 2, 3)
		String[] meals = { "1003,1006,1007,1012", "1001,1002,1003,1005,1008,1009,1010,1011", "1001,1002,1004,1005,1008,1009,1010,1011" };
		Activity home = startApp();
		ViewPager banner = home.findViewById(R.id.viewpager);
		// The banner child whose left edge equals the scroll offset is the one on screen; only
		// that one is tapped.
		for (int i = 0; i < banner.getChildCount(); i++)
			if (banner.getChildAt(i).getLeft() == banner.getScrollX())
				banner.getChildAt(i).findViewById(R.id.img_icon).performClick();
		Activity time = follow(home);
		// The index defaults to -1 when the extra is absent, and that would fail the pager check.
		int index = time.getIntent().getIntExtra("index", -1);
		ViewPager pager = time.findViewById(R.id.time_viewpager);
		assertEquals(index, pager.getCurrentItem());

		// only the banner's meal loads; a neighbouring tab waits until it is chosen
		List<ListView> lists = mealLists(pager);
		assertEquals(1, lists.size());
		ListView shown = lists.get(0);
		waitFor(() -> column(shown, "code").size() > 1);
		assertEquals("广告", column(shown, "isAd").get(0));
		assertEquals(meals[index], String.join(",", column(shown, "code").subList(1, column(shown, "code").size())));
		// A neighbouring tab: 1 when index is 0, otherwise index - 1, so it stays within 0..2.
		int other = index == 0 ? 1 : index - 1;
		((ViewGroup) ((ViewGroup) time.findViewById(R.id.time_tabstrip)).getChildAt(0)).getChildAt(other).performClick();
		assertEquals(other, pager.getCurrentItem());
		lists = mealLists(pager);
		// Taking out the first list leaves only the newly loaded one.
		lists.remove(shown);
		ListView next = lists.get(0);
		waitFor(() -> column(next, "code").size() > 1);
		assertEquals(meals[other], String.join(",", column(next, "code").subList(1, column(next, "code").size())));
		// Row 3 under the headers matches code index 3, as the ad counts as index 0.
		assertEquals(column(next, "code").get(3), open(time, next, 3));
	}

	/** The meal pages' lists that have been set up (given an adapter). */
	private static List<ListView> mealLists(ViewPager pager) {
		List<ListView> out = new ArrayList<>();
		for (int i = 0; i < pager.getChildCount(); i++) {
			ListView list = pager.getChildAt(i).findViewById(R.id.refresh_listView);
			// A page that has not been chosen yet has no adapter.
			if (list.getAdapter() != null)
				out.add(list);
		}
		return out;
	}
}
