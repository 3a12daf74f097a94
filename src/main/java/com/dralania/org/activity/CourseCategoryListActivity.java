/*
 * Hosts CourseCategoryListFragment and passes it the has_auth flag from the launching intent. Back
 * presses go to the fragment first, and a RefreshCategoryCourseListEvent makes the fragment
 * reload.
 */
package com.dralania.org.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.dralania.org.R;
import com.dralania.org.event.RefreshCategoryCourseListEvent;
import com.dralania.org.fragment.CourseCategoryListFragment;
import com.dralania.org.listener.IProcessBackBtn;

public class CourseCategoryListActivity extends BaseActivity {
	private static final String TAG = CourseCategoryListActivity.class.getSimpleName();

	public static final String INTENT_IN_BOOLEAN_AUTH = "has_auth";

	private CourseCategoryListFragment mFragment;

	private boolean mHasAuth;

	public static void launch(Context context, boolean hasAuth) {
		Intent intent = new Intent(context, CourseCategoryListActivity.class);
		intent.putExtra(INTENT_IN_BOOLEAN_AUTH, hasAuth);
		context.startActivity(intent);
	}

	@Override
	public String getTAG() {
		return TAG;
	}

	@Override
	protected int getLayoutResource() {
		return R.layout.activity_course_category_list;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setBack();
		setTitle(getString(R.string.course_category_list_title));

		mHasAuth = getIntent().getBooleanExtra(INTENT_IN_BOOLEAN_AUTH, false);

		final Bundle bundle = new Bundle();
		bundle.putBoolean("has_auth", mHasAuth);

		// After recreation the fragment is found again by TAG, so a new one is added only when
		// none exists; this avoids stacking duplicate fragments.
		if (savedInstanceState != null) {
			mFragment = (CourseCategoryListFragment) getSupportFragmentManager().findFragmentByTag(TAG);
		}
		if (mFragment == null) {
			mFragment = new CourseCategoryListFragment();
			mFragment.setArguments(bundle);
			getSupportFragmentManager().beginTransaction().add(R.id.course_category_list_fl, mFragment, TAG).commitAllowingStateLoss();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onBackPressed() {
		// The fragment handles back only if it implements IProcessBackBtn and returns true;
		// otherwise the activity's normal back behaviour runs.
		if (!(mFragment instanceof IProcessBackBtn) || !((IProcessBackBtn) mFragment).onBackPressed()) {
			super.onBackPressed();
		}
	}

	/**
	 * Delivered on the main thread, so the fragment can refresh its views directly; the null check
	 * covers an event that arrives before a fragment is set.
	 */
	public void onEventMainThread(RefreshCategoryCourseListEvent event) {
		if (mFragment != null) {
			mFragment.onRefresh();
		}
	}
}
