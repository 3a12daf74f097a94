/*
 * Lets a pager adapter supply its page count and a tab view for each position.
 */
package com.dralania.org.views.indicator;

import android.view.View;

public interface IconPagerAdapter {
    public int getCount();

    public View getTabView(int position);
}
