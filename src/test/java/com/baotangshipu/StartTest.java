package com.baotangshipu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import acore.Logic.load.LoadManager;
import acore.tools.StringManager;
import amodule.activity.main.Main;
import amodule.activity.main.MainHomePageNew;
import plug.basic.InternetCallback;

public class StartTest extends AppTest {
	/** The launcher opens the home tab through setCurrentTabByClass, and the home page lists the server's menus. */
	@Test
	public void startOpensHomeTabFilledFromServer() throws Exception {
		MainHomePageNew home = startApp();
		assertSame(home, Main.instance.tabPages.get("MainHomePageNew"));
		// The home tab is brought up with REORDER_TO_FRONT, so an existing instance is reused
		// rather than stacked.
		assertTrue((home.getIntent().getFlags() & Intent.FLAG_ACTIVITY_REORDER_TO_FRONT) != 0);

		ListView list = home.findViewById(R.id.home_listview);
		// the three menus of stubs/data/caidan.json, one ad merged in at the top
		waitFor(() -> list.getAdapter().getCount() == list.getHeaderViewsCount() + 4 + list.getFooterViewsCount());
		List<String> names = new ArrayList<>();
		// Position headerCount holds the merged ad, so the menus are the next three items.
		for (int i = list.getHeaderViewsCount() + 1; i < list.getHeaderViewsCount() + 4; i++) {
			Map<?, ?> menu = (Map<?, ?>) list.getAdapter().getItem(i);
			names.add(menu.get("name") + " " + menu.get("num"));
		}
		assertEquals(List.of("秋冬滋补靓汤 #5道菜谱#", "元气营养早餐 #4道菜谱#", "家常下饭菜 #4道菜谱#"), names);
	}

	/** A logged-in request signs only the path, so the hmac is the same on the stored server address as on the API domain. */
	@Test
	public void signedPathIsTheSameOnTheServerAddress() {
		LoadManager.token = "token1";
		try {
			InternetCallback callback = new InternetCallback(RuntimeEnvironment.getApplication()) {
				@Override public void loaded(int flag, String url, Object object) { }
			};
			String onDomain, onServer;
			// The cookie carries a t=<digits> value taken per call; repeat until both calls got
			// the same t, so the rest of the cookie can be compared exactly.
			do {
				onDomain = callback.getReqHeader(new HashMap<>(), StringManager.apiUrl + "dish/list?page=1", Map.of("page", "1")).get("Cookie");
				onServer = callback.getReqHeader(new HashMap<>(), server.baseUrl() + "dish/list?page=1", Map.of("page", "1")).get("Cookie");
			} while (!onDomain.replaceAll(".*;t=(\\d+);.*", "$1").equals(onServer.replaceAll(".*;t=(\\d+);.*", "$1")));
			assertEquals(onDomain, onServer);
		} finally {
			// The token is restored so later tests do not send token1.
			LoadManager.token = "";
		}
	}
}
