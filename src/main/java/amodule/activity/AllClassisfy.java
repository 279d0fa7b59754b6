/*
 * Shows a two-page pager of category views under a tab strip, with back and search actions in the
 * title bar. On create it registers itself in the main screen's tab page map when that map exists,
 * then builds one page view of type 1 and one of type 2. Only the first page is initialised up
 * front. Each page selection logs a statistics event and initialises the selected view.
 */
package amodule.activity;

import acore.override.activity.MainBaseActivity;
import acore.widget.PagerSlidingTabStrip;

import amodule.activity.main.Main;
import amodule.adapter.AdapgerViewPager;
import amodule.view.ClassView;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.baotangshipu.R;

import java.util.ArrayList;

import third.umeng.XHClick;

/**
 * 所有分类页
 */
public class AllClassisfy extends MainBaseActivity {

	/**
	 * Holds the page views in pager order, so classViews.get(position) in the page listener finds
	 * the view of the selected page.
	 */
	ArrayList<ClassView> classViews = new ArrayList<ClassView>(); // 分类视图集合

	private ViewPager viewPager;
	private PagerSlidingTabStrip tabStrip;
	private String pageTag = "ADa_downtab_tag";

	ArrayList<View> views = new ArrayList<>();
	ArrayList<String> titles = new ArrayList<>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initActivity("", 0, 0, R.layout.a_main_class);
		if (Main.instance != null && Main.instance.tabPages != null) {
			Main.instance.tabPages.put("AllClassisfy", this);
		}
		initViews();
	}

	private void initViews() {
		findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		// One listener serves both the search icon and the title area, so both record the same
		// "搜索" event before opening the search screen.
		View.OnClickListener gotoSearch = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				XHClick.mapStat(AllClassisfy.this, pageTag, "搜索", "");
				Intent i = new Intent(AllClassisfy.this, HomeSearch.class);
				startActivity(i);
			}
		};
		findViewById(R.id.class_search).setOnClickListener(gotoSearch);
		findViewById(R.id.layout_title).setOnClickListener(gotoSearch);

		viewPager = (ViewPager) findViewById(R.id.class_viewpager);
		viewPager.setOnPageChangeListener(createPageListener());
		tabStrip = (PagerSlidingTabStrip) findViewById(R.id.class_tabstrip);
		tabStrip.setSelected(false);

		ClassView dish = new ClassView(AllClassisfy.this, 1);
		ClassView ingredient = new ClassView(AllClassisfy.this, 2);

		View dishView = dish.getView();
		View ingredientView = ingredient.getView();

		// Views, page views and titles are added in the same order: index 0 is the type 1 page
		// titled "分类" and index 1 the type 2 page titled "食材".
		classViews.add(dish);
		classViews.add(ingredient);

		views.add(dishView);
		views.add(ingredientView);
		titles.add("分类");
		titles.add("食材");

		AdapgerViewPager adapter = new AdapgerViewPager(views, titles);
		viewPager.setAdapter(adapter);
		// The strip gets one column per title, here 2.
		tabStrip.setTabColumn(titles.size());
		tabStrip.setViewPager(viewPager);
		tabStrip.setListener();
		tabStrip.setVisibility(View.VISIBLE);

		// Only the first page is initialised here; selecting any page later, including going back
		// to page 0, calls init on that view again.
		dish.init();
	}

	private ViewPager.OnPageChangeListener createPageListener() {
		return new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {
				// Position 0 is logged as the recipe category tab, and every other position, here
				// only 1, as the ingredient tab.
				if (position == 0) {
					XHClick.mapStat(AllClassisfy.this, pageTag, "菜谱分类", "");
				} else {
					XHClick.mapStat(AllClassisfy.this, pageTag, "食材分类", "");
				}
				classViews.get(position).init();
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}

			@Override
			public void onPageScrollStateChanged(int state) {
			}
		};
	}

}
