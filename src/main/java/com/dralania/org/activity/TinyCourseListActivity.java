/*
 * Shows a two-tab course list, running and invalid, for the course add and list URLs passed in by
 * launch. The activity copies both URLs into the arguments of one CourseListFragment and adds it
 * once under its TAG. That fragment is a titled view pager whose tabs getFragment creates lazily
 * as instances of the package's other CourseListFragment, with type 4 and status 0 or 1. Back
 * presses go to the current tab first. On resume, both tabs are asked to refresh when
 * MinCourseListFragment's static flag is set. The search button opens CategoryCourseListActivity
 * with the current tab's status.
 */
package com.dralania.org.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.util.Log;
import android.view.View;

import com.baijiahulian.common.utils.DisplayUtils;
import com.dralania.org.R;
import com.dralania.org.fragment.AbsViewPagerWithTitleFragment;
import com.dralania.org.fragment.MinCourseListFragment;
import com.dralania.org.listener.IProcessBackBtn;

public class TinyCourseListActivity extends BaseActivity {

    private static final String TAG = TinyCourseListActivity.class.getSimpleName();
    private static final String INTENT_IN_STR_COURSE_ADD_URL = "course_add_url";
    private static final String INTENT_IN_STR_COURSE_LIST_URL = "course_list_url";
    private String mAddCourseUrl;
    private String mListCourseUrl;
    private CourseListFragment mCourseFragment;

    public static void launch(Context context, String addCourseUrl, String listCourseUrl) {
        Intent intent = new Intent(context, TinyCourseListActivity.class);
        intent.putExtra(INTENT_IN_STR_COURSE_ADD_URL, addCourseUrl);
        intent.putExtra(INTENT_IN_STR_COURSE_LIST_URL, listCourseUrl);
        context.startActivity(intent);
    }

    @Override
    public String getTAG() {
        return TAG;
    }

