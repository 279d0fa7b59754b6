/*
 * A tab strip for a ViewPager. setViewPager builds one TextView per page title, hooks an internal
 * page listener and colors the current tab; setListener then makes tabs flip pages. onMeasure
 * gives each tab width/tabColumn, and onDraw draws the underline between the current tab and the
 * next by the scroll offset. The page listener updates position, offset and selection, redraws,
 * and scrolls the selected tab toward the middle.
 */
package acore.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baotangshipu.R;

import java.lang.reflect.Method;

/**
 * ViewPager 的标签栏：一屏 tabColumn 个标签，点标签翻到那一页，下划线跟着翻页滑动。
 * 跟随翻页用的是 ViewPager 留给标签栏的内部监听，页面自己设的 OnPageChangeListener 不受影响。
 */
public class PagerSlidingTabStrip extends HorizontalScrollView {
	private LinearLayout tabsContainer;
	private ViewPager pager;
	/**
	 * Divides the measured width in onMeasure, so it must stay above 0.
	 */
	private int tabColumn = 4;
	/** 下划线所在的页和向下一页滑过的比例 */
	private int currentPosition = 0;
	private float positionOffset = 0;
	/**
	 * Decides only which tab's text takes the indicator color; the underline follows
	 * currentPosition and positionOffset.
	 */
	private int selectedPosition = 0;
	private int indicatorColor, textColor = Color.parseColor("#333333");
	private int indicatorHeight;
	private Paint paint = new Paint();

	public PagerSlidingTabStrip(Context context) {
		this(context, null);
	}

	public PagerSlidingTabStrip(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public PagerSlidingTabStrip(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		// Fills the viewport so a few tabs still stretch across the full width.
		setFillViewport(true);
		setHorizontalScrollBarEnabled(false);
		// ViewGroups skip onDraw by default; without this the underline would not be drawn.
		setWillNotDraw(false);
		tabsContainer = new LinearLayout(context);
		addView(tabsContainer, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		indicatorColor = getResources().getColor(R.color.theam_color);
		// 2dp in pixels: density 3 gives 6px.
		indicatorHeight = (int) (2 * getResources().getDisplayMetrics().density);
		paint.setColor(indicatorColor);
	}

	/** 一屏显示几个标签 */
	public void setTabColumn(int column) {
		tabColumn = column;
	}

	/** 按 adapter 的页标题建标签，并跟随 pager 翻页 */
	public void setViewPager(ViewPager pager) {
		this.pager = pager;
		tabsContainer.removeAllViews();
		PagerAdapter adapter = pager.getAdapter();
		for (int i = 0; i < adapter.getCount(); i++) {
			TextView tab = new TextView(getContext());
			tab.setText(adapter.getPageTitle(i));
			tab.setGravity(Gravity.CENTER);
			tab.setTextSize(15);
			// Width 0 is a placeholder until onMeasure sets the real width.
			tabsContainer.addView(tab, new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT));
		}
		// support-v4 的 ViewPager 只有一个公开的 OnPageChangeListener，留给页面自己用；标签栏用内部监听
		try {
			// The method is looked up by name; if the lookup fails, the error is printed and tabs
			// still show but no longer follow page changes.
			Method method = ViewPager.class.getDeclaredMethod("setInternalPageChangeListener", ViewPager.OnPageChangeListener.class);
			method.setAccessible(true);
			method.invoke(pager, new PageListener());
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Starting from the pager's current item keeps a pager not on page 0 in step with the
		// strip.
		currentPosition = selectedPosition = pager.getCurrentItem();
		updateTabStyles();
	}

	/** 点标签翻到对应页 */
	public void setListener() {
		// Wires only tabs that exist, so it must follow setViewPager, which also sets pager.
		for (int i = 0; i < tabsContainer.getChildCount(); i++) {
			final int position = i;
			tabsContainer.getChildAt(i).setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					pager.setCurrentItem(position);
				}
			});
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// A 1080px-wide strip with tabColumn 4 gives 270px tabs, so five tabs make 1350px and the
		// strip scrolls.
		int tabWidth = MeasureSpec.getSize(widthMeasureSpec) / tabColumn;
		for (int i = 0; i < tabsContainer.getChildCount(); i++) {
			tabsContainer.getChildAt(i).getLayoutParams().width = tabWidth;
		}
		// Widths are set before super measures, so the container uses them this pass.
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (tabsContainer.getChildCount() == 0)
			return;
		View tab = tabsContainer.getChildAt(currentPosition);
		float left = tab.getLeft(), right = tab.getRight();
		// 翻页途中下划线按比例移向下一个标签
		if (positionOffset > 0 && currentPosition < tabsContainer.getChildCount() - 1) {
			// Mid-swipe the underline moves toward the next tab: left edges 0 and 270 at offset
			// 0.5 give left 135.
			View next = tabsContainer.getChildAt(currentPosition + 1);
			left += (next.getLeft() - left) * positionOffset;
			right += (next.getRight() - right) * positionOffset;
		}
		// Drawn along the strip's bottom edge, indicatorHeight pixels tall.
		canvas.drawRect(left, getHeight() - indicatorHeight, right, getHeight(), paint);
	}

	private void updateTabStyles() {
		for (int i = 0; i < tabsContainer.getChildCount(); i++) {
			((TextView) tabsContainer.getChildAt(i)).setTextColor(i == selectedPosition ? indicatorColor : textColor);
		}
	}

	private class PageListener implements ViewPager.OnPageChangeListener {
		@Override
		public void onPageScrolled(int position, float offset, int offsetPixels) {
			// position is the page on the left during a drag, with offset from 0 up to 1 toward
			// the next.
			currentPosition = position;
			positionOffset = offset;
			invalidate();
		}

		@Override
		public void onPageSelected(int position) {
			selectedPosition = currentPosition = position;
			positionOffset = 0;
			updateTabStyles();
			invalidate();
			// 标签多于一屏时把选中的标签滚到中间
			View tab = tabsContainer.getChildAt(position);
			// Centers the tab: strip 1080 wide, tab 270 wide at left 810 scrolls to 405;
			// smoothScrollTo clamps this to the scroll range.
			smoothScrollTo(tab.getLeft() - (getWidth() - tab.getWidth()) / 2, 0);
		}

		@Override
		public void onPageScrollStateChanged(int state) {
		}
	}
}
