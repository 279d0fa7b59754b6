/*
 * Checks that tapping 收藏 while locked shows a review hint and opens the market page, that coming
 * back before the wait keeps it locked, and that coming back after it unlocks favouriting. Pages
 * are driven through ActivityController so the tests can pause, stop and bring them back. The wait
 * is skipped by rewriting the tap time stored under favor_go_time_shareKey. Toggles are then
 * checked against the server's favourite list, or, in the test that first stores a row locally,
 * against that local table.
 */
package com.baotangshipu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.TextView;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import acore.Logic.AppCommon;
import acore.tools.FileManager;
import acore.tools.GoodCommentManager;
import amodule.activity.DishDetail;
import amodule.db.UserFavHistoryData;
import amodule.db.UserFavHistorySqlite;

/** The favourite button stays locked until the user comes back from the market page after the wait. */
public class FavorUnlockTest extends AppTest {

	private static ActivityController<DishDetail> open(Activity from, String code) {
		AppCommon.openUrl(from, "DishDetail.app?code=" + code);
		// openUrl only records the start intent here; building the activity from it keeps the
		// controller needed for the lifecycle calls.
		Intent intent = shadowOf(from).getNextStartedActivity();
		ActivityController<DishDetail> page = Robolectric.buildActivity(DishDetail.class, intent).setup();
		TextView name = page.get().findViewById(R.id.a_dish_detail_name);
		// A non-empty name marks the dish as loaded.
		waitFor(() -> name.getText().length() > 0);
		return page;
	}

	/** Taps 收藏 while locked: the hint shows, 去解锁 opens this app's market page and the page goes to the back. */
	private static void goToMarket(ActivityController<DishDetail> page) {
		TextView fav = page.get().findViewById(R.id.a_dish_detail_tofav);
		String before = fav.getText().toString();
		fav.performClick();
		// The text stays the same, so the locked tap did not toggle the favourite.
		assertEquals(before, fav.getText().toString());
		Dialog hint = ShadowDialog.getLatestDialog();
		assertTrue(hint.isShowing());
		assertEquals(List.of("亲，五星好评后解锁收藏功能", "赏个五星好评吧", "暂不收藏", "去解锁"), texts(hint.getWindow().getDecorView()));
		hint.findViewById(R.id.xh_dialog_sure).performClick();
		assertEquals("market://details?id=com.baotangshipu", shadowOf(page.get()).getNextStartedActivity().getDataString());
		// Pausing and stopping stand for leaving to the market; callers bring the page back with
		// restart, start and resume.
		page.pause().stop();
	}

	private static void unlock(ActivityController<DishDetail> page) {
		goToMarket(page);
		// the wait passes: the tap time 去解锁 stored lies unlockWaitSeconds back
		long tapped = Long.parseLong((String) FileManager.loadShared(page.get(), FileManager.favor_go_time_shareKey, FileManager.favor_go_time_shareKey));
		FileManager.saveShared(page.get(), FileManager.favor_go_time_shareKey, FileManager.favor_go_time_shareKey,
				String.valueOf(tapped - GoodCommentManager.unlockWaitSeconds * 1000L));
		page.restart().start().resume();
	}

	/** The server's favourite list, as text. */
	private static String serverFavs() {
		// Checked exceptions are rethrown unchecked so this can run inside waitFor conditions.
		try (InputStream in = new URL(server.baseUrl() + "v2/fav/list").openStream()) {
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	@Test
	public void unlocksAfterMarketWaitThenSavesToServer() throws Exception {
		ActivityController<DishDetail> page = open(startApp(), "1002");
		TextView fav = page.get().findViewById(R.id.a_dish_detail_tofav);
		// back from the market before the wait: still locked, the hint shows again
		goToMarket(page);
		// Coming back at once leaves it locked; unlock then calls goToMarket again, whose
		// assertions prove the hint shows once more.
		page.restart().start().resume();
		unlock(page);
		fav.performClick();
		assertEquals("已收藏", fav.getText().toString());
		// The save finishes asynchronously, hence the wait; the quotes stop a longer code such as
		// 10021 from matching.
		waitFor(() -> serverFavs().contains("\"1002\""));
		// the server's state shows on a new page; toggling there removes it
		ActivityController<DishDetail> again = open(page.get(), "1002");
		TextView fav2 = again.get().findViewById(R.id.a_dish_detail_tofav);
		assertEquals("已收藏", fav2.getText().toString());
		fav2.performClick();
		assertEquals("收藏", fav2.getText().toString());
		waitFor(() -> !serverFavs().contains("\"1002\""));
	}

	@Test
	public void withLocalFavouritesTogglesTheLocalTable() throws Exception {
		Activity home = startApp();
		UserFavHistorySqlite local = new UserFavHistorySqlite(home, UserFavHistorySqlite.FAV_TABLE, 1);
		UserFavHistoryData kept = new UserFavHistoryData();
		kept.setDsCode("1003");
		kept.setDsName("番茄鸡蛋汤");
		kept.setDsIsFav(true);
		// This row is stored before any page opens.
		local.insert(kept);
		assertEquals("已收藏", ((TextView) open(home, "1003").get().findViewById(R.id.a_dish_detail_tofav)).getText().toString());
		ActivityController<DishDetail> page = open(home, "1002");
		TextView fav = page.get().findViewById(R.id.a_dish_detail_tofav);
		unlock(page);
		fav.performClick();
		// After the first tap the local table holds a row for 1002; after the second, the lookup
		// returns data with no code.
		assertEquals("2", local.getDataByCode("1002").getDsFav());
		fav.performClick();
		assertNull(local.getDataByCode("1002").getDsCode());
		assertEquals("收藏", fav.getText().toString());
	}
}
