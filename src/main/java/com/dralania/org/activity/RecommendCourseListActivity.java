/*
 * Hosts RecommendCourseListFragment on a titled screen and passes it the has_auth flag from the
 * launch intent. The fragment also receives forwarded activity results and gets the first chance
 * to handle back presses. The header complete action calls its setOrder before the screen closes.
 */
package com.dralania.org.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.dralania.org.R;
import com.dralania.org.fragment.RecommendCourseListFragment;
import com.dralania.org.listener.IProcessBackBtn;

/**
 * 推荐课程列表页
 */
public class RecommendCourseListActivity extends BaseActivity {

    private static final String TAG = RecommendCourseListActivity.class.getSimpleName();

    //是否有权限
    private static final String INTENT_IN_BOOLEAN_HAS_AUTH = "has_auth";

    private RecommendCourseListFragment mCourseFragment;

    public static void launch(Context context, boolean hasAuth) {
        Intent i = new Intent(context, RecommendCourseListActivity.class);
        i.putExtra(INTENT_IN_BOOLEAN_HAS_AUTH, hasAuth);
        context.startActivity(i);
    }

    @Override
    public String getTAG() {
        return TAG;
    }

    @Override
    protected int getLayoutResource() {
        return R.layout.activity_recommend_course_list;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setBack();
        setTitle(getString(R.string.recommend_course_list_title));

        // Defaults to false when the intent has no flag; the value is copied into the fragment
        // arguments under the same key.
        boolean hasAuth = getIntent().getBooleanExtra(INTENT_IN_BOOLEAN_HAS_AUTH, false);

        Bundle args = new Bundle();
        args.putBoolean(INTENT_IN_BOOLEAN_HAS_AUTH, hasAuth);

        // After recreation, the fragment restored by this tag is reused and keeps the arguments it
        // was created with; the new args bundle is only used for a fresh fragment.
        mCourseFragment = (RecommendCourseListFragment) getSupportFragmentManager().findFragmentByTag(TAG);
        if (mCourseFragment == null) {
            mCourseFragment = new RecommendCourseListFragment();
            mCourseFragment.setArguments(args);

            // commitAllowingStateLoss lets the add go through even if state was already saved. The
            // fragment is added only when none was restored after recreation.
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.recommend_course_list_fl, mCourseFragment, TAG)
                    .commitAllowingStateLoss();
        }

        setRight(getString(R.string.main_config_eidt_category_complete), new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // setOrder is called before finish, while the fragment is still attached.
                mCourseFragment.setOrder();
                finish();

            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results are passed on to the fragment explicitly, after the base class has handled them.
        mCourseFragment.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        // The fragment handles the back press first when it implements IProcessBackBtn. The
        // activity performs the default back action only if the fragment does not implement it or
        // its onBackPressed returns false.
        if (!(mCourseFragment instanceof IProcessBackBtn) || !((IProcessBackBtn) mCourseFragment).onBackPressed()) {
            super.onBackPressed();
        }
    }
}
