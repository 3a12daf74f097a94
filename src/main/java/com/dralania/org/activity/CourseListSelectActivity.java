/*
 * Menu screen for course management with three rows: one-to-many courses, category list and
 * recommended list. Each tap logs one analytics event and then opens the matching screen. The
 * has_auth flag from the launching intent is passed on to the category and recommended screens.
 */
package com.dralania.org.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.dralania.org.R;
import com.umeng.analytics.MobclickAgent;

public class CourseListSelectActivity extends BaseActivity implements View.OnClickListener {
	private static final String TAG = CourseListSelectActivity.class.getSimpleName();

	private static final String INTENT_IN_BOOL_HAS_AUTH = "has_auth";
	private static final String INTENT_IN_STR_COURSE_ADD_URL = "course_add_url";
	private static final String INTENT_IN_STR_COURSE_LIST_URL = "course_list_url";

	private String mAddCourseUrl;
	private String mListCourseUrl;

	private boolean mHasAuth;

	/**
	 * Both URLs are put into the intent even when null, and a missing has_auth is read as false.
	 */
	public static void launch(Context context, boolean hasAuth, String addCourseUrl, String listCourseUrl) {
		Intent intent = new Intent(context, CourseListSelectActivity.class);
		intent.putExtra(INTENT_IN_BOOL_HAS_AUTH, hasAuth);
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
		return R.layout.activity_course_list_select;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setBack();
		setTitle(getString(R.string.main_course));

		mHasAuth = getIntent().getBooleanExtra(INTENT_IN_BOOL_HAS_AUTH, false);
		mAddCourseUrl = getIntent().getStringExtra(INTENT_IN_STR_COURSE_ADD_URL);
		mListCourseUrl = getIntent().getStringExtra(INTENT_IN_STR_COURSE_LIST_URL);

		// The activity listens to these three rows itself; onClick tells them apart by view id.
		findViewById(R.id.course_list_select_rl_one2n_course).setOnClickListener(this);
		findViewById(R.id.course_list_select_rl_category).setOnClickListener(this);
		findViewById(R.id.course_list_select_rl_recommend).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.course_list_select_rl_one2n_course:
				// All three rows log the same event id with a different label, so reports split
				// the taps by that label.
				MobclickAgent.onEvent(CourseListSelectActivity.this, "sy_kechengguanli_click", "班课");
				One2NCourseActivity.launch(CourseListSelectActivity.this);
				break;
			case R.id.course_list_select_rl_category:
				MobclickAgent.onEvent(CourseListSelectActivity.this, "sy_kechengguanli_click", "分类");
				// The category screen receives the same has_auth flag this screen was launched
				// with.
				CourseCategoryListActivity.launch(CourseListSelectActivity.this, mHasAuth);
				break;
			case R.id.course_list_select_rl_recommend:
				MobclickAgent.onEvent(CourseListSelectActivity.this, "sy_kechengguanli_click", "推荐");
				// The recommended list also receives has_auth; the one-to-many screen above is
				// launched without it.
				RecommendCourseListActivity.launch(CourseListSelectActivity.this, mHasAuth);
				break;
		}
	}
}
