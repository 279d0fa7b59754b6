/*
 * Builds a three-page pager for breakfast, lunch and dinner, each page a TimeView given timeType
 * 1, 2 or 3. The intent's index picks the starting page. loadPage starts a page's data the first
 * time that page is reached, either directly from onCreate for the starting page or from the
 * page-change listener. The loaded flags stop any page from being initialised twice.
 */
package amodule.activity;

import acore.override.activity.BaseActivity;
import acore.widget.PagerSlidingTabStrip;

import amodule.adapter.AdapgerViewPager;
import amodule.view.TimeView;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.baotangshipu.R;

import java.util.ArrayList;

/**
 * 三餐推荐：早餐、午餐、晚餐三页，intent的index(0/1/2)决定先显示哪一页，其余页选中时才加载
 */
public class TimeDish extends BaseActivity {
	/**
	 * Indexed by page position 0 to 2, in the same order as names.
	 */
	private TimeView[] timeViews = new TimeView[3];
	/**
	 * loaded[i] becomes true just before timeViews[i].initData runs.
	 */
	private boolean[] loaded = new boolean[3];

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initActivity("三餐推荐", 2, 0, R.layout.a_title_bar, R.layout.a_time_dish);
		// The index must be 0, 1 or 2, since loadPage uses it directly to index both arrays.
		int index = getIntent().getIntExtra("index", 0);
		ArrayList<View> views = new ArrayList<>();
		ArrayList<String> titles = new ArrayList<>();
		String[] names = {"早餐", "午餐", "晚餐"};
		for (int i = 0; i < 3; i++) {
			timeViews[i] = new TimeView(this);
			// timeType: 1早餐、2午餐、3晚餐
			timeViews[i].setTimeData(this, i + 1);
			views.add(timeViews[i]);
			titles.add(names[i]);
		}
		ViewPager viewPager = (ViewPager) findViewById(R.id.time_viewpager);
		// 监听要在交给标签栏之前设置，标签栏不会替换它
		viewPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				loadPage(position);
			}
		});
		viewPager.setAdapter(new AdapgerViewPager(views, titles));
		PagerSlidingTabStrip tabStrip = (PagerSlidingTabStrip) findViewById(R.id.time_tabstrip);
		tabStrip.setTabColumn(titles.size());
		tabStrip.setViewPager(viewPager);
		tabStrip.setListener();
		// The explicit call covers index 0, because selecting the page the pager already shows
		// raises no selection event; for index 1 or 2 the listener fires too, and the loaded flag
		// makes that second call do nothing.
		loadPage(index);
		viewPager.setCurrentItem(index);
	}

	/**
	 * 每页只初始化一次：TimeView.initData再次调用会换掉列表已用的adapter
	 */
	private void loadPage(int position) {
		if (!loaded[position]) {
			loaded[position] = true;
			timeViews[position].initData();
		}
	}
}
