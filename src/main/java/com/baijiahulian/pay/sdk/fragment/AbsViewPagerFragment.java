/*
 * Inflates a layout holding a TabLayout and a ViewPager, then, once the activity exists, gives the
 * pager an adapter that asks the subclass's abstract methods for the page count, each page and its
 * title, and binds the tabs to the pager. The views are found in onCreateView, so the adapter can
 * only be set after it.
 */
package com.baijiahulian.pay.sdk.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.baijiahulian.pay.sdk.R;

/**
 * Tabs over a pager of fragments; the subclass names how many pages there are, each page's
 * fragment and its tab title.
 */
public abstract class AbsViewPagerFragment extends BaseFragment {

    private static final String TAG = AbsViewPagerFragment.class.getSimpleName();

    protected ViewPager mViewPager;
    protected TabLayout mTabLayout;

    /**
     * The FragmentPagerAdapter adds the page fragments to this manager.
     */
    protected abstract FragmentManager getAdapterFragmentManager();

    protected abstract int getCount();

    /**
     * FragmentPagerAdapter calls this only when the manager holds no fragment for the position
     * yet, so it is expected to build a new page each time.
     */
    protected abstract Fragment getFragment(int position);

    protected abstract CharSequence getFragmentTitle(int position);

    @Override
    public String getTAG() {
        return TAG;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_pay_sdk_view_pager, container, false);
        mTabLayout = (TabLayout) view.findViewById(R.id.pay_sdk_view_pager_tabs);
        mViewPager = (ViewPager) view.findViewById(R.id.pay_sdk_view_pager_vp);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        mViewPager.setAdapter(new FragmentPagerAdapter(getAdapterFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                return getFragment(position);
            }

            @Override
            public int getCount() {
                // Qualified with the outer class, since a bare getCount here would call the
                // adapter's own method.
                return AbsViewPagerFragment.this.getCount();
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return getFragmentTitle(position);
            }
        });
        // The tabs read their titles from getPageTitle, so they follow getFragmentTitle.
        mTabLayout.setupWithViewPager(mViewPager);
    }
}
