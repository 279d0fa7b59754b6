/*
 * Checks WebActivity when it is reached from an ad row on the More screen, and when it is started
 * with an empty URL. The first test invokes the page's WebViewClient callbacks by hand. It checks
 * that finishing the load hides the progress bar, and that a followed link replaces the last
 * loaded URL.
 */
package com.baotangshipu;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import org.junit.Test;
import org.robolectric.Robolectric;

import amodule.activity.WebActivity;

public class WebActivityTest extends AppTest {
	@Test
	public void adItemOpensItsPage() throws Exception {
		Activity more = MainMoreTest.openMore();
		MainMoreTest.row(more, "今日推荐：玉米排骨汤").performClick();
		Activity web = follow(more);
		WebView page = web.findViewById(R.id.commonWebView);
		View progress = web.findViewById(R.id.b_load_progress);
		assertEquals(asList("返回", "今日推荐：玉米排骨汤"), screen(web));
		// The URL is built from the running server's base URL, so it carries whatever port the
		// server was given.
		String url = server.baseUrl() + "dish/share?code=1001";
		assertEquals(url, shadowOf(page).getLastLoadedUrl());
		assertEquals(View.VISIBLE, progress.getVisibility());
		WebViewClient client = shadowOf(page).getWebViewClient();
		// The shadow WebView does not call its client itself, so the test calls onPageFinished
		// directly to reach the state where the progress bar is hidden.
		client.onPageFinished(page, url);
		assertEquals(View.GONE, progress.getVisibility());
		// a link in the page opens in the same view
		assertTrue(client.shouldOverrideUrlLoading(page, server.baseUrl() + "app/download"));
		assertEquals(server.baseUrl() + "app/download", shadowOf(page).getLastLoadedUrl());
	}

	@Test
	public void noUrlClosesIt() throws Exception {
		Activity from = Robolectric.buildActivity(Activity.class).setup().get();
		WebActivity.startActiivty(from, "标题", "");
		assertTrue(follow(from).isFinishing());
	}
}
