package com.baotangshipu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Activity;
import android.graphics.Color;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.util.Arrays;

import org.junit.Test;

import amodule.activity.HomeSearch;
import amodule.activity.main.Main;

/** The 分类 tab: 分类 and 食材 pages, left list selection, grouped right items, a tap searches the item. */
public class ClassifyTest extends AppTest {

	@Test
	public void pickAndSearch() throws Exception {
		// the home page's 更多 brings the tab up, as the app does
		Activity home = startApp();
		ViewGroup table = home.findViewById(R.id.tablayout);
		// 更多 is found by position, as the last cell of the table's last row, not by its text.
		ViewGroup lastRow = (ViewGroup) table.getChildAt(table.getChildCount() - 1);
		lastRow.getChildAt(lastRow.getChildCount() - 1).performClick();
		// The 更多 tap starts the tab from Main.instance, not from the home page, so the started
		// activity is followed from there.
		Activity classify = follow(Main.instance);
		ViewPager pager = classify.findViewById(R.id.class_viewpager);
		View dishes = pager.getChildAt(0), foods = pager.getChildAt(1);
		// The groups arrive after the page is built, so this waits until the first page shows more
		// than three texts.
		waitFor(() -> texts(dishes).size() > 3);

		// 分类: the first left row is chosen and its groups show on the right; 食材 waits until chosen
		assertEquals(Arrays.asList("汤羹", "家常", "主食", "功效", "滋补", "祛湿", "类型", "煲汤", "甜品"), texts(dishes));
		// 食材 has no adapter on its left list yet: its page exists but is filled only once chosen.
		assertNull(((ListView) foods.findViewById(R.id.classify_left_list)).getAdapter());
		// The strip's first child holds one view per tab, so child 1 is 食材.
		ViewGroup tabs = (ViewGroup) ((ViewGroup) classify.findViewById(R.id.class_tabstrip)).getChildAt(0);
		assertEquals(Arrays.asList("分类", "食材"), texts(tabs));
		tabs.getChildAt(1).performClick();
		assertEquals(1, pager.getCurrentItem());
		ListView left = foods.findViewById(R.id.classify_left_list);
		waitFor(() -> left.getChildCount() == 4);
		assertEquals(Arrays.asList("蔬菜", "肉禽蛋", "水产豆品", "干货杂粮"), texts(left));

		// another left row: it alone is marked, the right side shows its groups
		left.performItemClick(left.getChildAt(1), 1, 1);
		// The right side fills after the click, so this waits for a group of the second row.
		waitFor(() -> texts(foods).contains("畜肉"));
		assertEquals(Arrays.asList("蔬菜", "肉禽蛋", "水产豆品", "干货杂粮",
				"畜肉", "排骨", "猪骨", "五花肉", "瘦肉", "禽蛋", "老鸭", "鸡", "鸡蛋", "皮蛋"), texts(foods));
		// Only the chosen row shows its line_left marker; the others are GONE, not INVISIBLE.
		for (int i = 0; i < 4; i++)
			assertEquals(i == 1 ? View.VISIBLE : View.GONE, left.getChildAt(i).findViewById(R.id.line_left).getVisibility());
		// An unchosen row's title is drawn in #4c4c4c.
		assertEquals(Color.parseColor("#4c4c4c"), ((TextView) left.getChildAt(0).findViewById(R.id.classify_left_title)).getCurrentTextColor());

		// an item searches its word
		ViewGroup rightTable = foods.findViewById(R.id.classify_right_table);
		((ViewGroup) rightTable.getChildAt(0)).getChildAt(1).performClick();
		// The search page opens with the tapped item's word already in its edit box.
		HomeSearch search = follow(classify);
		assertEquals("猪骨", ((EditText) search.findViewById(R.id.a_search_edit)).getText().toString());
	}
}
