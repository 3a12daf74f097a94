/*
 * Replaces the parent's first-page load and pull-to-refresh with empty bodies, so neither one
 * fetches anything by itself.
 */
package com.dralania.org.fragment;

/**
 * 搜索报名记录所用的EnrollRecordListFragment: the list stays empty until SearchActivity hands it a
 * key through searchAction.
 */
public class EnrollRecordListForSearchFragment extends EnrollRecordListFragment {

    @Override
    protected void loadFirstPage() {

    }

    @Override
    public void onListRefresh() {

    }
}
