/*
 * Lets the user pick up to a given number of students, confirms sending an amount to them in a
 * dialog, then returns the chosen ids and a type to the caller. onCreate always builds a fresh
 * ContactListFragment, set for selection with the passed maximum, and a TopSearchFragment that
 * searches it; one ITopSearch shows or hides the search fragment. The confirm button reads the
 * selected User objects from the list. The list can also call setResult(Object...) with a long[]
 * of ids plus names, which leads to the same dialog with TYPE_GROUP. Only confirming in the dialog
 * sets RESULT_OK and finishes.
 */
package com.dralania.org.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.baijiahulian.hermes.dao.User;
import com.dralania.org.R;
import com.dralania.org.fragment.ContactListFragment;
import com.dralania.org.fragment.TopSearchFragment;
import com.dralania.org.listener.IGetDataListener;
import com.dralania.org.listener.IReturnResultListener;
import com.dralania.org.listener.ITopSearch;

/** 选择我的学生界面
 */
public class SelectStudentActivity extends BaseActivity implements IReturnResultListener
{
    private static final String TAG = SelectStudentActivity.class.getSimpleName();

    /**
     * 传入的最大值
     */
    private static final String INTENT_IN_INT_MAX = "max_num";
    /**
     * 传入的发送的金额
     */
    private static final String INTENT_IN_DOUBLE_MONEY = "money";

    /**
     * 传出的数据,所有的人的IM账号
     */
    public static final String INTENT_OUT_LONG_ARRAY = "im_names";
    /**
     * 传出的数据,选择的类型 学生 or 群组
     */
    public static final String INTENT_OUT_INT_TYPE = "type";

    /**
     * 选择的类型,个人或群
     */
    public static final int TYPE_STUDENT = 1;
    public static final int TYPE_GROUP = 2;

    /**
     * 传入的最大值
     */
    private int mMax;
    /**
     * 传入的发送的金额
     */
    private double mMoney;

    private TopSearchFragment mSearchFragment;
    private ITopSearch mTopSearch;
    private IGetDataListener mGetDataListener;

