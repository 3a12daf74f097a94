/*
 * Shows the user's teacher contacts (type 0) in a ContactListFragment, with a TopSearchFragment
 * placed above it. Both fragments share one ITopSearch object that shows or hides the search
 * fragment through fragment transactions. The search fragment gets the contact list as its data
 * source and starts hidden. Back closes the search before leaving the screen.
 */
package com.dralania.org.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.dralania.org.R;
import com.dralania.org.fragment.ContactListFragment;
import com.dralania.org.fragment.TopSearchFragment;
import com.dralania.org.listener.ITopSearch;

/**
 * 我的讲师页面
 */
public class MyTeacherActivity extends BaseActivity {
    private static final String TAG = MyTeacherActivity.class.getSimpleName();
    private TopSearchFragment mSearchFragment;
    private ITopSearch mTopSearch;


    /**
     * 启动本页面
     */
    public static void launch(Context context) {
        Intent i = new Intent(context, MyTeacherActivity.class);
        context.startActivity(i);
    }

    @Override
    public String getTAG() {
        return TAG;
    }

    @Override
    protected int getLayoutResource() {
        return R.layout.activity_my_teacher;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.title_my_teacher);
        setBack();

        mSearchFragment = new TopSearchFragment();

        // Both fragments are given this object, so either one can open or close the search view.
        mTopSearch = new ITopSearch() {
            @Override
            public void showSearchView() {
                getSupportFragmentManager().beginTransaction().show(mSearchFragment).commitAllowingStateLoss();
            }

            @Override
            public void hideSearchView() {
                getSupportFragmentManager().beginTransaction().hide(mSearchFragment).commitAllowingStateLoss();
            }
        };

        final ContactListFragment f = new ContactListFragment();
        Bundle args = new Bundle();
        args.putInt("type", 0);
        args.putString("empty_msg", getString(R.string.my_teacher_empty));
        f.setArguments(args);
        f.setSearchInterface(mTopSearch);
        getSupportFragmentManager().beginTransaction().replace(R.id.my_teacher_contact_list, f).commitAllowingStateLoss();

        Bundle searchArg = new Bundle();
        searchArg.putInt("type", 0);
        mSearchFragment.setArguments(searchArg);
        // The contact list fragment is the data source that the search fragment works on.
        mSearchFragment.setSourceInterface(f);
        mSearchFragment.setSearchInterface(mTopSearch);
        getSupportFragmentManager().beginTransaction().replace(R.id.my_teacher_fl_search, mSearchFragment).commitAllowingStateLoss();
        // Called after the replace transaction is queued, so the search fragment starts hidden.
        mTopSearch.hideSearchView();
    }

    @Override
    public void onBackPressed() {
        // While search is open, back only hides it; otherwise it finishes the activity as usual.
        if (mSearchFragment != null && mSearchFragment.isVisible()) {
            mTopSearch.hideSearchView();
        } else {
            super.onBackPressed();
        }
    }
}
