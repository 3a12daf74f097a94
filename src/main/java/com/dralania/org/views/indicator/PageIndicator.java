/*
 * Contract for a ViewPager page-change listener that binds to a pager, optionally at a start
 * position, jumps to items, refreshes on data changes and forwards page events to another
 * listener.
 */
package com.dralania.org.views.indicator;

import android.support.v4.view.ViewPager;

public interface PageIndicator extends ViewPager.OnPageChangeListener {
    public void setViewPager(ViewPager view);

    public void setViewPager(ViewPager view, int initialPosition);

    public void notifyDataSetChanged();

    public void setCurrentItem(int item);

    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener);

}