    public static Intent createIntent(Context context, int max, double money)
    {
        Intent intent = new Intent(context, SelectStudentActivity.class);
        intent.putExtra(INTENT_IN_INT_MAX, max);
        intent.putExtra(INTENT_IN_DOUBLE_MONEY, money);
        return intent;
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

        // Without these extras the maximum is 1 and the amount 0. mMax feeds both the title format
        // and the list's max_num.
        mMax = getIntent().getIntExtra(INTENT_IN_INT_MAX, 1);
        mMoney = getIntent().getDoubleExtra(INTENT_IN_DOUBLE_MONEY, 0);
        setTitle(String.format(getString(R.string.select_student_title), mMax));
        setRight(getString(R.string.ok), new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Ids and names are copied into arrays at matching indexes. A null name becomes
                // "", so the dialog can join the names without printing null.
                User[] data = (User[]) mGetDataListener.getData();
                if (data != null && data.length > 0)
                {
                    long[] res = new long[data.length];
                    String[] names = new String[data.length];
                    for (int i = 0; i < data.length; ++i)
                    {
                        res[i] = data[i].getUser_id();
                        String name = data[i].getName();
                        if(name == null){
                            name = "";
                        }
                        names[i] = name;
                    }
                    // Nothing is returned yet; the ids come back only if the user confirms in the
                    // dialog.
                    showSendConfirmDialog(res, names, TYPE_STUDENT);
                    setRightState(true);
                } else
                {
                    setRightState(false);
                }
            }
        });
        setRightState(false);

        // replace puts these new instances into the two containers on every onCreate, taking the
        // place of any fragment restored there.
        mSearchFragment = new TopSearchFragment();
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
        ContactListFragment contactListFragment = new ContactListFragment();
        mGetDataListener = contactListFragment;
        Bundle args = new Bundle();
        args.putInt("type", 2);
        args.putString("empty_msg", getString(R.string.main_contact_empty));
        args.putBoolean("select_person", true);
        args.putInt("max_num", mMax);
        contactListFragment.setArguments(args);
        contactListFragment.setSearchInterface(mTopSearch);
        getSupportFragmentManager().beginTransaction().replace(
                R.id.select_student_contact_list, contactListFragment).commitAllowingStateLoss();
        Bundle searchArg = new Bundle();
        searchArg.putInt("type", 4);
        mSearchFragment.setArguments(searchArg);
        mSearchFragment.setSourceInterface(contactListFragment);

        mSearchFragment.setSearchInterface(mTopSearch);
        getSupportFragmentManager().beginTransaction().replace(
                R.id.select_student_fl_search, mSearchFragment).commitAllowingStateLoss();
        // The search view starts hidden until a fragment calls showSearchView.
        mTopSearch.hideSearchView();
    }

    @Override
    public void onBackPressed()
    {
        // Back closes a visible search view first and leaves the activity only when that view is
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
        // A Boolean first argument enables or disables the confirm button. A long[] first argument
        // must come with a String[] of names as the second and opens the confirm dialog as
        // TYPE_GROUP. Other values are ignored.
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
        } else if (objs[0] instanceof long[])
        {
            showSendConfirmDialog((long[]) objs[0], (String[])objs[1],TYPE_GROUP);
        }
    }

    /**
     * 显示发送确认的 dialog
     * @param type 选择的类型,个人或群
     */
    private void showSendConfirmDialog(final long[] ims, String[] names, final
            int type) {

        View v = LayoutInflater.from(this).inflate(R.layout.dialog_create_coupon_send_confirm, null);

        final Dialog dialog = new AlertDialog.Builder(this).create();
        // show() comes before setContentView because the AlertDialog installs its own content when
        // first shown, and that would replace a view set earlier.
        dialog.show();
        dialog.getWindow().setContentView(v);
        TextView tv = (TextView) v.findViewById(
                R.id.dialog_create_coupon_send_confirm_tv_title);
        // With more than three names, only the first three are listed and the total count goes
        // into the second title format. Each name follows a leading space and gets a trailing "、",
        // which the substring removes. Example: A, B, C, D give " A、B、C" with count 4; A, B give "
        // A、B". An empty array leaves only the space, and the substring turns that into "".
        if(names.length > 3){
            StringBuilder sb = new StringBuilder();
            sb.append(" ");
            for(int i = 0;i < 3;i++){
                sb.append(names[i]).append("、");
            }
            tv.setText(String.format(getString(R.string.dialog_create_coupon_send_confirm_title2),
                    sb.substring(0,sb.length() - 1),names.length));
        }else {
            StringBuilder sb = new StringBuilder();
            sb.append(" ");
            for (String name:names){
                sb.append(name).append("、");
            }
            tv.setText(String.format(getString(R.string.dialog_create_coupon_send_confirm_title),
                    sb.substring(0,sb.length() - 1)));
        }


        tv = (TextView) v.findViewById(R.id.dialog_create_coupon_send_confirm_tv_value);
        // mMoney is a double, so an amount of 20 appears as "20.0" after the rmb_pre string.
        tv.setText(getString(R.string.rmb_pre) + mMoney);
        View btnCancel = v.findViewById(R.id.dialog_create_coupon_send_confirm_tv_cancel);
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        View btnConfirm = v.findViewById(R.id.dialog_create_coupon_send_confirm_tv_send);
        btnConfirm.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Only the ids and the type go back; the names were used only for the dialog
                // title.
                dialog.dismiss();
                returnResult(ims, type);
            }
        });
    }

    /**
     * Puts the ids and the type (TYPE_STUDENT or TYPE_GROUP) into the result and closes; this is
     * Activity.setResult(int, Intent).
     */
    private void returnResult(long[] res, int type)
    {
        Intent result = new Intent();
        result.putExtra(INTENT_OUT_LONG_ARRAY, res);
        result.putExtra(INTENT_OUT_INT_TYPE, type);
        setResult(Activity.RESULT_OK, result);
        finish();
    }
}
