/*
 * Drives the browsing-history page end to end over a real UserFavHistorySqlite table, then checks
 * the table's 50-row cap separately. The first test fills the table through view() and opens the
 * page with openFromMore. It then checks paging, order, deleting one row, opening a dish, clearing
 * everything and the empty state's button. Each list check first waits until an expected row
 * appears, because rows show up only after the page has loaded them.
 */
package com.baotangshipu;

import static com.baotangshipu.UserFavTest.clickDialog;
import static com.baotangshipu.UserFavTest.dish;
import static com.baotangshipu.UserFavTest.moreButton;
import static com.baotangshipu.UserFavTest.names;
import static com.baotangshipu.UserFavTest.openFromMore;
import static com.baotangshipu.UserFavTest.row;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.ListView;

import java.util.List;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import amodule.activity.UserHistory;
import amodule.activity.main.Main;
import amodule.activity.main.MainHomePageNew;
import amodule.db.UserFavHistoryData;
import amodule.db.UserFavHistorySqlite;

/** 浏览记录：每页 10 条、最新的在前，删一条（广告行不能删），全部清除，去看看；记录表最多 50 条。 */
public class UserHistoryTest extends AppTest {

	/** DishDetail 记一次浏览：先删同 code 的旧记录再插入，表最多 50 条 */
	private static void view(UserFavHistorySqlite history, UserFavHistoryData dish) {
		history.deleteByCode(dish.getDsCode());
		history.insert(dish);
	}

	@Test
	public void pagesNewestFirstRemovesClearsAndGoesHome() throws Exception {
		UserFavHistorySqlite history = new UserFavHistorySqlite(RuntimeEnvironment.getApplication(), "tbHistoryDish", 1, 50);
		for (int i = 0; i < 12; i++)
			view(history, dish(i, false));
		view(history, dish(3, false));	// 再看一次：移到最前
		UserHistory page = openFromMore("浏览记录");
		ListView list = page.findViewById(R.id.user_dish_list);
		// The views run 0 to 11 and then 3 again, so newest first is 3, 11, 10 … 4, 2, 1, 0. Dish
		// 2 is the tenth and last row of page one, so once it appears the first page is complete.
		waitFor(() -> names(list).contains(dish(2, false).getDsName()));
		List<String> first = names(list);
		first.remove("广告1");	// 广告行（第 2 行）
		assertEquals(10, first.size());
		assertEquals(dish(3, false).getDsName(), first.get(0));
		assertEquals(dish(11, false).getDsName(), first.get(1));
		assertFalse(first.contains(dish(1, false).getDsName()));

		// Page two holds only dishes 1 and 0, fewer than ten, so the list ends with dish 0 and the
		// button says there is nothing more.
		moreButton(list).performClick();
		waitFor(() -> names(list).contains(dish(0, false).getDsName()));
		assertEquals(dish(0, false).getDsName(), names(list).get(names(list).size() - 1));
		assertEquals("没有更多了", moreButton(list).getText().toString());

		// 广告行没有删除标记，菜的行有
		assertEquals(View.GONE, row(list, "广告1").findViewById(R.id.user_dish_item_fav).getVisibility());
		View mark = row(list, dish(11, false).getDsName()).findViewById(R.id.user_dish_item_fav);
		assertEquals(View.VISIBLE, mark.getVisibility());
		mark.performClick();
		assertFalse(names(list).contains(dish(11, false).getDsName()));
		// Re-viewing dish 3 replaced its row instead of adding one, so the table held 12 rows; one
		// delete leaves 11.
		assertEquals(11, history.getCount());

		row(list, dish(3, false).getDsName()).performClick();
		assertEquals("1004", shadowOf(page).getNextStartedActivityForResult().intent.getStringExtra("code"));

		page.findViewById(R.id.righ_tv).performClick();
		clickDialog(R.id.xh_dialog_sure);
		waitFor(() -> page.findViewById(R.id.user_fav_nodata).getVisibility() == View.VISIBLE);
		assertTrue(screen(page).contains("您的浏览夹还空空如也哦~"));
		assertTrue(history.isEmpty());

		page.findViewById(R.id.user_dish_golook).performClick();
		assertTrue(page.isFinishing());
		assertTrue(follow(Main.instance) instanceof MainHomePageNew);
	}

	@Test
	public void historyKeepsTheNewestFifty() {
		UserFavHistorySqlite history = new UserFavHistorySqlite(RuntimeEnvironment.getApplication(), "tbHistoryDish", 1, 50);
		for (int i = 0; i < 51; i++) {
			UserFavHistoryData d = dish(i % 12, false);
			// The distinct codes 2000 to 2050 mean deleteByCode never removes anything, so all 51
			// views insert a row and the cap has to drop one.
			d.setDsCode(String.valueOf(2000 + i));
			view(history, d);
		}
		assertEquals(50, history.getCount());
		// Rows come newest first: page 1 starts at 2050, and the tenth row of page 5, the 50th
		// overall, is 2001. So only 2000 was dropped.
		assertEquals("2050", history.getDataInDB(1, 10).get(0).get("dishCode"));
		assertEquals("2001", history.getDataInDB(5, 10).get(9).get("dishCode"));
	}
}
