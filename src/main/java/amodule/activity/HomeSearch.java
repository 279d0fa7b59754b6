/*
 * Switches the search page's content between three managers. onSearch hides the default and
 * no-data views and starts the list search, and the list manager's no-data callback swaps the list
 * for the no-data view. Back from results returns to the default view. The default and no-data
 * managers take this activity as their listener, so their taps come back through onSearch.
 */
package amodule.activity;

import acore.override.activity.BaseActivity;
import acore.tools.ToolsDevice;

import amodule.view.SeachListManager;
import amodule.view.SearchDefaultManager;
import amodule.view.SearchNoDataManager;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.baotangshipu.R;

import config.Config;

import third.umeng.XHClick;

/**
 * 搜索页：未搜索时显示热门搜索和搜索历史，搜索后显示结果列表，没有结果时显示推荐热词。
 * intent带"s"时直接搜索该词
 */
public class HomeSearch extends BaseActivity implements View.OnClickListener, SearchNoDataManager.OnSearchListener {
	public static String statPageId = "ADa_search";
	private EditText searchEdit;
	private SearchDefaultManager defaultManager;
	private SearchNoDataManager noDataManager;
	private SeachListManager listManager;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A level-2 page with no title, whose bar layout holds the search box.
		initActivity("", 2, 0, R.layout.a_home_search_bar, R.layout.a_home_search);
		searchEdit = (EditText) findViewById(R.id.a_search_edit);
		findViewById(R.id.a_search_btn).setOnClickListener(this);
		defaultManager = new SearchDefaultManager(this, this);
		noDataManager = new SearchNoDataManager(this, this);
		listManager = new SeachListManager(this, new SeachListManager.OnSearchListListener() {
			@Override
			public void searchNoData() {
				listManager.hind();
				noDataManager.show();
			}
		});
		String word = getIntent().getStringExtra("s");
		if (TextUtils.isEmpty(word)) {
			defaultManager.show();
		} else {
			onSearch(word);
		}
	}

	/**
	 * 搜索一个词：空词不搜索；搜索的词记入搜索历史
	 */
	@Override
	public void onSearch(String key) {
		if (TextUtils.isEmpty(key))
			return;
		// Words picked from history, hot words or the intent also fill the box, with the cursor at
		// the end.
		searchEdit.setText(key);
		searchEdit.setSelection(key.length());
		ToolsDevice.keyboardControl(false, this, searchEdit);
		// The empty check above keeps blank words out of the history.
		Config.getConfig().addSeachHistory(key);
		defaultManager.hind();
		noDataManager.hind();
		listManager.search(key);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.a_search_btn:
				XHClick.mapStat(this, statPageId, "搜索按钮", "");
				// Trimming means input of only spaces starts no search.
				onSearch(searchEdit.getText().toString().trim());
				break;
		}
	}

	@Override
	public void onBackPressed() {
		// 在结果页按返回先回到热门搜索和历史
		if (!defaultManager.isShow()) {
			// The default view being hidden counts as being on a results or no-data view.
			searchEdit.setText("");
			// 收起加载圈和加载失败提示
			loadManager.loadOver(50, 1, false);
			listManager.hind();
			noDataManager.hind();
			defaultManager.show();
		} else {
			super.onBackPressed();
		}
	}
}
