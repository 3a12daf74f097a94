/*
 * onCreateView inflates the pager and the tab strip. onViewCreated gives the pager a
 * FragmentPagerAdapter whose methods call the subclass's getCount, getFragment and
 * getFragmentTitle, then binds the tab strip to the pager. The subclass's methods must therefore
 * give correct answers from the moment the view is created. Page events come to this fragment
 * through the tab layout's listener, and the empty handlers here let a subclass override only the
 * ones it needs.
 */
package com.dralania.org.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dralania.org.R;
import com.dralania.org.views.slidingtab.SlidingTabLayout;

/**
 * Pages under a row of tabs: the subclass gives the page count, each page's fragment and its tab
 * title, and calls notifyUpdateTitle when the titles change.
 */
public abstract class AbsViewPagerFragment extends BaseFragment implements ViewPager.OnPageChangeListener {

    protected ViewPager mViewPager;
    protected SlidingTabLayout mTabLayout;

    protected abstract int getCount();

    protected abstract Fragment getFragment(int position);

    protected abstract CharSequence getFragmentTitle(int position);

    /**
     * The manager the pages are added to.
     */
    protected FragmentManager getAdapterFragmentManager() {
        return getChildFragmentManager();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_abs_view_pager, container, false);
        mViewPager = (ViewPager) view.findViewById(R.id.fragment_abs_view_pager_vp);
        mTabLayout = (SlidingTabLayout) view.findViewById(R.id.fragment_abs_view_pager_tab);
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // FragmentPagerAdapter calls getItem only when no fragment for that position is already in
        // the manager, so getFragment should build a new fragment each time.
        mViewPager.setAdapter(new FragmentPagerAdapter(getAdapterFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                return getFragment(position);
            }

            @Override
            public int getCount() {
                return AbsViewPagerFragment.this.getCount();
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return getFragmentTitle(position);
            }
        });
        // Set before setViewPager so the listener is in place when the tab layout binds the pager.
        mTabLayout.setOnPageChangeListener(this);
        mTabLayout.setViewPager(mViewPager);
    }

    /**
     * Shows the titles getFragmentTitle gives now.
     */
    public void notifyUpdateTitle() {
        // Both fields are set only in onCreateView, so a call before the view exists does nothing.
        // Binding the pager again rebuilds the tabs from getPageTitle.
        if (mTabLayout != null && mViewPager != null) {
            mTabLayout.setViewPager(mViewPager);
        }
    }

    /**
     * Empty on purpose, so subclasses override only the page events they use.
     */
    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }
}
