/*
 * Reuses SimpleCourseListFragment for course search with its own layout. loadFirstPage and
 * onListRefresh are left empty, so nothing loads until getOrgEnrollCourses is called with a search
 * key, which passes straight to the parent.
 */
package com.dralania.org.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dralania.org.R;

/**
 * 搜索课程所用的SimpleCourseListFragment
 *
 */
public class SimpleCourseListForSearchFragment extends SimpleCourseListFragment {

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_simple_course_list_for_search, null);

        return view;
    }

    @Override
    protected void loadFirstPage() {

    }

    @Override
    protected void getOrgEnrollCourses(boolean isLoadAll, String key) {
        super.getOrgEnrollCourses(isLoadAll, key);
    }



    @Override
    public void onListRefresh() {

    }
}
