/*
 * Supplies AbsListDataFragment with a plain list layout, the id of the list inside it, a vertical
 * linear layout manager and no section indexer. A subclass overrides any of these to change just
 * that part.
 */
package com.dralania.org.fragment;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dralania.common.app.views.abslistview.MySectionIndexer;
import com.dralania.org.R;

/**
 * The list fragment under the name most list screens use; the list logic is AbsListDataFragment's.
 * A list that brings no layout of its own gets the plain one: a vertical list without sections.
 */
public abstract class BaseListDataFragment extends AbsListDataFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_abs_list, container, false);
    }

    @Override
    protected int getListViewId() {
        return R.id.abs_list_lv;
    }

    @Override
    protected RecyclerView.LayoutManager getLayoutManager() {
        // A new manager on every call, since a LayoutManager can belong to only one RecyclerView.
        return new LinearLayoutManager(getActivity());
    }

    @Override
    protected MySectionIndexer getIndexer() {
        // Null means the list has no section index.
        return null;
    }
}
