package com.dalnoria.funpet.utils;

import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;

import java.util.List;

/**
 * Pages for a looping pager: the views are the real pages with one copy added at each end
 * (last real page first, first real page last), so getRealPosition maps a page to its real one.
 */
public class LoopPagerAdapter extends PagerAdapter {
    private final List<View> views;

    public LoopPagerAdapter(List<View> views) {
        this.views = views;
    }

    /** e.g. 5 pages for 3 real ones: 0..4 → 2, 0, 1, 2, 0. */
    public int getRealPosition(int position) {
        // Needs at least three views (one real page). With two, realCount is 0 and the modulo
        // throws.
        int realCount = views.size() - 2;
        // Adding realCount keeps position 0 from going negative: with 3 real pages, (0 - 1 + 3) %
        // 3 = 2.
        return (position - 1 + realCount) % realCount;
    }

    @Override
    public int getCount() {
        return views.size();
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        return view == object;
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        View view = views.get(position);
        // The same view objects are added and removed each time, so pages are reused and never
        // rebuilt.
        container.addView(view);
        return view;
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        container.removeView((View) object);
    }
}
