/*
 * Serves each given view as its own pager page. The view added to the container is also the page's
 * key object, so an identity check matches the two, and destroying a page only detaches its view.
 */
package com.netease.mpay.view.widget;

import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.PagerAdapter;

import java.util.List;

/**
 * A pager over ready-made views, one page each.
 */
public class ViewListPagerAdapter<V extends View> extends PagerAdapter {
    /**
     * Held as given, not copied, so the pager sees changes only after notifyDataSetChanged.
     */
    private final List<V> pages;

    public ViewListPagerAdapter(List<V> pages) {
        this.pages = pages;
    }

    @Override
    public int getCount() {
        return pages.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        V page = pages.get(position);
        container.addView(page);
        return page;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }
}
