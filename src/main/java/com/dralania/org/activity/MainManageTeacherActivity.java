/*
 * Shows the teacher-management screen as a two-tab pager. The activity copies its auth flag and
 * add-teacher URL from the launching intent into the arguments of ManageTeacherFragment. The
 * fragment builds its own title bar, with back and a "recommend rules" link, and creates one
 * TeacherListFragment per tab on first request, passing each a different teacher value. Activity
 * results received by the fragment are forwarded to the tab selected last.
 */
package com.dralania.org.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.widget.TextView;

import com.baijiahulian.common.utils.DisplayUtils;
import com.dralania.org.R;
import com.dralania.org.api.Constants;
import com.dralania.org.fragment.AbsViewPagerWithTitleFragment;
import com.dralania.org.fragment.TeacherListFragment;

public class MainManageTeacherActivity extends BaseActivity {

    public static final String INTENT_IN_BOOLEAN_HASAUTH = "has_auth";
    public static final String INTENT_IN_STR_URL = "url";

    private boolean mHasAuth;
    private String mAddTeacherUrl;

    /**
     * hasAuth and url travel as extras and are read back in onCreate, defaulting to false and null
     * when absent.
     */
    public static void launch(Context context, boolean hasAuth, String url) {
        Intent intent = new Intent(context, MainManageTeacherActivity.class);
        intent.putExtra(INTENT_IN_BOOLEAN_HASAUTH, hasAuth);
        intent.putExtra(INTENT_IN_STR_URL, url);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mHasAuth = getIntent().getBooleanExtra(INTENT_IN_BOOLEAN_HASAUTH, false);
        mAddTeacherUrl = getIntent().getStringExtra(INTENT_IN_STR_URL);
        Fragment fragment = new ManageTeacherFragment();
        Bundle bundle = new Bundle();
        bundle.putBoolean(INTENT_IN_BOOLEAN_HASAUTH,mHasAuth);
        bundle.putString(INTENT_IN_STR_URL,mAddTeacherUrl);
        fragment.setArguments(bundle);
        // The fragment is added only on first creation; after recreation the restored copy is
        // kept in the container.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().add(R.id.fragment_container,fragment).commitAllowingStateLoss();
        }
    }

    @Override
    protected int getLayoutResource() {
        return R.layout.activity_main_manage_teacher;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Supplies the tab count, titles, pages and indicator width to AbsViewPagerWithTitleFragment,
     * and uses the child fragment manager so the pages are owned by this fragment.
     */
    public static class ManageTeacherFragment extends AbsViewPagerWithTitleFragment implements View.OnClickListener {

        public static final int TAB_INDEX_ALL_TEACHER = 0;
        public static final int TAB_INDEX_GLOD_TEACHER = 1;

        public static final int TAB_COUNT = 2;

        private boolean mHasAuth;
        private String mAddTeacherUrl;

        @Override
        public void onViewCreated(View view, Bundle savedInstanceState) {
            super.onViewCreated(view, savedInstanceState);
            // Reads the arguments set by the activity; the fragment expects them to be present.
            mHasAuth = getArguments().getBoolean(INTENT_IN_BOOLEAN_HASAUTH);
            mAddTeacherUrl = getArguments().getString(INTENT_IN_STR_URL);

            //标题
            view.findViewById(R.id.layout_tiny_course_title_iv_back).setOnClickListener(this);
            // The shared title layout's search icon is hidden here and its text slot becomes the
            // "recommend rules" link.
            view.findViewById(R.id.layout_tiny_course_title_iv_search).setVisibility(View.GONE);
            TextView rightView = (TextView)view.findViewById(R.id.layout_tiny_course_title_text);
            rightView.setVisibility(View.VISIBLE);
            rightView.setText("推荐规则");
            rightView.setTextColor(getResources().getColor(R.color.gray_600_n));

            rightView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String url = Constants.M_RECOMMEND;
                    // Opens the fixed recommendation-rules page with empty strings for the other
                    // two arguments.
                    WebViewWithJockeyActivity.launch(v.getContext(), url, "", "");
                }
            });
        }

        @Override
        protected int getCount() {
            return TAB_COUNT;
        }

        @Override
        protected int getIndicatorWith() {
            // Each indicator spans an equal share of the screen; for example, 1080 px wide / 2
            // tabs gives 540 px.
            return DisplayUtils.getScreenWidthPixels(getActivity()) / TAB_COUNT;
        }

        /**
         * Caches the created pages, one slot per tab, so each index yields the same fragment
         * instance on later calls.
         */
        private Fragment[] mFragments = new Fragment[TAB_COUNT];


        @Override
        protected Fragment getFragment(int index) {

            if (mFragments[index] == null) {
                mFragments[index] = new TeacherListFragment();

                Bundle bundle = new Bundle();
                // The child reads these values under these literal key names, which differ from
                // the values of the activity's constants.
                bundle.putBoolean("INTENT_IN_BOOLEAN_HASAUTH", mHasAuth);
                bundle.putString("INTENT_IN_STR_URL", mAddTeacherUrl);

                switch (index) {
                    case TAB_INDEX_ALL_TEACHER:// 我的老师
                        // The all-teacher tab passes -1 and the gold-teacher tab passes -2;
                        // TeacherListFragment receives the chosen value under
                        // INTENT_IN_TEACHER_VALUE_KEY.
                        bundle.putInt("INTENT_IN_TEACHER_VALUE_KEY", -1);
                        break;
                    case TAB_INDEX_GLOD_TEACHER:// 金牌老师
                        bundle.putInt("INTENT_IN_TEACHER_VALUE_KEY", -2);
                        break;
                }
                mFragments[index].setArguments(bundle);
            }
            return mFragments[index];
        }

        @Override
        protected CharSequence getFragmentTitle(int index) {
            // Indexes other than the two tab constants get a null title.
            String fragmentTitle = null;
            switch (index) {
                case TAB_INDEX_ALL_TEACHER:// 我的老师
                    fragmentTitle = getString(R.string.manage_teacher_all_teacher);
                    break;
                case TAB_INDEX_GLOD_TEACHER:// 金牌老师
                    fragmentTitle = getString(R.string.manage_teacher_org_recommend);
                    break;
            }

            return fragmentTitle;
        }

        @Override
        protected FragmentManager getAdapterFragmentManager() {
            return getChildFragmentManager();
        }

        @Override
        protected int getCustomTitleId() {
            return R.layout.layout_tiny_course_list_title;
        }

        @Override
        public void onClick(View v) {
            switch (v.getId()){
                case R.id.layout_tiny_course_title_iv_back:
                    getActivity().onBackPressed();
                    break;
            }
        }


        /**
         * Starts at 0, so results that arrive before any page change go to the all-teacher tab.
         */
        private int mCurrentTabIndex;

        @Override
        public void onPageSelected(int position) {
            super.onPageSelected(position);
            mCurrentTabIndex = position;
        }
        @Override
        public void onActivityResult(int requestCode, int resultCode, Intent data) {
            super.onActivityResult(requestCode, resultCode, data);
            // getFragment creates the page if needed, so the forwarded result always has a target
            // fragment.
            getFragment(mCurrentTabIndex).onActivityResult(requestCode, resultCode, data);
        }
    }
}
