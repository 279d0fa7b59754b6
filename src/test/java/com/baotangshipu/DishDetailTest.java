/*
 * Drives DishDetail through the in-app link and checks its list, sharing, recommendations,
 * scrolling and failure paths. open starts the page from any activity with any code, takes the
 * started activity and waits until its list adapter holds more than eight entries. Later reads by
 * position rely on that wait. row renders one adapter position into a fresh view and reads its
 * texts, so rows off screen can be checked. click walks a view tree depth first and clicks the
 * first matching TextView.
 */
package com.baotangshipu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import acore.Logic.AppCommon;
import amodule.activity.DishDetail;
import amodule.db.UserFavHistorySqlite;
import amodule.view.DishOtherView;

/** Dish detail, opened by the in-app link the data carries (AppCommon.openUrl). */
public class DishDetailTest extends AppTest {

	/** Opens 1001 from the home page and waits for the recommendations (steps, tips, then recommended rows and ads). */
	static DishDetail open(Activity from, String code) throws Exception {
		// The code goes in the link's query; the failure test passes the bare link, which carries
		// no code at all.
		AppCommon.openUrl(from, "DishDetail.app?code=" + code);
		DishDetail detail = follow(from);
		ListView list = detail.findViewById(R.id.a_dish_detail_listview);
		// More than eight entries means positions 0 to 8 exist, which covers row 7, the deepest
		// position read right after opening.
		waitFor(() -> list.getAdapter().getCount() > 8);
		return detail;
	}

	/**
	 * A null convertView makes the adapter inflate a new row, so the result does not depend on
	 * what is laid out at the moment.
	 */
	static List<String> row(ListView list, int position) {
		return texts(list.getAdapter().getView(position, null, list));
	}

	@Test
	public void showsDishAndRecordsHistory() throws Exception {
		DishDetail detail = open(startApp(), "1001");
		ListView list = detail.findViewById(R.id.a_dish_detail_listview);
		List<String> shown = screen(detail);
		assertTrue(shown.toString(), shown.containsAll(List.of("玉米排骨汤", "收藏", "12.5万浏览/8321收藏", "排骨", "500克", "盐", "适量")));
		// header, 4 steps, tips with the share footer, then recommendations with two ads
		assertEquals(List.of("1", "排骨冷水下锅焯水，撇去浮沫后捞出洗净。"), row(list, 1));
		assertEquals(List.of("小贴士", "排骨焯水时加几片姜和少许料酒，去腥效果更好。", "微信", "朋友圈", "QQ"), row(list, 5));
		assertEquals(List.of("广告", "广告1"), row(list, 6).subList(0, 2));
		List<String> recommended = row(list, 7);
		// The third text of a recommended row is a count, either plain digits such as "8321" or
		// one decimal with 万 such as "12.5万".
		assertTrue(recommended.toString(), recommended.size() == 4 && recommended.get(2).matches("\\d+(\\.\\d万)?"));
		assertEquals("1001", new UserFavHistorySqlite(detail, UserFavHistorySqlite.HISTORY_TABLE, 1).getDataByCode("1001").getDsCode());
	}

	@Test
	public void sharesRecommendsAndGoesBackToTop() throws Exception {
		DishDetail detail = open(startApp(), "1001");
		ListView list = detail.findViewById(R.id.a_dish_detail_listview);
		// title-bar share: the bottom bar, then 微信好友 sends to WeChat
		detail.findViewById(R.id.righ_img).performClick();
		Dialog bar = ShadowDialog.getLatestDialog();
		assertEquals(List.of("微信好友", "朋友圈", "QQ", "更多", "取消"), texts(bar.getWindow().getDecorView()));
		click(bar.getWindow().getDecorView(), "微信好友");
		// Robolectric records the started intent without launching WeChat, so its target and
		// extras can be read directly.
		Intent sent = shadowOf(detail).getNextStartedActivity();
		assertEquals(Intent.ACTION_SEND, sent.getAction());
		assertEquals("com.tencent.mm", sent.getComponent().getPackageName());
		assertEquals("玉米排骨汤的做法", sent.getStringExtra(Intent.EXTRA_SUBJECT));
		assertTrue(sent.getStringExtra(Intent.EXTRA_TEXT).contains("dish/share?code=1001"));
		// scrolled past the header: the quick bar shows; the footer's QQ shares to QQ
		list.setSelection(5);
		// The wait lets layout run until the first child on screen is the DishOtherView that holds
		// the footer's share buttons.
		waitFor(() -> list.getChildAt(0) instanceof DishOtherView);
		View quick = detail.findViewById(R.id.a_dish_detail_quiklayout);
		assertEquals(View.VISIBLE, quick.getVisibility());
		list.getChildAt(0).findViewById(R.id.share_qq).performClick();
		assertEquals("com.tencent.mobileqq", shadowOf(detail).getNextStartedActivity().getPackage());
		// a recommended dish opens its own detail
		list.setSelection(7);
		waitFor(() -> list.getFirstVisiblePosition() == 7);
		View recommended = list.getChildAt(0);
		String name = ((TextView) recommended.findViewById(R.id.item_name)).getText().toString();
		recommended.performClick();
		// The row starts DishDetail with a code extra; opening that code again must show the row's
		// name as the title.
		String code = shadowOf(detail).getNextStartedActivity().getStringExtra("code");
		assertEquals(name, ((TextView) open(detail, code).findViewById(R.id.title)).getText().toString());
		// back to top
		detail.findViewById(R.id.a_dish_detail_gotop).performClick();
		waitFor(() -> list.getFirstVisiblePosition() == 0);
		assertEquals(View.GONE, quick.getVisibility());
	}

	@Test
	public void missingOrUnknownCodeShowsErrorAndCloses() throws Exception {
		Activity home = startApp();
		AppCommon.openUrl(home, "DishDetail.app");
		DishDetail missing = follow(home);
		// With no code the page finishes during creation before any content view is set, so the
		// list lookup below finds nothing.
		assertTrue(missing.isFinishing());
		assertEquals("数据展示异常", ShadowToast.getTextOfLatestToast());
		assertNull(missing.findViewById(R.id.a_dish_detail_listview));
		AppCommon.openUrl(home, "DishDetail.app?code=9999");
		DishDetail unknown = follow(home);
		// An unknown code is only rejected after the lookup answers, so the test waits for
		// finishing instead of asserting at once.
		waitFor(unknown::isFinishing);
		assertEquals("菜谱不存在", ShadowToast.getTextOfLatestToast());
		// opened from 我的收藏 and left before the dish loaded: nothing goes back to the list
		Intent fromFav = new Intent(home, DishDetail.class).putExtra("code", "9999").putExtra("from", "UserFav");
		// Built directly so the from extra can be added; setup runs create, start and resume, and
		// back is pressed before the dish loads.
		DishDetail early = Robolectric.buildActivity(DishDetail.class, fromFav).setup().get();
		early.onBackPressed();
		assertEquals(Activity.RESULT_CANCELED, shadowOf(early).getResultCode());
	}

	static boolean click(View v, String text) {
		// performClick returns false when no click listener is attached, so the search goes on
		// past a matching label that has no handler.
		if (v instanceof TextView && text.contentEquals(((TextView) v).getText()))
			return v.performClick();
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				if (click(((ViewGroup) v).getChildAt(i), text))
					return true;
		return false;
	}
}
