/*
 * Base fragment for list screens: once the host activity is created, it takes the adapter, list
 * view id, layout manager and optional section indexer from its subclass, wires them into the list
 * view, then triggers the first load. Pull-to-refresh calls are forwarded to the subclass's
 * onListRefresh.
 */
package com.dralania.org.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;

import com.dralania.common.app.views.abslistview.AbsListDataAdapter;
import com.dralania.common.app.views.abslistview.AbsListView;
import com.dralania.common.app.views.abslistview.MySectionIndexer;

/**
 * 通用列表视图
 */
public abstract class AbsListDataFragment extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener {

    /**
     * Assigned in onActivityCreated, so it is null before that callback runs.
     */
    protected AbsListView mRecyclerListView;
    protected AbsListDataAdapter mAdapter;


    protected abstract int getListViewId();

    protected abstract RecyclerView.LayoutManager getLayoutManager();

    protected abstract MySectionIndexer getIndexer();

    protected abstract AbsListDataAdapter getAdapter(Context context);

    protected abstract void loadFirstPage();

    public abstract void onListRefresh();


    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The adapter is created before the view lookup, but it is attached only after the layout
        // manager is set.
        mAdapter = getAdapter(getActivity());

        mRecyclerListView = (AbsListView) getView().findViewById(getListViewId());
        mRecyclerListView.setLayoutManager(getLayoutManager());
        // When this returns false, no refresh listener is set, so onRefresh is never reached
        // through the list view.
        if (isRefreshEnabled()) {
            mRecyclerListView.setRefreshListener(this);
        }
        MySectionIndexer indexer = getIndexer();
        // A null indexer means the list has no section index.
        if (indexer != null) {
            mRecyclerListView.setIndex(indexer);
        }
        mRecyclerListView.setAdapter(mAdapter);

        // This runs last, so any data the subclass adds goes into an adapter that is already
        // attached.
        loadFirstPage();
    }

    protected void reloadSections() {
        mRecyclerListView.reloadSections();
    }

    @Override
    public void onRefresh() {
        onListRefresh();
    }

    public AbsListView getListView() {
        return this.mRecyclerListView;
    }


    /**
     * Subclasses override this to return false to turn off pull-to-refresh.
     */
    protected boolean isRefreshEnabled() {
        return true;//default true , if u don't want to set OnRefreshListener, return false
    }
}
