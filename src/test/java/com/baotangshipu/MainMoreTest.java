/*
 * Tests for the 更多 tab. openMore starts the app, presses the tab button and returns the activity
 * that follows from Main.instance. row finds a menu row by its label, and click presses that row
 * and returns the intent Robolectric recorded as the next started activity. Results are checked
 * through those intents, through the share dialog's buttons, or through the files the debug row
 * writes to the SD directory. Two tests change global state before opening the tab,
 * BasicConf.isDebug and the onlineconfig.file system property, and restore it in a finally block
 * so later tests start from the defaults.
 */
package com.baotangshipu;

import static java.util.Arrays.asList;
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

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Calendar;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import acore.tools.FileManager;
import acore.tools.StringManager;
import amodule.activity.UserFav;
import amodule.activity.UserHistory;
import amodule.activity.WebActivity;
import amodule.activity.main.Main;
import third.umeng.OnLineParems;
import xh.basic.BasicConf;

/** The 更多 tab. */
public class MainMoreTest extends AppTest {
	static Activity openMore() throws Exception {
		Activity home = startApp();
		home.findViewById(R.id.b_tab_more).performClick();
		return follow(Main.instance);
	}

	/** The menu row showing this label. */
	static View row(Activity more, String label) {
		// Only the three menu groups are searched, so the bottom tab bar, which also shows 更多, is
		// never matched. The first row whose texts contain the label exactly wins.
		for (int id : new int[] { R.id.more_group1, R.id.more_group2, R.id.more_group3 }) {
			ViewGroup group = more.findViewById(id);
			for (int i = 0; i < group.getChildCount(); i++)
				if (texts(group.getChildAt(i)).contains(label))
					return group.getChildAt(i);
		}
		// An AssertionError makes a missing row read as a test failure rather than a null
		// dereference later.
		throw new AssertionError("no row " + label);
	}

	private static Intent click(Activity more, String label) {
		row(more, label).performClick();
		// getNextStartedActivity removes the intent it returns. Each click therefore sees only the
		// activity it started itself, or null when it started none.
		return shadowOf(more).getNextStartedActivity();
	}

	@Test
	public void eachItemOpensItsPage() throws Exception {
		Activity more = openMore();
		// the online-config ads follow 浏览记录; 更新数据 is for debug builds only
		assertEquals(asList("更多", "我的收藏", ">", "浏览记录", ">", "本周精品菜单", ">", "今日推荐：玉米排骨汤", ">",
				"陛下，赏个好评吧", "推荐给好友", ">", "意见反馈", ">", "首页", "分类", "更多"), screen(more));
		assertEquals(UserFav.class.getName(), click(more, "我的收藏").getComponent().getClassName());
		assertEquals(UserHistory.class.getName(), click(more, "浏览记录").getComponent().getClassName());
		Intent ad = click(more, "本周精品菜单");
		assertEquals(WebActivity.class.getName(), ad.getComponent().getClassName());
		assertEquals("本周精品菜单", ad.getStringExtra(WebActivity.EXTRA_TITLE));
		assertEquals(server.baseUrl() + "web/ad", ad.getStringExtra(WebActivity.EXTRA_URL));
		assertEquals("market://details?id=com.baotangshipu", click(more, "陛下，赏个好评吧").getDataString());
		// The share row opens a dialog instead of starting an activity.
		assertNull(click(more, "推荐给好友"));
		Dialog share = ShadowDialog.getLatestDialog();
		assertEquals(asList("微信好友", "朋友圈", "QQ", "更多", "取消"), texts(share.getWindow().getDecorView()));
		ArrayList<View> other = new ArrayList<>();
		// findViewsWithText fills the list with the dialog's views showing 更多, and the first one
		// is pressed.
		share.getWindow().getDecorView().findViewsWithText(other, "更多", View.FIND_VIEWS_WITH_TEXT);
		other.get(0).performClick();
		Intent chooser = shadowOf(more).getNextStartedActivity();
		// The started intent is a chooser; the text being shared sits in the intent it wraps under
		// EXTRA_INTENT.
		Intent sent = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("煲汤食谱\n我用过的最好用的精品菜谱app，点击下载吧~ " + StringManager.appDownloadUrl, sent.getStringExtra(Intent.EXTRA_TEXT));
		Intent mail = click(more, "意见反馈");
		assertEquals(Intent.ACTION_SENDTO, mail.getAction());
		assertEquals("mailto:", mail.getDataString());
	}

