/*
 * Hosts a four-tab pager of enrollment records plus a search action in the title bar. Each tab is
 * an EnrollRecordListFragment whose "status_key" argument equals its tab position, and whose title
 * is looked up from that same position. init adds the pager fragment only when the container is
 * empty.
 */
package com.dralania.org.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.View;

import com.dralania.org.R;
import com.dralania.org.api.Constants;
import com.dralania.org.fragment.AbsViewPagerFragment;
import com.dralania.org.fragment.EnrollRecordListFragment;

public class EnrollRecordActivity extends BaseActivity {

	public static void launch(Context context) {
		Intent intent = new Intent(context, EnrollRecordActivity.class);
		context.startActivity(intent);
	}
	@Override
	protected int getLayoutResource() {
		return R.layout.activity_enroll_record;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		init();
	}

	private void init() {
		initTitle();
		// After recreation the FragmentManager restores the old fragment into the container, and
		// this check keeps a second one from being added on top.
		if (getSupportFragmentManager().findFragmentById(R.id.fragment_container) == null) {
			EnrollRecordFragment fragment = new EnrollRecordFragment();
			getSupportFragmentManager().beginTransaction().add(R.id.fragment_container, fragment).commit();
		}
	}

	private void initTitle() {
		setBack();
		setTitle(getString(R.string.enroll_record));
		setRight(R.drawable.ic_search, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				SearchActivity.launch(EnrollRecordActivity.this, -2);
			}
		});
	}
	/**
	 * Static and public so the framework can re-create it by class after a restore.
	 */
	public static class EnrollRecordFragment extends AbsViewPagerFragment {
		private static final int TAB_COUNT = 4;
		/**
		 * Filled lazily by getFragment, so each position builds its list fragment at most once per
		 * instance.
		 */
		private Fragment mFragments[] = new Fragment[TAB_COUNT];

		@Override
		public void onActivityCreated(Bundle savedInstanceState) {
			super.onActivityCreated(savedInstanceState);
			// With the limit equal to TAB_COUNT, all four pages stay alive once created and are
			// not destroyed when swiping.
			mViewPager.setOffscreenPageLimit(TAB_COUNT);
		}

		@Override
		protected FragmentManager getAdapterFragmentManager() {
			// The child manager is used because the pages are nested inside this fragment.
			return getChildFragmentManager();
		}

		@Override
		protected int getCount() {
			return TAB_COUNT;
		}

		@Override
		protected Fragment getFragment(int position) {
			Bundle bundle;
			switch (position) {
				case 0:
					if (mFragments[position] == null) {
						mFragments[position] = new EnrollRecordListFragment();
						bundle = new Bundle();
						bundle.putInt("status_key", 0);
						mFragments[position].setArguments(bundle);
					}
					break;
				case 1:
					if (mFragments[position] == null) {
						mFragments[position] = new EnrollRecordListFragment();
						bundle = new Bundle();
						bundle.putInt("status_key", 1);
						mFragments[position].setArguments(bundle);
					}
					break;
				case 2:
					if (mFragments[position] == null) {
						mFragments[position] = new EnrollRecordListFragment();
						bundle = new Bundle();
						bundle.putInt("status_key", 2);
						mFragments[position].setArguments(bundle);
					}
					break;
				case 3:
					if (mFragments[position] == null) {
						mFragments[position] = new EnrollRecordListFragment();
						bundle = new Bundle();
						bundle.putInt("status_key", 3);
						mFragments[position].setArguments(bundle);
					}
					break;
				default:
					break;
			}
			return mFragments[position];
		}

		@Override
		protected CharSequence getFragmentTitle(int position) {
			return Constants.EnrollRecordStatus.getStatus(position);
		}
	}
}
