/*
 * Tests of HomeSearch, opened from the home page's search box or from a hot-category cell. They
 * cover hot words and history, searching, paging with the list's footer button, pull-to-refresh,
 * failure prompts and the no-result suggestions. The helpers act as a user would: type fills the
 * box and presses search, tap sends touch events at a view's screen position, and pullDown drags
 * the list. loaded waits until the footer stops showing its loading text. Failures are produced by
 * pointing ApiDomainHelper.apiServerAddress at the server's down/ path, and the tests switch back
 * by assigning the plain base url again.
 */
package com.baotangshipu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.Arrays;
import java.util.Map;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import acore.tools.ApiDomainHelper;
import amodule.activity.DishDetail;
import amodule.activity.HomeSearch;
import amodule.view.SeachListManager;
import config.Config;

/** 搜索：首页搜索框打开，热词与历史、搜索、翻页、下拉刷新、无结果推荐 */
public class SearchTest extends AppTest {

	/** 首页搜索框 -> 热词和无历史；点热词"排骨"搜索，结果行打开它的菜谱；返回后词在最近搜索里 */
	@Test
	public void searchFromHomeBox() throws Exception {
		HomeSearch search = openSearch();
		assertTrue(screen(search).containsAll(Arrays.asList("热门搜索", "排骨", "西兰花")));
		assertFalse(screen(search).contains("最近搜索"));
		// Cell 0 of the hot-search table is 排骨, the word later expected under recent searches.
		cell(search, R.id.a_search_default_hotsearch, 0).performClick();
		loaded(search);
		ListView list = search.findViewById(R.id.seach_list);
		// row sees only rows the list has created, and results arrive asynchronously, so the test
		// polls before clicking.
		waitFor(() -> row(list, "玉米排骨汤") != null);
		row(list, "玉米排骨汤").performClick();
		Intent detail = shadowOf(search).getNextStartedActivity();
		assertEquals(DishDetail.class.getName(), detail.getComponent().getClassName());
		assertEquals("1001", detail.getStringExtra("code"));
		search.onBackPressed();
		// Going back from the results shows the default panel again, now listing the word just
		// searched.
		waitFor(() -> screen(search).containsAll(Arrays.asList("最近搜索", "清空", "排骨")));
	}

	/** 首页热门分类"煲汤"（HomeSearch.app?s=煲汤）打开搜索页即搜该词 */
	@Test
	public void hotCategorySearchesAtOnce() throws Exception {
		Activity home = startApp();
		// Cell 0 of the home tab layout is the 煲汤 category; opening the page with it starts the
		// search at once.
		cell(home, R.id.tablayout, 0).performClick();
		HomeSearch search = follow(home);
		loaded(search);
		assertEquals("煲汤", ((EditText) search.findViewById(R.id.a_search_edit)).getText().toString());
		assertEquals(5, rows(search));
		// The immediate search is also recorded as the newest history entry.
		assertEquals("煲汤", Config.getConfig().getSeachHistoryData(search, 10).get(0).get("name"));
	}

	/** "更多"：第一页定页长；失败时页码退回、点击重试；空页为没有更多；下拉刷新回到第一页 */
	@Test
	public void pagingMoreAndRetry() throws Exception {
		HomeSearch search = openSearch();
		TextView more = more(search);
		type(search, "盐");
		// The first page gives 9 non-ad rows, and the footer still offers more.
		assertEquals(9, rows(search));
		assertEquals("点击加载更多", more.getText().toString());

		// From here on, every request fails until the address is restored.
		ApiDomainHelper.apiServerAddress = server.baseUrl() + "down/";
		more.performClick();
		loaded(search);
		assertEquals("加载失败，点击重试", more.getText().toString());
		// The page counter stays at 1 after the failed page-2 request, so the retry asks for page
		// 2 again.
		assertEquals(1, search.currentPage);
		assertEquals(9, rows(search));

		ApiDomainHelper.apiServerAddress = server.baseUrl();
		more.performClick();
		loaded(search);
		assertEquals(2, search.currentPage);
		// Page 2 loads but adds no rows; the empty page is what sets the end text.
		assertEquals(9, rows(search));
		assertEquals("没有更多了", more.getText().toString());
		more.performClick();
		// Once nothing more is available, clicking the footer does not advance the page.
		assertEquals(2, search.currentPage);

		pullDown(search.findViewById(R.id.seach_list));
		loaded(search);
		// Pull-to-refresh reloads page 1 and restores the footer's offer.
		assertEquals(1, search.currentPage);
		assertEquals(9, rows(search));
		assertEquals("点击加载更多", more.getText().toString());
	}

