/*
 * Serves a fixed list of ready-made ImageViews as ViewPager pages.
 */
package com.bratetor.zhongyujiaoyu.adapter;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.util.List;

/**
 * 引导页：每页是一个现成的ImageView。
 */
public class GuidePagerAdapter extends PagerAdapter {
    private List<ImageView> pages;

    public GuidePagerAdapter(List<ImageView> pages) {
        this.pages = pages;
    }

    @Override
    public int getCount() {
        return pages.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // Each page object is the view itself, so an identity check is enough.
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // Adds the stored view and returns that same view as the page's key object.
        container.addView(pages.get(position));
        return pages.get(position);
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // A view can have only one parent, so it must be removed here before the pager can add it
        // again on a later visit.
        container.removeView((View) object);
    }
}
