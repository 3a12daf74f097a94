/*
 * Shows the course list as a CourseListFragment with type 2. The title-bar search icon opens
 * CategoryCourseListActivity. Back goes to the fragment first, if the fragment handles it.
 */
package com.dralania.org.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;

import com.dralania.org.R;
import com.dralania.org.fragment.CourseListFragment;
import com.dralania.org.listener.IProcessBackBtn;

/**
 * 课程配置页面
 */
public class One2NCourseActivity extends BaseActivity {

    private static final String TAG = One2NCourseActivity.class.getSimpleName();

    private CourseListFragment mCourseListFragment;

    /**
     * 启动本页面
     */
    public static void launch(Context context) {
        Intent i = new Intent(context, One2NCourseActivity.class);
        context.startActivity(i);
    }

    @Override
    public String getTAG() {
        return TAG;
    }

    @Override
    protected int getLayoutResource() {
        return R.layout.activity_one2n_course;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setBack();
        setTitle(getString(R.string.main_config_course_title));
        setRight(R.drawable.ic_search, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Passes the fixed arguments 2, 2 and -1 to the category course list.
                CategoryCourseListActivity.launch(One2NCourseActivity.this, 2, 2, -1);
            }
        });

        mCourseListFragment = new CourseListFragment();
        Bundle args = new Bundle();
        args.putInt("type", 2);
        mCourseListFragment.setArguments(args);
        // Added with TAG as its tag, so the fragment can be found again by that name.
        getSupportFragmentManager().beginTransaction().replace(R.id.one2n_course_fl, mCourseListFragment, TAG).commitAllowingStateLoss();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        Fragment f = mCourseListFragment;
        // The activity closes only if the fragment does not implement IProcessBackBtn, or if its
        // onBackPressed returns false.
        if (!(f instanceof IProcessBackBtn) || !((IProcessBackBtn) f).onBackPressed()) {
            super.onBackPressed();
        }
    }
}
