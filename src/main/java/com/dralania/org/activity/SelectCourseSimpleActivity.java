/*
 * Hosts two tabs, recent courses and all courses; each is a SimpleCourseListFragment told its list
 * through a "course_type" argument of -1 or -2. Tapping a tab header updates the headers' selected
 * state and swaps the matching fragment into fragment_container. The title bar's confirm button
 * asks the visible fragment to confirm, then closes the activity.
 */
package com.dralania.org.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.FrameLayout;

import com.dralania.org.R;
import com.dralania.org.fragment.SimpleCourseListFragment;

public class SelectCourseSimpleActivity extends BaseActivity implements View.OnClickListener {

    public static final String INTENT_OUT_STRING_KEY = "out_key";

    private static final int TAB_FIRST = 0; //最近上过的课程
    private static final int TAB_SECOND = 1; //全部课程
    private static final int TAB_COUNT = 2;

    /**
     * Starts at -1, so the first switchTo(TAB_FIRST) is never skipped.
     */
    private int mCurrentTab = -1;
    private Fragment mFragment;
    /**
     * Each fragment is created on first use and reused on later tab switches.
     */
    private Fragment[] mFragments = new Fragment[TAB_COUNT];

    private FrameLayout mSimpleSelectRecentCourseRl;
    private FrameLayout mSimpleSelectAllCourseRl;

    public static void launch(Context c) {
        Intent i = new Intent(c, SelectCourseSimpleActivity.class);
        c.startActivity(i);
    }

    public static Intent createIntent(Context c) {
        Intent i = new Intent(c, SelectCourseSimpleActivity.class);
        return i;
    }

    @Override
    protected int getLayoutResource() {
        return R.layout.activity_select_course_simple;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        init();
    }

    private void init() {
        initTitle();

        mSimpleSelectRecentCourseRl = (FrameLayout) findViewById(R.id.simple_select_recent_course);
        mSimpleSelectAllCourseRl = (FrameLayout) findViewById(R.id.simple_select_all_course);

        mSimpleSelectRecentCourseRl.setOnClickListener(this);
        mSimpleSelectAllCourseRl.setOnClickListener(this);
        switchTo(TAB_FIRST);
        mSimpleSelectRecentCourseRl.setSelected(true);
        mSimpleSelectAllCourseRl.setSelected(false);
    }

    private void initTitle() {
        setBack();
        setTitle(getString(R.string.select_course_simple));
        setRight(getString(R.string.select_course_simple_confirm), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Confirms and finishes only when a list fragment is showing, which init sets up
                // through switchTo(TAB_FIRST).
                if (mFragment instanceof SimpleCourseListFragment) {
                    ((SimpleCourseListFragment) mFragment).confirmAction();
                    finish();
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.simple_select_recent_course:
                mSimpleSelectRecentCourseRl.setSelected(true);
                mSimpleSelectAllCourseRl.setSelected(false);
                switchTo(TAB_FIRST);
                break;
            case R.id.simple_select_all_course:
                mSimpleSelectRecentCourseRl.setSelected(false);
                mSimpleSelectAllCourseRl.setSelected(true);
                switchTo(TAB_SECOND);
                break;

            default:
                break;
        }
    }

    private void switchTo(int page_idx) {
        // Tapping the tab that is already shown does nothing.
        if (mCurrentTab != page_idx) {
            mCurrentTab = page_idx;
            Bundle bundle = new Bundle();
            switch (page_idx) {
                case TAB_FIRST:
                    // The course_type argument is set only when the fragment is first created;
                    // reused fragments keep their original arguments.
                    if (null == mFragments[TAB_FIRST]) {
                        mFragments[TAB_FIRST] = new SimpleCourseListFragment();
                        bundle.putInt("course_type", -1);
                        mFragments[TAB_FIRST].setArguments(bundle);
                    }
                    break;
                case TAB_SECOND:
                    if (null == mFragments[TAB_SECOND]) {
                        mFragments[TAB_SECOND] = new SimpleCourseListFragment();
                        bundle.putInt("course_type", -2);
                        mFragments[TAB_SECOND].setArguments(bundle);
                    }
                    break;
                default:
                    break;
            }

            mFragment = mFragments[page_idx];
            // replace removes the other tab's fragment from the container, but that instance stays
            // referenced in mFragments for reuse.
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.fragment_container, mFragment)
                    .commit();
        }
    }

}
