/*
 * Tests of the favourites page UserFav, reached through the 更多 tab, for favourites held on the
 * server and favourites in the local tbFavDish table. request sends one of the app's own encrypted
 * requests through ReqEncyptInternet and blocks until its callback delivers data. It is used both
 * to create server favourites and, through serverFavs, to check what the page's delete, clear and
 * upload did. dish builds a local record for the i-th name, with codes from 1001 upward. names,
 * row and moreButton read the list's adapter and its bound rows. Dialog buttons are pressed on the
 * most recent dialog Robolectric recorded, so each press must directly follow the step that opened
 * that dialog.
 */
package com.baotangshipu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import acore.tools.ApiDomainHelper;
import acore.tools.FileManager;
import acore.tools.StringManager;
import amodule.activity.DishDetail;
import amodule.activity.UserFav;
import amodule.activity.main.Main;
import amodule.activity.main.MainHomePageNew;
import amodule.db.UserFavHistoryData;
import amodule.db.UserFavHistorySqlite;
import plug.basic.InternetCallback;
import plug.basic.ReqEncyptInternet;

/** 我的收藏：网络列表（分页、删一条、全部清除、去看看），本地收藏（同步提示、上传、本地列表、详情返回）。 */
public class UserFavTest extends AppTest {
	/**
	 * Name i belongs to dish code 1001 + i, so index 11 is code 1012.
	 */
	private static final String[] NAMES = {"玉米排骨汤", "莲藕猪骨汤", "番茄鸡蛋汤", "冬瓜薏米老鸭汤", "山药鸡汤", "银耳莲子羹",
			"小米南瓜粥", "鲫鱼豆腐汤", "西红柿炒鸡蛋", "清炒西兰花", "红烧肉", "皮蛋瘦肉粥"};

	/** 发一个 app 自己的接口请求，等到回答，返回 data */
	static Object request(String url, String... kv) {
		LinkedHashMap<String, String> params = new LinkedHashMap<>();
		// Arguments alternate key and value; LinkedHashMap keeps them in the order given. An odd
		// count makes kv[i + 1] throw.
		for (int i = 0; i < kv.length; i += 2)
			params.put(kv[i], kv[i + 1]);
		// The one-element array lets the anonymous callback hand its result back to this method.
		final Object[] answer = {null};
		ReqEncyptInternet.in().doEncypt(url, params, new InternetCallback(RuntimeEnvironment.getApplication()) {
			@Override
			public void loaded(int flag, String u, Object o) {
				// Only flags of 50 and above pass; any other flag fails the test, with the
				// returned object as the message.
				assertTrue(String.valueOf(o), flag >= 50);
				answer[0] = o;
			}
		});
		// Only a non-null data object ends the wait.
		waitFor(() -> answer[0] != null);
		return answer[0];
	}

	/** 服务器上收藏的菜谱 code，最新的在前 */
	static List<String> serverFavs() {
		List<String> codes = new ArrayList<>();
		// A single page of 100 is requested, so up to 100 favourites are read.
		Object data = request(StringManager.apiFavList, "p", "1", "pNum", "100");
		for (Map<String, String> m : StringManager.getListMapByJson(StringManager.getFirstMap(data).get("list")))
			codes.add(m.get("code"));
		return codes;
	}

	/** 第 i 道菜（code 1001 起），字段同 DishDetail 存的 */
	static UserFavHistoryData dish(int i, boolean fav) {
		UserFavHistoryData d = new UserFavHistoryData();
		d.setDsCode(String.valueOf(1001 + i));
		d.setDsName(NAMES[i]);
		d.setDsImg(server.baseUrl() + "img/dish_" + (1001 + i) + ".png");
		d.setDsIsFav(fav);
		return d;
	}

	/** 从启动进“更多”tab，点名为 label 的项，建起它打开的页面 */
	static <T extends Activity> T openFromMore(String label) throws Exception {
		Activity home = startApp();
		home.findViewById(R.id.b_tab_more).performClick();
		Activity more = follow(Main.instance);
		View item = withText(more.getWindow().getDecorView(), label);
		// The label itself may not be clickable, so the search climbs to the nearest ancestor that
		// has a click listener.
		while (!item.hasOnClickListeners())
			item = (View) item.getParent();
		item.performClick();
		return follow(more);
	}