    @Override
    protected int getLayoutResource() {
        return R.layout.activity_tiny_course_list;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setBack();
        setTitle(getString(R.string.tiny_course_list_title));
        mAddCourseUrl = getIntent().getStringExtra(INTENT_IN_STR_COURSE_ADD_URL);
        mListCourseUrl = getIntent().getStringExtra(INTENT_IN_STR_COURSE_LIST_URL);
        Bundle args = new Bundle();
        args.putString(INTENT_IN_STR_COURSE_ADD_URL, mAddCourseUrl);
        args.putString(INTENT_IN_STR_COURSE_LIST_URL, mListCourseUrl);
        // The lookup by tag comes first so that, when the activity is recreated and the fragment
        // manager restores the old fragment, a second copy is not added on top of it.
        mCourseFragment = (CourseListFragment) getSupportFragmentManager().findFragmentByTag(TAG);
        if (mCourseFragment == null) {
            mCourseFragment = new CourseListFragment();
            mCourseFragment.setArguments(args);
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.tiny_course_list_fl, mCourseFragment, TAG)
                    .commitAllowingStateLoss();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        // The current tab gets the first chance: if it implements IProcessBackBtn and its
        // onBackPressed returns true, the press is consumed. Otherwise, including when the tab is
        // still null, the activity handles it normally.
        Fragment f = mCourseFragment.getCurrentFragment();
        if (!(f instanceof IProcessBackBtn) || !((IProcessBackBtn) f).onBackPressed()) {
            super.onBackPressed();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // This static flag is shared with MinCourseListFragment; while it is set, both tabs reload
        // on every resume.
        if (MinCourseListFragment.is2H5) {
            mCourseFragment.onRefresh();
        }
    }

    public static class CourseListFragment extends AbsViewPagerWithTitleFragment implements
            View.OnClickListener {

        public static final int TAB_COUNT = 2;
        public static final int TAB_COURSE_LIST_DOING = 0;
        public static final int TAB_COURSE_LIST_INVALID = 1;
        /**
         * Filled lazily by getFragment. An entry stays null until its page is first requested, so
         * getCurrentFragment can return null.
         */
        private Fragment[] tabs = new Fragment[TAB_COUNT];
        /**
         * Changed only by onPageSelected; it starts on the running tab.
         */
        private int mCurrentIndex = TAB_COURSE_LIST_DOING;
        /**
         * These are the same objects as tabs[0] and tabs[1], kept under their concrete type so
         * onRefresh can call onRefresh on them.
         */
        private com.dralania.org.fragment.CourseListFragment courseListFragment;
        private com.dralania.org.fragment.CourseListFragment mCourseListFragment;
        private String mAddCourseUrl;
        private String mListCourseUrl;

        public CourseListFragment() {

        }

        @Override
        public void onActivityCreated(Bundle savedInstanceState) {
            super.onActivityCreated(savedInstanceState);
            // The activity sets the arguments before adding the fragment, so both keys exist,
            // though either URL is null if launch received null.
            mAddCourseUrl = getArguments().getString(TinyCourseListActivity.INTENT_IN_STR_COURSE_ADD_URL);
            mListCourseUrl = getArguments().getString(TinyCourseListActivity.INTENT_IN_STR_COURSE_LIST_URL);
            getView().findViewById(R.id.layout_tiny_course_title_iv_back).setOnClickListener(this);
            getView().findViewById(R.id.layout_tiny_course_title_iv_search).setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.layout_tiny_course_title_iv_back:
                    getActivity().onBackPressed();
                    break;
                case R.id.layout_tiny_course_title_iv_search:
                    // Opens the category search with the fixed arguments 2 and 4, plus the current
                    // tab's status from getCurrentStatus.
                    CategoryCourseListActivity.launch(getActivity(),
                            2
                            , 4
                            , getCurrentStatus());
                    break;
            }
        }

        @Override
        protected int getCustomTitleId() {
            return R.layout.layout_tiny_course_list_title;
        }

        @Override
        protected int getIndicatorWith() {
            // The indicator is half the screen width, one half for each of the two tabs.
            return DisplayUtils.getScreenWidthPixels(getActivity()) / 2;
        }

        @Override
        public void onPageSelected(int index) {
            mCurrentIndex = index;
        }

        public Fragment getCurrentFragment() {
            return tabs[mCurrentIndex];
        }

        public int getCurrentStatus() {
            // Maps the page index to the status its tab was created with: 0 gives 0, 1 gives 1,
            // and anything else gives -1.
            return mCurrentIndex == TAB_COURSE_LIST_DOING ? 0
                    : (mCurrentIndex == TAB_COURSE_LIST_INVALID ? 1
                    : -1);
        }

        @Override
        protected FragmentManager getAdapterFragmentManager() {
            // Uses the child fragment manager, so the tab fragments belong to this fragment rather
            // than to the activity.
            return getChildFragmentManager();
        }

        @Override
        protected int getCount() {
            return TAB_COUNT;
        }

        @Override
        protected Fragment getFragment(int position) {
            // A new Bundle is built on every call but is used only when the tab is created; for an
            // existing tab it is thrown away.
            Bundle args = new Bundle();
            args.putString(TinyCourseListActivity.INTENT_IN_STR_COURSE_ADD_URL, mAddCourseUrl);
            args.putString(TinyCourseListActivity.INTENT_IN_STR_COURSE_LIST_URL, mListCourseUrl);
            // Each tab is created once and then reused. Both tabs carry type 4 and differ only in
            // status: 0 for running, 1 for invalid.
            if (tabs[position] == null) {
                switch (position) {
                    case TAB_COURSE_LIST_INVALID:
                        mCourseListFragment = new com.dralania.org.fragment.CourseListFragment();
                        args.putInt("type", 4);
                        args.putInt("status", 1);
                        mCourseListFragment.setArguments(args);
                        tabs[position] = mCourseListFragment;
                        break;
                    case TAB_COURSE_LIST_DOING:
                        courseListFragment = new com.dralania.org.fragment.CourseListFragment();
                        args.putInt("type", 4);
                        args.putInt("status", 0);
                        courseListFragment.setArguments(args);
                        tabs[position] = courseListFragment;
                        break;
                    default:
                        break;
                }
            }
            return tabs[position];
        }

        public void onRefresh() {
            // Refreshes only after both tabs have been created. If the user never opened the
            // second page, neither tab is refreshed.
            if (courseListFragment == null || mCourseListFragment == null) {
                return;
            }
            courseListFragment.onRefresh();
            mCourseListFragment.onRefresh();
        }

        @Override
        protected CharSequence getFragmentTitle(int position) {
            Log.v(TinyCourseListActivity.TAG, "get title for " + position);
            // A position other than the two tab constants gets an empty title.
            String title = "";
            switch (position) {
                case TAB_COURSE_LIST_INVALID:
                    title = getString(R.string.tiny_course_list_tab_invalid);
                    break;
                case TAB_COURSE_LIST_DOING:
                    title = getString(R.string.tiny_course_list_tab_doing);
                    break;
                default:
                    break;
            }
            return title;
        }

        @Override
        public void onActivityResult(int requestCode, int resultCode, Intent data) {
            super.onActivityResult(requestCode, resultCode, data);
            // The tab index is taken from the thousands of the request code. For example, 1005 /
            // 1000 = 1 routes to the invalid tab, and 5 / 1000 = 0 routes to the running tab.
            // getFragment creates the tab first if it does not exist yet.
            int fid = requestCode / 1000;
            getFragment(fid).onActivityResult(requestCode, resultCode, data);
        }
    }


}