	/** 空列表第一页失败：整页提示、页码退回；返回收起提示；点提示重试；提示不盖住搜索栏 */
	@Test
	public void failedFirstSearch() throws Exception {
		HomeSearch search = openSearch();
		View fail = search.findViewById(R.id.b_load_fail);
		ApiDomainHelper.apiServerAddress = server.baseUrl() + "down/";
		type(search, "鸡蛋");
		assertEquals(View.VISIBLE, fail.getVisibility());
		// A failed first page rolls the counter back to 0, not 1.
		assertEquals(0, search.currentPage);
		search.onBackPressed();
		assertFalse(fail.isShown());
		// The search is repeated while still failing, so the prompt shows again for the retry
		// click.
		type(search, "鸡蛋");
		ApiDomainHelper.apiServerAddress = server.baseUrl();
		fail.performClick();
		loaded(search);
		assertFalse(fail.isShown());
		assertEquals(2, rows(search));

		// A second page checks that the failure prompt leaves the search bar reachable. tap goes
		// by screen position, so a prompt covering the button would take the touch instead.
		HomeSearch other = openSearch();
		ApiDomainHelper.apiServerAddress = server.baseUrl() + "down/";
		type(other, "鸡蛋");
		ApiDomainHelper.apiServerAddress = server.baseUrl();
		((EditText) other.findViewById(R.id.a_search_edit)).setText("鸡汤");
		tap(other, other.findViewById(R.id.a_search_btn));
		loaded(other);
		assertTrue(screen(other).contains("山药鸡汤"));
		assertEquals(1, rows(other));
	}

	/** 历史：新的在前、同词不重复、最多10条；清空后不再显示 */
	@Test
	public void historyRules() throws Exception {
		// Twelve adds with 三 repeated give 11 distinct words. The repeat moves 三 to the front
		// instead of duplicating it, and the cap of 10 drops the oldest, 一.
		for (String w : "一 二 三 四 五 六 七 八 九 十 十一 三".split(" "))
			Config.getConfig().addSeachHistory(w);
		HomeSearch search = openSearch();
		ViewGroup table = search.findViewById(R.id.a_search_default_histrory);
		assertEquals("三 十一 十 九 八 七 六 五 四 二", String.join(" ", texts(table)));
		search.findViewById(R.id.a_search_default_history_clear).performClick();
		assertFalse(screen(search).contains("最近搜索"));
		assertTrue(Config.getConfig().getSeachHistoryData(search, 10).isEmpty());
		// After clearing, a new search rebuilds the history with only that word.
		type(search, "银耳");
		search.onBackPressed();
		waitFor(() -> screen(search).contains("最近搜索"));
		assertEquals(Arrays.asList("银耳"), texts(table));
	}

	/** 空框不搜索；无结果时显示前4个热词，点一个即搜索它 */
	@Test
	public void emptyBoxAndNoResult() throws Exception {
		HomeSearch search = openSearch();
		// With an empty box, pressing search keeps the default panel and records nothing.
		search.findViewById(R.id.a_search_btn).performClick();
		assertTrue(search.findViewById(R.id.a_search_default).isShown());
		assertTrue(Config.getConfig().getSeachHistoryData(search, 10).isEmpty());

		type(search, "火锅");
		ViewGroup table = search.findViewById(R.id.a_search_nodata_tablayout);
		waitFor(() -> table.getChildCount() > 0);
		assertTrue(search.findViewById(R.id.a_search_nodata).isShown());
		assertFalse(search.findViewById(R.id.seach_list).isShown());
		// The suggestions are the first four hot words.
		assertEquals(Arrays.asList("排骨", "鸡汤", "鲫鱼", "银耳"), texts(table));
		// Cell 1 is 鸡汤, whose search finds 山药鸡汤.
		cell(search, R.id.a_search_nodata_tablayout, 1).performClick();
		loaded(search);
		assertFalse(search.findViewById(R.id.a_search_nodata).isShown());
		assertTrue(screen(search).contains("山药鸡汤"));
	}

	/** 头部广告图按显示比例从上裁剪；比裁剪高度还矮的横幅整张显示 */
	@Test
	public void headerAdBannerLowerThanCrop() throws Exception {
		// The manager is built with an empty callback so its image target can be driven directly.
		SeachListManager manager = new SeachListManager(openSearch(), () -> { });
		ImageView img = new ImageView(RuntimeEnvironment.getApplication());
		img.setTag(R.string.tag, "banner");
		// The bitmap is 1000 wide and 40 high; the assert checks that the whole height is kept.
		manager.getTarget(img, "banner", 0).onResourceReady(Bitmap.createBitmap(1000, 40, Bitmap.Config.ARGB_8888), null);
		assertEquals(40, ((BitmapDrawable) img.getDrawable()).getBitmap().getHeight());
	}