	static View withText(View v, String text) {
		// The text must match exactly. The tree is searched depth-first, and the first match in
		// child order is returned.
		if (v instanceof TextView && text.contentEquals(((TextView) v).getText()))
			return v;
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				View found = withText(((ViewGroup) v).getChildAt(i), text);
				if (found != null)
					return found;
			}
		return null;
	}

	/** 列表里各行的菜名（含广告行的标题），按顺序 */
	@SuppressWarnings("unchecked")
	static List<String> names(ListView list) {
		List<String> out = new ArrayList<>();
		// Header and footer positions are skipped. Each item is a map, and dishName gives its name
		// or, for an ad row, its title.
		for (int i = list.getHeaderViewsCount(); i < list.getAdapter().getCount() - list.getFooterViewsCount(); i++)
			out.add(((Map<String, String>) list.getAdapter().getItem(i)).get("dishName"));
		return out;
	}

	/** 某道菜那一行当前绑定的视图 */
	static View row(ListView list, String name) {
		// A 480 by 8000 layout gives every row a bound view, not just those that fit on a normal
		// screen.
		list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(8000, View.MeasureSpec.EXACTLY));
		list.layout(0, 0, 480, 8000);
		for (int i = 0; i < list.getChildCount(); i++)
			if (texts(list.getChildAt(i)).contains(name))
				return list.getChildAt(i);
		// It throws rather than returning null, because callers expect the row to be there
		// already.
		throw new AssertionError(name + " not shown");
	}

	static TextView moreButton(ListView list) {
		return (TextView) list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list);
	}

	static void clickDialog(int buttonId) {
		ShadowDialog.getLatestDialog().findViewById(buttonId).performClick();
	}

	@Test
	public void netListPagesRemovesClearsAndGoesHome() throws Exception {
		// Twelve favourite requests are sent, the same kind DishDetail sends when a dish is
		// favourited.
		for (int i = 0; i < 12; i++)	// DishDetail 收藏时发的请求
			request(StringManager.dishFavUrl, "type", "1", "code", dish(i, true).getDsCode(), "name", NAMES[i], "imgurl", dish(i, true).getDsImg());
		UserFav fav = openFromMore("我的收藏");
		ListView list = fav.findViewById(R.id.user_dish_list);
		// 11 entries means 10 dishes plus the ad. The newest dish comes first and the ad second.
		waitFor(() -> names(list).size() == 11);
		assertEquals(List.of(NAMES[11], "广告1"), names(list).subList(0, 2));
		moreButton(list).performClick();
		// Page 2 adds the remaining 2 dishes, leaving the oldest, NAMES[0], at index 12.
		waitFor(() -> names(list).size() == 13);
		assertEquals(NAMES[0], names(list).get(12));
		assertEquals("没有更多了", moreButton(list).getText().toString());

		row(list, NAMES[10]).findViewById(R.id.user_dish_item_fav).performClick();
		assertFalse(names(list).contains(NAMES[10]));
		// The row disappears at once, but the server delete completes later, so the test polls. 12
		// − 1 leaves 11.
		waitFor(() -> !serverFavs().contains("1011"));
		assertEquals(11, serverFavs().size());

		// The right title button clears everything once the confirm dialog's sure button is
		// pressed.
		fav.findViewById(R.id.righ_tv).performClick();
		clickDialog(R.id.xh_dialog_sure);
		waitFor(() -> fav.findViewById(R.id.user_fav_nodata).getVisibility() == View.VISIBLE);
		assertTrue(screen(fav).contains("您的收藏夹还空空如也哦~"));
		assertTrue(serverFavs().isEmpty());

		fav.findViewById(R.id.user_dish_golook).performClick();
		// 去看看 closes the page and brings back the home tab.
		assertTrue(fav.isFinishing());
		assertTrue(follow(Main.instance) instanceof MainHomePageNew);
	}

	@Test
	public void localFavsUploadWithProgressThenNetList() throws Exception {
		UserFavHistorySqlite local = new UserFavHistorySqlite(RuntimeEnvironment.getApplication(), "tbFavDish", 1);
		for (int i = 0; i < 3; i++)
			local.insert(dish(i, true));
		UserFav fav = openFromMore("我的收藏");
		// With local favourites present, opening the page shows a sync prompt; its second text
		// mentions syncing to the cloud server.
		assertTrue(texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).get(1).contains("同步到云服务器"));
		// the upload fails: the progress closes and the local list shows; the sync button tries again
		ApiDomainHelper.apiServerAddress = server.baseUrl() + "down/";
		// The upload is confirmed while the API address fails.
		clickDialog(R.id.xh_dialog_sure);
		Dialog failed = ShadowDialog.getLatestDialog();
		ListView list = fav.findViewById(R.id.user_dish_list);
		waitFor(() -> !failed.isShowing() && names(list).contains(NAMES[0]));
		assertEquals("同步失败", ShadowToast.getTextOfLatestToast());
		// A failed upload keeps all 3 local records.
		assertEquals(3, local.getCount());
		ApiDomainHelper.apiServerAddress = server.baseUrl();
		fav.findViewById(R.id.synchronize_data).performClick();

		Dialog progress = ShadowDialog.getLatestDialog();
		// Progress starts at 0 of the 3 local records.
		assertEquals("上传中（0/3）", ((TextView) progress.findViewById(R.id.title)).getText().toString());
		waitFor(() -> !progress.isShowing());
		assertEquals("上传中（3/3）", ((TextView) progress.findViewById(R.id.title)).getText().toString());
		assertEquals(3, ((ProgressBar) progress.findViewById(R.id.progress_bar)).getProgress());
		// A successful upload empties the local table.
		assertTrue(local.isEmpty());
		assertEquals(List.of("1003", "1002", "1001"), serverFavs());

		waitFor(() -> names(list).contains(NAMES[0]));
		assertEquals(NAMES[2], names(list).get(0));
		// With no local favourites left, the sync button is hidden.
		assertEquals(View.GONE, fav.findViewById(R.id.synchronize_data).getVisibility());
	}

	@Test
	public void localListWhenDeclinedRemovesAndOpensDetails() throws Exception {
		// 回来时已离开 5 秒以上：页面 onResume 时按“去解锁”的规则解锁收藏
		FileManager.saveShared(RuntimeEnvironment.getApplication(), FileManager.favor_go_time_shareKey,
				FileManager.favor_go_time_shareKey, String.valueOf(System.currentTimeMillis() - 6000));
		UserFavHistorySqlite local = new UserFavHistorySqlite(RuntimeEnvironment.getApplication(), "tbFavDish", 1);
		for (int i = 0; i < 3; i++)
			local.insert(dish(i, true));
		UserFav fav = openFromMore("我的收藏");
		// Declining the prompt shows the local list instead of the network one.
		clickDialog(R.id.xh_dialog_cancel);
		ListView list = fav.findViewById(R.id.user_dish_list);
		waitFor(() -> names(list).contains(NAMES[0]));
		assertEquals(View.VISIBLE, fav.findViewById(R.id.synchronize_data).getVisibility());

		row(list, NAMES[1]).findViewById(R.id.user_dish_item_fav).performClick();
		assertFalse(names(list).contains(NAMES[1]));
		// getDataByCode returns a record whose code is null when the code is missing, rather than
		// null itself.
		assertNull(local.getDataByCode("1002").getDsCode());

		row(list, NAMES[2]).performClick();
		// peek leaves the intent queued so follow can still build the detail page from it.
		Intent open = shadowOf(fav).peekNextStartedActivityForResult().intent;
		assertEquals("1003", open.getStringExtra("code"));
		DishDetail detail = follow(fav);
		TextView favButton = detail.findViewById(R.id.a_dish_detail_tofav);
		// The button is pressed only after it shows the favourited state, so the press removes the
		// favourite.
		waitFor(() -> "已收藏".contentEquals(favButton.getText()));
		favButton.performClick();
		detail.onBackPressed();
		// Robolectric does not deliver results between activities by itself, so the detail page's
		// result is handed to the list by hand.
		shadowOf(fav).receiveResult(open, shadowOf(detail).getResultCode(), shadowOf(detail).getResultIntent());
		assertFalse(names(list).contains(NAMES[2]));
		assertTrue(names(list).contains(NAMES[0]));
		// 3 local records minus one removed on the list and one unfavourited in the detail leave
		// 1.
		assertEquals(1, local.getCount());
	}

	@Test
	public void syncPromptShowsAtMostThreeTimes() {
		new UserFavHistorySqlite(RuntimeEnvironment.getApplication(), "tbFavDish", 1).insert(dish(0, true));
		for (int i = 1; i <= 4; i++) {
			// The reset makes getLatestDialog return null when this opening shows no prompt.
			ShadowDialog.reset();
			UserFav fav = Robolectric.buildActivity(UserFav.class).setup().get();
			Dialog prompt = ShadowDialog.getLatestDialog();
			// The first three openings show the prompt, and the fourth shows none.
			assertEquals("open " + i, i <= 3, prompt != null && prompt.isShowing());
			if (i <= 3)
				clickDialog(R.id.xh_dialog_cancel);
			else	// no prompt: the local list with its ad
				waitFor(() -> names(fav.findViewById(R.id.user_dish_list)).equals(List.of(NAMES[0], "广告1")));
		}
		// The stored count stops at "3" even though the page was opened four times.
		assertEquals("3", FileManager.loadShared(RuntimeEnvironment.getApplication(), FileManager.appInfoKey, FileManager.favSyncShowCountKey));
	}
}
