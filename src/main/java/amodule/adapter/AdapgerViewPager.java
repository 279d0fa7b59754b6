/*
 * Pager adapter over a fixed list of views built in advance. Each page's view is added to the
 * container when the pager needs it and removed when the pager drops it. The view itself serves as
 * the page key. Titles are optional and provide the tab labels.
 */
package amodule.adapter;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

/**
 * ViewPager的通用适配器，每页一个View，可带标题
 */
public class AdapgerViewPager extends PagerAdapter {
    private List<View> views;
    private List<String> titles;

    public AdapgerViewPager(List<View> views) {
        this.views = views;
    }

    public AdapgerViewPager(List<View> views, List<String> titles) {
        this.views = views;
        this.titles = titles;
    }

    @Override
    public int getCount() {
        return views.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // This holds because instantiateItem returns the page view itself as its key.
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        container.addView(views.get(position));
        return views.get(position);
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // The view stays in the list after removal, so it can be added back later with its state
        // intact.
        container.removeView((View) object);
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // With the one-argument constructor every title is null; otherwise titles needs an entry
        // for each page position.
        return titles == null ? null : titles.get(position);
    }
}