	// ---------------------------------------------------------------- helpers

	private static HomeSearch openSearch() throws Exception {
		Activity home = startApp();
		// The search box on the home title bar opens HomeSearch.
		home.findViewById(R.id.title_so_linear).performClick();
		return follow(home);
	}

	/** 在搜索框输入词并点"搜索"，等结果回来 */
	private static void type(HomeSearch search, String word) {
		((EditText) search.findViewById(R.id.a_search_edit)).setText(word);
		search.findViewById(R.id.a_search_btn).performClick();
		loaded(search);
	}

	private static TextView more(HomeSearch search) {
		ListView list = search.findViewById(R.id.seach_list);
		HeaderViewListAdapter adapter = (HeaderViewListAdapter) list.getAdapter();
		// For a footer position, HeaderViewListAdapter returns the footer view itself. The
		// TextView returned here is therefore the one on screen, and its text follows the page's
		// state.
		return (TextView) adapter.getView(adapter.getCount() - 1, null, list);
	}

	private static void loaded(HomeSearch search) {
		TextView more = more(search);
		// contentEquals compares the CharSequence directly. The wait ends as soon as the footer
		// shows any text other than the loading one.
		waitFor(() -> !"正在加载...".contentEquals(more.getText()));
	}

	/** 结果条数（不含头尾和广告行） */
	private static int rows(HomeSearch search) {
		ListView list = search.findViewById(R.id.seach_list);
		HeaderViewListAdapter adapter = (HeaderViewListAdapter) list.getAdapter();
		int n = 0;
		// Only the wrapped adapter is counted, which leaves out header and footer. Maps carrying
		// an isAd key are ad rows and are skipped.
		for (int i = 0; i < adapter.getWrappedAdapter().getCount(); i++)
			if (!((Map<?, ?>) adapter.getWrappedAdapter().getItem(i)).containsKey("isAd"))
				n++;
		return n;
	}

	/** 表格第 index 格（SetDataView 的行是 LinearLayout） */
	private static View cell(Activity activity, int tableId, int index) {
		ViewGroup table = activity.findViewById(tableId);
		// The column count comes from the first row. For example, with 3 columns, index 4 is row
		// 1, column 1.
		int columns = ((ViewGroup) table.getChildAt(0)).getChildCount();
		return ((ViewGroup) table.getChildAt(index / columns)).getChildAt(index % columns);
	}

	private static View row(ListView list, String name) {
		for (int i = 0; i < list.getChildCount(); i++)
			if (texts(list.getChildAt(i)).contains(name))
				return list.getChildAt(i);
		// Returns null instead of failing so callers can poll it with waitFor.
		return null;
	}

	/** 按屏幕位置点按（先排版整个窗口），盖在上面的视图会接走这次点按 */
	private static void tap(Activity activity, View target) {
		View decor = activity.getWindow().getDecorView();
		decor.measure(View.MeasureSpec.makeMeasureSpec(decor.getWidth(), View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(decor.getHeight(), View.MeasureSpec.EXACTLY));
		// Measuring and laying out the whole window at its current size gives getLocationInWindow
		// real positions.
		decor.layout(0, 0, decor.getWidth(), decor.getHeight());
		int[] xy = new int[2];
		target.getLocationInWindow(xy);
		// The touch lands on the centre of the target.
		float x = xy[0] + target.getWidth() / 2f, y = xy[1] + target.getHeight() / 2f;
		long t = SystemClock.uptimeMillis();
		// The events go to the decor view, not the target, so whichever view sits on top at that
		// point receives the press; the up follows 50 ms after the down.
		decor.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		decor.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
	}

	/** 在列表顶部向下拉再松手 */
	private static void pullDown(ListView list) {
		long t = SystemClock.uptimeMillis();
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 100, 0));
		// Thirty moves, from y 120 to 700 in 20 px steps, drag the list 600 px down from where the
		// press started.
		for (int y = 120; y <= 700; y += 20)
			list.dispatchTouchEvent(MotionEvent.obtain(t, t + y, MotionEvent.ACTION_MOVE, 100, y, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 800, MotionEvent.ACTION_UP, 100, 700, 0));
	}
}
