/*
 * Gives tab pages a bottom tab bar. After the base layout is built, the bar is appended below the
 * content frame. Each tab is colored by whether its class matches the running page's class, and a
 * tap asks Main's shared instance to switch to that class.
 */
package acore.override.activity;

import amodule.activity.AllClassisfy;
import amodule.activity.main.Main;
import amodule.activity.main.MainHomePageNew;
import amodule.activity.main.MainMore;

import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.baotangshipu.R;

/**
 * tab 页基类：页面下方是底部 tab（首页 / 分类 / 更多），点 tab 由 Main 切到那一页
 */
public class MainBaseActivity extends BaseActivity {
	/**
	 * Matched to tabIds by index, so both arrays must keep the same length and order.
	 */
	private final Class<?>[] tabClasses = {MainHomePageNew.class, AllClassisfy.class, MainMore.class};
	private final int[] tabIds = {R.id.b_tab_home, R.id.b_tab_class, R.id.b_tab_more};

	/**
	 * @param title 标题
	 * @param barLayout 标题栏布局，0 表示内容布局自带标题栏
	 * @param color 页面背景色资源，0 用主题背景
	 * @param contentLayout 内容布局
	 */
	public void initActivity(String title, int barLayout, int color, int contentLayout) {
		// Argument order differs from the base method: barLayout comes second here and is passed
		// fourth, with the level fixed at 1.
		initActivity(title, 1, color, barLayout, contentLayout);
		View tabBar = LayoutInflater.from(this).inflate(R.layout.b_main_tab_bar, rootLayout, false);
		rootLayout.addView(tabBar);
		for (int i = 0; i < tabIds.length; i++) {
			final Class<?> tabClass = tabClasses[i];
			TextView tab = (TextView) tabBar.findViewById(tabIds[i]);
			// 当前页的 tab 用主题色
			tab.setTextColor(tabClass == getClass() ? getResources().getColor(R.color.theam_color) : Color.parseColor("#666666"));
			tab.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Main.instance.setCurrentTabByClass(tabClass);
				}
			});
		}
	}
}
