package com.baotangshipu;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TableLayout;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;

import amodule.activity.AllClassisfy;
import amodule.activity.HomeSearch;
import amodule.activity.HotDish;
import amodule.activity.TimeDish;
import amodule.activity.WeekDish;
import amodule.activity.main.Main;
import amodule.view.HomeCaiDanView;
import amodule.view.HomeHeadManager;
import config.Config;

/** The home page's header (banner, hot categories, cards, search box) and its menu list with ads and back to top. */
public class HomePageTest extends AppTest {

	/**
	 * Takes the next started intent off the queue and checks which class it targets.
	 */
	private static Intent next(Activity from, Class<?> expected) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertEquals(expected.getName(), intent.getComponent().getClassName());
		return intent;
	}

	@Test
	public void headerOpensItsPages() throws Exception {
		Activity home = startApp();

		// the banner of this time of day is shown; tapping it opens that meal's list
		Calendar now = Calendar.getInstance();
		// Minutes since midnight, e.g. 12:30 gives 750.
		int minute = now.get(Calendar.HOUR_OF_DAY) * 60 + now.get(Calendar.MINUTE);
		// Lunch (1) lies strictly between 600 and 840, dinner (2) strictly between 840 and 1320;
		// everything else, including exactly 600, 840 and 1320, counts as breakfast (0).
		int meal = minute > 600 && minute < 840 ? 1 : minute > 840 && minute < 1320 ? 2 : 0;
		ViewPager banner = home.findViewById(R.id.viewpager);
		// The comparison is modulo 3, so the banner's position may be any multiple of three away
		// from the meal.
		assertEquals(meal, banner.getCurrentItem() % 3);
		for (int i = 0; i < banner.getChildCount(); i++)
			if (banner.getChildAt(i).getLeft() == banner.getScrollX())
				banner.getChildAt(i).findViewById(R.id.img_icon).performClick();
		assertEquals(meal, next(home, TimeDish.class).getIntExtra("index", -1));

		// hot categories from the config data, then 更多; a category searches, 更多 brings the 分类 tab up
		List<String> names = new ArrayList<>();
		for (Map<String, String> c : Config.getConfig().getCategoryHot(home))
			names.add(c.get("name"));
		names.add("更多");
		TableLayout table = home.findViewById(R.id.tablayout);
		// The table holds the config's hot categories in order, then 更多.
		assertEquals(names, texts(table));
		((ViewGroup) table.getChildAt(0)).getChildAt(0).performClick();
		// A category searches its name, passed in the s extra.
		assertEquals(names.get(0), next(home, HomeSearch.class).getStringExtra("s"));
		ViewGroup lastRow = (ViewGroup) table.getChildAt(table.getChildCount() - 1);
		lastRow.getChildAt(lastRow.getChildCount() - 1).performClick();
		// 更多 starts AllClassisfy from Main.instance, not from the home page.
		next(Main.instance, AllClassisfy.class);

		home.findViewById(R.id.caipu_week).performClick();
		next(home, WeekDish.class);
		home.findViewById(R.id.caipu_hot).performClick();
		next(home, HotDish.class);
		home.findViewById(R.id.title_so_linear).performClick();
		// The search box opens the search page without an s extra.
		assertEquals(null, next(home, HomeSearch.class).getStringExtra("s"));
	}

	@Test
	public void menuListWithAdAndBackToTop() throws Exception {
		Activity home = startApp();
		ListView list = home.findViewById(R.id.home_listview);
		waitFor(() -> list.getAdapter().getCount() > list.getHeaderViewsCount() + list.getFooterViewsCount());
		int first = list.getHeaderViewsCount();

		// the ad goes first, drawn as an ad row; the menus follow with their dish counts
		@SuppressWarnings("unchecked")
		Map<String, String> ad = (Map<String, String>) list.getAdapter().getItem(first);
		assertEquals("广告", ad.get("isAd"));
		View adRow = list.getAdapter().getView(first, null, list);
		// The exact class is checked, so the ad row must be a HomeCaiDanView itself.
		assertEquals(HomeCaiDanView.class, adRow.getClass());
		assertEquals(true, texts(adRow).contains("广告"));
		// The first menu shows its dish count as #5道菜谱#.
		assertEquals(true, texts(list.getAdapter().getView(first + 1, null, list)).contains("#5道菜谱#"));

		// back to top: hidden at the top, shown once the third row is drawn, a tap goes back up
		View top = home.findViewById(R.id.home_gotop);
		assertEquals(View.GONE, top.getVisibility());
		list.setSelection(first + 2);
		// Nothing is laid out on its own here; the list places the new rows only once it is laid
		// out.
		layout(list);
		assertEquals(View.VISIBLE, top.getVisibility());
		// Building row first+1 hides the button and building row first+2 shows it again: the
		// button follows the row built last.
		list.getAdapter().getView(first + 1, null, list);
		assertEquals(View.GONE, top.getVisibility());
		list.getAdapter().getView(first + 2, null, list);
		assertEquals(View.VISIBLE, top.getVisibility());
		top.performClick();
		layout(list);
		assertEquals(View.GONE, top.getVisibility());
		assertEquals(0, list.getFirstVisiblePosition());
	}

	/** The older home header (HomeHeadManager) with no recommended dishes still shows its hot categories. */
	@Test
	public void olderHeaderWithoutRecommendations() throws Exception {
		HomeHeadManager head = new HomeHeadManager(startApp());
		View view = head.getHeadView();
		// With no recommended dishes and a single hot category, the table still ends with 更多.
		head.setData(new ArrayList<>(), new ArrayList<>(List.of(new HashMap<>(Map.of("name", "煲汤")))));
		assertEquals(List.of("煲汤", "更多"), texts(view.findViewById(R.id.home_listview_head_tablayout)));
	}

	private static void layout(View view) {
		// Measures at the current size exactly, so only a re-layout happens.
		view.measure(View.MeasureSpec.makeMeasureSpec(view.getWidth(), View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(view.getHeight(), View.MeasureSpec.EXACTLY));
		view.layout(view.getLeft(), view.getTop(), view.getRight(), view.getBottom());
	}
}
