/*
 * Hosts a country picker made of two fragments: a list fragment that loads countries and a top
 * search fragment. One ITopSearch callback, shared by both, shows or hides the search fragment.
 * The list fragment acts as the search fragment's data source, and the search fragment starts
 * hidden until the list's search row is tapped.
 */
package com.dralania.org.activity.register;

import android.os.Bundle;

import com.dralania.org.R;
import com.dralania.org.activity.BaseActivity;
import com.dralania.org.listener.ITopSearch;

public class CountryListActivity extends BaseActivity
{
    /**
     * Each callback commits a show or hide transaction on mTopFragment.
     */
    private ITopSearch mTopSearch;
    private TopFragment mTopFragment;
    @Override
    protected int getLayoutResource()
    {
        return R.layout.activity_country_list;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Reused or created before the ITopSearch callbacks so they always have a fragment to show or hide.
        TopFragment restoredTop = (TopFragment) getSupportFragmentManager().findFragmentById(R.id.main_contact_fl_search);
        mTopFragment = restoredTop != null ? restoredTop : new TopFragment();
        setBack();
        setTitle("选择国家");
        mTopSearch = new ITopSearch()
        {
            @Override
            public void showSearchView()
            {
                getSupportFragmentManager().beginTransaction().show(mTopFragment).commitAllowingStateLoss();
            }

            @Override
            public void hideSearchView()
            {
                getSupportFragmentManager().beginTransaction().hide(mTopFragment).commitAllowingStateLoss();
            }
        };
        // Looking fragments up by container id after recreation avoids adding a second copy; only
        // new instances are added.
        CountryListFragment restoredList = (CountryListFragment) getSupportFragmentManager()
                .findFragmentById(R.id.main_contact_fl_student_contact);
        CountryListFragment countryFragment = restoredList != null ? restoredList : new CountryListFragment();
        countryFragment.setSearchInterface(mTopSearch);
        if (restoredList == null)
        {
            getSupportFragmentManager().beginTransaction().add(R.id.main_contact_fl_student_contact,
                                                               countryFragment).commitAllowingStateLoss();
        }
        // Set on restored and new fragments alike, so each gets its source and search callback.
        mTopFragment.setSourceInterface(countryFragment);
        mTopFragment.setSearchInterface(mTopSearch);
        if (restoredTop == null)
        {
            getSupportFragmentManager().beginTransaction().add(R.id.main_contact_fl_search, mTopFragment)
                    .commitAllowingStateLoss();
        }
        // Queued after the add transactions, so the search fragment is added first and then
        // hidden.
        mTopSearch.hideSearchView();
    }
}
