/*
 * Builds the base pager view first, then inflates the subclass's title layout into the title
 * container, makes the container visible and sets the underline width. It relies on
 * super.onCreateView having already assigned mTabLayout.
 */
package com.dralania.org.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dralania.org.R;

/**
 * AbsViewPagerFragment with the subclass's own title bar above the tabs and an underline of the
 * subclass's width.
 */
public abstract class AbsViewPagerWithTitleFragment extends AbsViewPagerFragment {

    /**
     * Layout of the title bar.
     */
    protected abstract int getCustomTitleId();

    /**
     * Width of the selected tab's underline, in pixels.
     */
    protected abstract int getIndicatorWith();

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        ViewGroup titleContainer = (ViewGroup) view.findViewById(R.id.fragment_abs_view_pager_title);
        // attachToRoot true puts the title views straight into the container, which is why the
        // return value is not kept.
        inflater.inflate(getCustomTitleId(), titleContainer, true);
        // The container is made visible only here, so the title area shows just in this subclass
        // family.
        titleContainer.setVisibility(View.VISIBLE);
        mTabLayout.setSelectedIndicatorWidth(getIndicatorWith());
        return view;
    }
}
