/*
 * Builds each page's view tree in code: a vertical root holding an optional title bar and a
 * content frame that takes the remaining height, with the loading overlay placed over that frame.
 * It also keeps paging counters for subclasses' list code and runs FavorManager's check on every
 * resume.
 */
package acore.override.activity;

import acore.Logic.load.LoadManager;
import acore.tools.FavorManager;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baotangshipu.R;

/**
 * 页面基类：标题栏 + 内容，内容上盖着 loadManager 的加载圈和失败提示
 */
public class BaseActivity extends Activity {
	/**
	 * Assigned at the end of initActivity, so it is null until a subclass has called it.
	 */
	public LoadManager loadManager;
	/** 列表当前页码 */
	public int currentPage = 0;
	/** 接口每页条数，首次返回前为0 */
	public int everyPageNum = 0;
	/** 本地分页每页条数 */
	public final int defaultPageSize = 10;
	/** 标题栏、内容（MainBaseActivity 再加底部 tab）竖排在这里 */
	protected LinearLayout rootLayout;

	/**
	 * @param title 标题，显示在标题栏的 R.id.title
	 * @param level 页面层级：1 为 tab 页，2 为二级页面
	 * @param color 页面背景色资源，0 用主题背景
	 * @param barLayout 标题栏布局，0 表示内容布局自带标题栏
	 * @param contentLayout 内容布局
	 */
	public void initActivity(String title, int level, int color, int barLayout, int contentLayout) {
		LayoutInflater inflater = LayoutInflater.from(this);
		rootLayout = new LinearLayout(this);
		rootLayout.setOrientation(LinearLayout.VERTICAL);
		if (color != 0)
			rootLayout.setBackgroundResource(color);
		if (barLayout != 0) {
			View bar = inflater.inflate(barLayout, rootLayout, false);
			rootLayout.addView(bar);
			// Both lookups allow a bar layout without a title or back view.
			TextView titleView = (TextView) bar.findViewById(R.id.title);
			if (titleView != null)
				titleView.setText(title);
			View back = bar.findViewById(R.id.back);
			if (back != null) {
				back.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						finish();
					}
				});
			}
		}
		FrameLayout contentFrame = new FrameLayout(this);
		// Height 0 with weight 1 gives the content all space left by the bar and by anything
		// appended to rootLayout afterwards, such as MainBaseActivity's tab bar.
		rootLayout.addView(contentFrame, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
		inflater.inflate(contentLayout, contentFrame, true);
		setContentView(rootLayout);
		// Created after the content is inflated so the loading views sit above the content in the
		// frame.
		loadManager = new LoadManager(this, contentFrame);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// 从应用市场好评回来时检查是否解锁收藏
		FavorManager.getInstance().setStictis(this);
	}
}
