/*
 * Lets the user pick groups from a contact list and returns their ids and names to the caller.
 * onCreate hosts two fragments: a ContactListFragment set up for selection, which hands over the
 * chosen Group objects through IGetDataListener, and a TopSearchFragment that uses that list as
 * its search source. Both fragments share one ITopSearch that shows or hides the search fragment.
 * The list reports through setResult(Object...) whether anything is selected, which enables or
 * disables the confirm button; pressing it packs the selection into a result intent and finishes.
 */
package com.dralania.org.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.baijiahulian.hermes.dao.Group;
import com.dralania.org.R;
import com.dralania.org.fragment.ContactListFragment;
import com.dralania.org.fragment.TopSearchFragment;
import com.dralania.org.listener.IGetDataListener;
import com.dralania.org.listener.IReturnResultListener;
import com.dralania.org.listener.ITopSearch;

public class SelectGroupActivity extends BaseActivity implements IReturnResultListener
{
    private static final String TAG = SelectGroupActivity.class.getSimpleName();

    /**
     * 传出的数据,所有群的ID
     */
    public static final String INTENT_OUT_LONG_ARRAY = "im_names";

    /**
     * 传出的数据,所有群的名称
     */
    public static final String INTENT_OUT_STR_NAMES_ARRAY = "user_names";

    private TopSearchFragment mSearchFragment;
    private ITopSearch mTopSearch;
    /**
     * The contact list fragment, read only when the confirm button is pressed; whatever its
     * getData returns is cast to Group[].
     */
    private IGetDataListener mGetDataListener;

    public static Intent createIntent(Context context)
    {
        return new Intent(context, SelectGroupActivity.class);
    }

    @Override
    public String getTAG()
    {
        return TAG;
    }

    @Override
    protected int getLayoutResource()
    {
        return R.layout.activity_select_student;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setBack();
        setTitle(getString(R.string.select_group_title));
        setRight(getString(R.string.ok), new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Ids and names go into two arrays at matching indexes, so res[i] and names[i]
                // describe the same group. A null name is stored as "", so the names array holds
                // no nulls. Example: groups (7, null) and (9, "Math") give res {7, 9} and names
                // {"", "Math"}.
                Group[] data = (Group[]) mGetDataListener.getData();
                // With nothing selected no result is set and the button is disabled, so the
                // activity stays open.
                if (data != null && data.length > 0)
                {
                    long[] res = new long[data.length];
                    String[] names = new String[data.length];
                    for (int i = 0; i < data.length; ++i)
                    {
                        res[i] = data[i].getGroup_id();
                        String name = data[i].getGroup_name();
                        if(name == null){
                            name = "";
                        }
                        names[i] = name;
                    }
                    Intent result = new Intent();
                    result.putExtra(INTENT_OUT_LONG_ARRAY, res);
                    result.putExtra(INTENT_OUT_STR_NAMES_ARRAY, names);
                    // This call resolves to Activity.setResult(int, Intent), not the
                    // IReturnResultListener varargs overload below.
                    setResult(Activity.RESULT_OK, result);
                    finish();
                    setRightState(true);
                } else
                {
                    setRightState(false);
                }
            }
        });
        // The button starts disabled until the list reports a selection through
        // setResult(Object...).
        setRightState(false);

        mSearchFragment = (TopSearchFragment) getSupportFragmentManager().findFragmentById(
                R.id.select_student_fl_search);
        // Recorded so that arguments and the add transaction are applied only to a fragment
        // created here; a restored fragment keeps the arguments and container it already has.
        boolean newSearch = mSearchFragment == null;
        if (newSearch)
        {
            mSearchFragment = new TopSearchFragment();
        }
        // Given to both fragments; commitAllowingStateLoss lets the show or hide go through even
        // after the activity state has been saved.
        mTopSearch = new ITopSearch()
        {
            @Override
            public void showSearchView()
            {
                getSupportFragmentManager().beginTransaction().show(
                        mSearchFragment).commitAllowingStateLoss();
            }

            @Override
            public void hideSearchView()
            {
                getSupportFragmentManager().beginTransaction().hide(
                        mSearchFragment).commitAllowingStateLoss();
            }
        };
        ContactListFragment contactListFragment = (ContactListFragment) getSupportFragmentManager()
                .findFragmentById(R.id.select_student_contact_list);
        boolean newList = contactListFragment == null;
        if (newList)
        {
            contactListFragment = new ContactListFragment();
            Bundle args = new Bundle();
            args.putInt("type", 4);
            args.putString("empty_msg", getString(R.string.my_group_empty));
            args.putBoolean("select_person", true);
            args.putInt("max_num", 1);
            contactListFragment.setArguments(args);
        }
        mGetDataListener = contactListFragment;
        contactListFragment.setSearchInterface(mTopSearch);
        // Fragments restored after recreation are reused; only missing ones are added.
        if (newList)
        {
            getSupportFragmentManager().beginTransaction().add(
                    R.id.select_student_contact_list, contactListFragment).commitAllowingStateLoss();
        }
        if (newSearch)
        {
            Bundle searchArg = new Bundle();
            searchArg.putInt("type", 4);
            mSearchFragment.setArguments(searchArg);
        }
        // These links are made on every onCreate, for reused and new fragments alike.
        mSearchFragment.setSourceInterface(contactListFragment);

        mSearchFragment.setSearchInterface(mTopSearch);
        if (newSearch)
        {
            getSupportFragmentManager().beginTransaction().add(
                    R.id.select_student_fl_search, mSearchFragment).commitAllowingStateLoss();
        }
        mTopSearch.hideSearchView();
    }

    @Override
    public void onBackPressed()
    {
        // Back first closes a visible search view and leaves the activity only when that view is
        // hidden.
        if (mSearchFragment != null && mSearchFragment.isVisible())
        {
            mTopSearch.hideSearchView();
        } else
        {
            super.onBackPressed();
        }
    }

    @Override
    public void setResult(Object... objs)
    {
        // Only a Boolean first argument is handled: true enables the confirm button and false
        // disables it. Other values are ignored, and objs must hold at least one element.
        if (objs[0] instanceof Boolean)
        {
            boolean hasData = (Boolean) objs[0];
            if (hasData)
            {
                setRightState(true);
            } else
            {
                setRightState(false);
            }
        }
    }
}
