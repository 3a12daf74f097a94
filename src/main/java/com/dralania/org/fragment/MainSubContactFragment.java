/*
 * Shows a contact list and a search panel as child fragments in two containers, linking them
 * through one shared ITopSearch whose show and hide calls change the panel's visibility. On each
 * creation it reuses any child fragment the child fragment manager already holds, so after
 * recreation only the callbacks are attached again and no second copy is added. Only new fragments
 * get arguments and an add transaction. The search panel is given the list as its source and
 * starts hidden, and a back press closes it when it is visible.
 */
package com.dralania.org.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dralania.org.R;
import com.dralania.org.listener.IProcessBackBtn;
import com.dralania.org.listener.ITopSearch;

public class MainSubContactFragment extends BaseFragment implements IProcessBackBtn {

    private static final String TAG = MainSubContactFragment.class.getSimpleName();

    private ITopSearch mTopSearch;

    /**
     * Set in onActivityCreated and read by the search callbacks and onBackPressed, so
     * onBackPressed checks it for null in case it runs earlier.
     */
    private TopSearchFragment mSearchFragment;

    @Override
    public String getTAG() {
        return TAG;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_main_sub_contact, container, false);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // A non-null result means the manager kept the panel across recreation; the flag then
        // skips arguments and the add, leaving only callback wiring.
        mSearchFragment = (TopSearchFragment) getChildFragmentManager().findFragmentById(R.id.main_contact_fl_search);
        boolean searchRestored = mSearchFragment != null;
        if (!searchRestored) {
            mSearchFragment = new TopSearchFragment();
        }
        // Both methods commit allowing state loss, so a show or hide issued after state is saved
        // still applies instead of failing the commit.
        mTopSearch = new ITopSearch() {
            @Override
            public void showSearchView() {
                getChildFragmentManager().beginTransaction().show(mSearchFragment).commitAllowingStateLoss();
            }

            @Override
            public void hideSearchView() {
                getChildFragmentManager().beginTransaction().hide(mSearchFragment).commitAllowingStateLoss();
            }
        };

        ContactListFragment f = (ContactListFragment) getChildFragmentManager().findFragmentById(R.id.main_contact_fl_student_contact);
        boolean listRestored = f != null;
        if (!listRestored) {
            f = new ContactListFragment();
            Bundle args = new Bundle();
            args.putInt("type", 2);
            args.putString("empty_msg", getString(R.string.main_contact_empty));
            f.setArguments(args);
        }
        // Callbacks are not saved with the fragment, so they are attached to a restored list as
        // well as to a new one.
        f.setSearchInterface(mTopSearch);
        if (!listRestored) {
            getChildFragmentManager().beginTransaction().add(R.id.main_contact_fl_student_contact, f).commitAllowingStateLoss();
        }

        if (!searchRestored) {
            Bundle searchArg = new Bundle();
            searchArg.putInt("type", 2);
            mSearchFragment.setArguments(searchArg);
        }
        mSearchFragment.setSourceInterface(f);
        mSearchFragment.setSearchInterface(mTopSearch);
        if (!searchRestored) {
            getChildFragmentManager().beginTransaction().add(R.id.main_contact_fl_search, mSearchFragment).commitAllowingStateLoss();
        }
        // Runs on every creation, so the panel starts hidden even if it was visible before
        // recreation.
        mTopSearch.hideSearchView();
    }

    @Override
    public boolean onBackPressed() {
        if (mSearchFragment != null && mSearchFragment.isVisible()) {
            mTopSearch.hideSearchView();
            // Returning true reports that the press was used to close the panel; false leaves it
            // to the caller.
            return true;
        }
        return false;
    }
}
