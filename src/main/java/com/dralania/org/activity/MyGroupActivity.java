/*
 * Lists the user's groups with a search overlay on top. onCreate places a ContactListFragment of
 * type 4 in one container and a TopSearchFragment of the same type in another, and wires both to a
 * shared ITopSearch that shows or hides the search fragment. The search fragment uses the contact
 * list as its data source. The back key closes the search first when it is visible.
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
 * 我的群组
 */
public class MyGroupActivity extends BaseActivity {

    private static final String TAG = MyGroupActivity.class.getSimpleName();

    @Override
    public String getTAG() {
        return TAG;
    }

    private TopSearchFragment mSearchFragment;
    private ITopSearch mTopSearch;

    public static void launch(Context context){
        Intent intent = new Intent(context, MyGroupActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected int getLayoutResource() {
        return R.layout.activity_my_group;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setTitle(R.string.title_my_group);
        setBack();

        mSearchFragment = new TopSearchFragment();
        // The same callback object is given to both fragments, so either one can open or close the
        // search overlay.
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

        ContactListFragment contactListFragment = new ContactListFragment();
        Bundle args = new Bundle();
        // Both fragments get type 4, so the list and the search work on the same kind of contacts.
        args.putInt("type", 4);
        args.putString("empty_msg", getString(R.string.my_group_empty));
        contactListFragment.setArguments(args);
        contactListFragment.setSearchInterface(mTopSearch);
        getSupportFragmentManager().beginTransaction().replace(R.id.my_teacher_contact_list, contactListFragment).commitAllowingStateLoss();

        Bundle searchArg = new Bundle();
        searchArg.putInt("type", 4);
        mSearchFragment.setArguments(searchArg);
        // Search results come from the contact list fragment created above.
        mSearchFragment.setSourceInterface(contactListFragment);
        mSearchFragment.setSearchInterface(mTopSearch);
        getSupportFragmentManager().beginTransaction().replace(R.id.my_group_fl_search, mSearchFragment).commitAllowingStateLoss();
        // Transactions run in commit order, so this hide runs after the replace and the search
        // overlay starts hidden.
        mTopSearch.hideSearchView();
    }

    @Override
    public void onBackPressed() {
        // Back first closes the open search; only a second press, with search hidden, leaves the
        // activity.
        if (mSearchFragment != null && mSearchFragment.isVisible()){
            mTopSearch.hideSearchView();
        }else {
            super.onBackPressed();
        }
    }
}