	@Test
	public void debugUpdateSavesTheDataFilesWhereConfigReadsThem() throws Exception {
		// The flag matters only while the tab is built. The finally clears it even if openMore
		// throws, so other tests get the release menu.
		BasicConf.isDebug = true;
		Activity more;
		try {
			more = openMore();
		} finally {
			BasicConf.isDebug = false;
		}
		final String[] names = { "home", "dish_class", "class_foot" };
		String dir = FileManager.getSDDir();
		row(more, "更新数据").performClick();
		// The rows are written asynchronously, so the test polls until all three files exist
		// before reading any of them.
		waitFor(() -> new File(dir + names[0] + ".txt").isFile() && new File(dir + names[1] + ".txt").isFile()
				&& new File(dir + names[2] + ".txt").isFile());
		// each file holds the data its own url serves (the server serves the assets)
		for (String name : names)
			assertEquals(name, StringManager.getListMapByJson(FileManager.readStream(more.getAssets().open(name + ".txt"))),
					StringManager.getListMapByJson(FileManager.readFile(dir + name + ".txt")));
		// written today; a week off in the same month (same weekday) is not today
		File home = new File(dir + "home.txt");
		assertTrue(FileManager.isTodayModify(home.getPath()));
		Calendar week = Calendar.getInstance();
		// The date moves back a week from the 8th onward and forward a week before it. For
		// example, the 20th becomes the 13th and the 3rd becomes the 10th, so the result never
		// leaves the current month.
		week.add(Calendar.DAY_OF_MONTH, week.get(Calendar.DAY_OF_MONTH) > 7 ? -7 : 7);
		home.setLastModified(week.getTimeInMillis());
		assertFalse(FileManager.isTodayModify(home.getPath()));
	}

	@Test
	public void adsHiddenOrWithoutTitleImageOrLinkAreLeftOut() throws Exception {
		// The current path is kept so the finally can put it back.
		String configFile = System.getProperty("onlineconfig.file");
		JSONObject config = new JSONObject(new String(Files.readAllBytes(new File(configFile).toPath()), StandardCharsets.UTF_8));
		String img = server.baseUrl() + "img/more_ad_1.png", url = server.baseUrl() + "web/ad";
		// Four ads: one with isShow 1, one with an empty url, one without imageurl, and one
		// complete with isShow 2. Only the last, 显示的, is expected on screen.
		config.put("moretabAD", "[{\"title\":\"隐藏的\",\"imageurl\":\"" + img + "\",\"url\":\"" + url + "\",\"isShow\":\"1\"},"
				+ "{\"title\":\"没链接\",\"imageurl\":\"" + img + "\",\"url\":\"\",\"isShow\":\"2\"},"
				+ "{\"title\":\"没图片\",\"url\":\"" + url + "\",\"isShow\":\"2\"},"
				+ "{\"title\":\"显示的\",\"imageurl\":\"" + img + "\",\"url\":\"" + url + "\",\"isShow\":\"2\"}]");
		// a token time whose inner map lacks its key keeps the default
		config.put("tokenTime ", "{\"time\":\"30\"}");
		// The edited config goes to a temporary file removed at JVM exit, so the shared config
		// file stays untouched.
		File copy = File.createTempFile("online-config", ".json");
		copy.deleteOnExit();
		Files.write(copy.toPath(), config.toString().getBytes(StandardCharsets.UTF_8));
		// The property is set before openMore so the app started inside the try reads this copy.
		System.setProperty("onlineconfig.file", copy.getPath());
		Activity more;
		try {
			more = openMore();
			// The check runs inside the try, while the copy is still the configured file.
			assertEquals(120, OnLineParems.getTokenTime(more));
		} finally {
			System.setProperty("onlineconfig.file", configFile);
		}
		// Of the four ads, only 显示的 remains, placed after 浏览记录.
		assertEquals(asList("我的收藏", ">", "浏览记录", ">", "显示的", ">"), texts(more.findViewById(R.id.more_group1)));
	}
}
