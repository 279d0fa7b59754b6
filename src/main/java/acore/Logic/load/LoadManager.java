/*
 * Runs a page's loading UI over its content frame: a progress view, a full-page retry view and,
 * per list, a footer "more" button. setLoading records a list's load listener, adds its footer
 * once and fires the first load. Load code then calls changeMoreBtn before each request (with -1,
 * -1) and after it; that call sets the footer text and enabled state, shows or hides the progress
 * and retry views through loadOver, and returns the page number to keep. The retry view calls
 * whichever listener setLoading or changeMoreBtn recorded last.
 */
package acore.Logic.load;

import acore.widget.DownRefreshList;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.baotangshipu.R;

import java.util.HashMap;
import java.util.Map;

/**
 * 页面的加载界面：内容上的加载圈、整页加载失败的重试提示、列表底部的"更多"按钮。
 * 一个页面可有多个列表（如三餐的三页），每个列表各有自己的"更多"按钮和加载监听。
 */
public class LoadManager {
	/** 登录后的 token，接口请求签名用，为空时不签名 */
	public static String token = "";

	private Activity activity;
	private View progressView, failView;
	/** 最近一次 setLoading/changeMoreBtn 的列表，changeMoreBtn 不带列表时用它 */
	private ListView currentList;
	/** 整页失败时点击重试调用的监听 */
	private View.OnClickListener retryListener;
	/**
	 * Keyed by list so each list on a page keeps its own footer; a list set up without hasMore
	 * never gets an entry, so its lookup yields null.
	 */
	private Map<ListView, TextView> moreBtns = new HashMap<>();
	/**
	 * Footer clicks look the listener up here at click time, so a later setLoading for the same
	 * list changes what its existing button calls.
	 */
	private Map<ListView, View.OnClickListener> loadMoreListeners = new HashMap<>();

	public LoadManager(Activity activity, FrameLayout contentFrame) {
		this.activity = activity;
		// Attached as later children of the frame, so these views draw above content inflated into
		// it earlier.
		LayoutInflater.from(activity).inflate(R.layout.b_load_state, contentFrame, true);
		progressView = contentFrame.findViewById(R.id.b_load_progress);
		failView = contentFrame.findViewById(R.id.b_load_fail);
		failView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Calls the listener most recently recorded by setLoading or changeMoreBtn.
				failView.setVisibility(View.GONE);
				retryListener.onClick(v);
			}
		});
	}

	public void setLoading(ListView list, ListAdapter adapter, boolean hasMore, View.OnClickListener loadMore) {
		setLoading(list, adapter, hasMore, loadMore, null);
	}

	/**
	 * 给列表设 adapter，hasMore 时在底部加"更多"按钮（点它调 loadMore），
	 * 列表是 DownRefreshList 且有 refresh 时下拉调 refresh；然后马上用 loadMore 加载第一页
	 */
	public void setLoading(final ListView list, ListAdapter adapter, boolean hasMore, View.OnClickListener loadMore, final View.OnClickListener refresh) {
		currentList = list;
		// The full-page retry reloads through the same listener that loads pages.
		retryListener = loadMore;
		loadMoreListeners.put(list, loadMore);
		// 同一列表再次 setLoading（如收藏同步后换成网络列表）只换监听，不再加按钮
		if (hasMore && !moreBtns.containsKey(list)) {
			TextView moreBtn = (TextView) LayoutInflater.from(activity).inflate(R.layout.b_load_more, list, false);
			moreBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The footer is disabled while loading and once nothing is left, so taps then
					// do nothing.
					if (v.isEnabled())
						loadMoreListeners.get(list).onClick(v);
				}
			});
			// The footer is added before setAdapter, the order older Android versions require for
			// footers.
			list.addFooterView(moreBtn);
			moreBtns.put(list, moreBtn);
		}
		list.setAdapter(adapter);
		if (refresh != null && list instanceof DownRefreshList) {
			((DownRefreshList) list).setOnRefreshListener(new DownRefreshList.OnRefreshListener() {
				@Override
				public void onRefresh() {
					refresh.onClick(list);
				}
			});
		}
		// The list is passed as the clicked view; this call starts the first page right away.
		loadMore.onClick(list);
	}

	/**
	 * 没有列表的页面（如网页）：显示加载圈并马上调 listener
	 */
	public void setLoading(View.OnClickListener listener) {
		retryListener = listener;
		showProgressBar();
		// The progress view stands in as the clicked view.
		listener.onClick(progressView);
	}

	public void showProgressBar() {
		progressView.setVisibility(View.VISIBLE);
	}

	public void hideProgressBar() {
		progressView.setVisibility(View.GONE);
	}

	public int changeMoreBtn(int flag, int everyPage, int actPage, int page, boolean isBlank) {
		return changeMoreBtn(currentList, flag, everyPage, actPage, page, isBlank);
	}

	/**
	 * 更新列表底部按钮
	 * @param flag 请求结果，>=50 成功
	 * @param everyPage 每页条数；和 actPage 都为 -1 表示开始加载
	 * @param actPage 这次加载到的条数，为0或少于 everyPage 表示没有更多了
	 * @param page 这次加载的页码
	 * @param isBlank 列表是否为空
	 * @return 之后使用的页码：失败时为 page-1，重试时重新加载这一页
	 */
	public int changeMoreBtn(ListView list, int flag, int everyPage, int actPage, int page, boolean isBlank) {
		currentList = list;
		retryListener = loadMoreListeners.get(list);
		TextView moreBtn = moreBtns.get(list);
		// The -1, -1 pair marks a request about to start: the retry view hides, the spinner shows
		// only over an empty list, the footer is disabled, and page comes back unchanged.
		if (everyPage == -1 && actPage == -1) {
			failView.setVisibility(View.GONE);
			if (isBlank)
				showProgressBar();
			setMoreBtn(moreBtn, "正在加载...", false);
			return page;
		}
		loadOver(flag, page, isBlank);
		// On failure the footer stays tappable and page-1 is returned: if page 3 fails it returns
		// 2, so a caller that adds one before loading asks for page 3 again.
		if (flag < 50) {
			setMoreBtn(moreBtn, "加载失败，点击重试", true);
			return page - 1;
		}
		// The explicit 0 check matters when everyPage is 0, since 0 < 0 is false. With everyPage
		// 10, actPage 7 shows "no more" and disables the footer; actPage 10 enables "load more".
		if (actPage == 0 || actPage < everyPage)
			setMoreBtn(moreBtn, "没有更多了", false);
		else
			setMoreBtn(moreBtn, "点击加载更多", true);
		return page;
	}

	/**
	 * 一次加载结束：收起加载圈；第一页失败且页面为空时显示整页的点击重试
	 */
	public void loadOver(int flag, int page, boolean isBlank) {
		hideProgressBar();
		// Whole-page retry shows only for a failed first page over an empty list; a failed later
		// page leaves retrying to the footer.
		failView.setVisibility(flag < 50 && isBlank && page <= 1 ? View.VISIBLE : View.GONE);
	}

	private void setMoreBtn(TextView moreBtn, String text, boolean enabled) {
		// hasMore 为 false 的列表没有按钮
		if (moreBtn != null) {
			moreBtn.setText(text);
			moreBtn.setEnabled(enabled);
		}
	}
}
