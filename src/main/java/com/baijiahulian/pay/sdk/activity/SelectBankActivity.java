/*
 * Lists supported banks in two tabs, credit and debit, and can optionally let the user pick one.
 * The isSelect flag from createIntent chooses the title and is handed to the nested pager
 * fragment. That fragment loads the full bank list once and gives each tab its cards; only in
 * select mode does each tab receive this activity as its listener. A pick comes back through
 * returnResult, which puts the chosen bank in the result with RESULT_OK and finishes. launch opens
 * the list for browsing only, with no result expected.
 */
package com.baijiahulian.pay.sdk.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.util.Log;

import com.baijiahulian.pay.sdk.R;
import com.baijiahulian.pay.sdk.api.BankApi;
import com.baijiahulian.pay.sdk.api.model.ItemBankInfo;
import com.baijiahulian.pay.sdk.api.model.SupportBankListModel;
import com.baijiahulian.pay.sdk.api.utils.AbsHttpResponse;
import com.baijiahulian.pay.sdk.api.utils.ApiErrorUtils;
import com.baijiahulian.pay.sdk.api.utils.HttpResponseError;
import com.baijiahulian.pay.sdk.fragment.AbsViewPagerFragment;
import com.baijiahulian.pay.sdk.fragment.BankListFragment;
import com.baijiahulian.pay.sdk.listener.IReturnResultListener;

/**
 * 该页面用以展示支持的银行列表
 */
public class SelectBankActivity extends BaseActivity implements IReturnResultListener {

    private static final String INTENT_IN_BOOL_IS_SELECT = "is_select";
    /**
     * Result extra holding the chosen ItemBankInfo as a Serializable.
     */
    public static final String INTENT_OUT_SERIAL_BANK_INFO = "out_bank_info";

    private static final String TAG = SelectBankActivity.class.getSimpleName();

    public static void launch(Context context) {
        Intent i = createIntent(context, false);
        context.startActivity(i);
    }

    /**
     * With isSelect true, start this for a result, since the chosen bank comes back only through
     * setResult.
     */
    public static Intent createIntent(Context context, boolean isSelect) {
        Intent i = new Intent(context, SelectBankActivity.class);
        i.putExtra(INTENT_IN_BOOL_IS_SELECT, isSelect);
        return i;
    }

    @Override
    public String getTAG() {
        return TAG;
    }

    @Override
    protected int getLayoutResource() {
        return R.layout.activity_pay_sdk_select_bank;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setBack();
        boolean isSelectBank = getIntent().getBooleanExtra(INTENT_IN_BOOL_IS_SELECT, false);
        if(isSelectBank) {
            setTitle(getString(R.string.pay_sdk_select_bank_title));
        }else {
            setTitle(getString(R.string.pay_sdk_select_bank_title2));
        }

        // The select flag goes into the fragment arguments because the fragment reads it in
        // onActivityCreated.
        Fragment bankList = new BankListViewPagerFragment();
        Bundle args = new Bundle();
        args.putBoolean(BankListViewPagerFragment.INTENT_IN_BOOL_IS_SELECT, isSelectBank);
        bankList.setArguments(args);
        // The fragment is added only on a fresh start; after recreation the fragment manager
        // restores its own instance with the saved arguments, and the one built above is
        // discarded.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.pay_sdk_select_bank_fragment, bankList)
                    .commitAllowingStateLoss();
        }
    }

    @Override
    public void returnResult(Object... objs) {
        // Calls without arguments are ignored; otherwise the first argument must be an
        // ItemBankInfo, or the cast throws.
        if (objs == null || objs.length == 0) return;
        ItemBankInfo info = (ItemBankInfo) objs[0];
        Intent result = new Intent();
        result.putExtra(INTENT_OUT_SERIAL_BANK_INFO, info);
        setResult(RESULT_OK, result);
        finish();
    }

    public static class BankListViewPagerFragment extends AbsViewPagerFragment {

        /**
         * Same key string as the activity's extra, but used for the fragment's arguments bundle.
         */
        public static final String INTENT_IN_BOOL_IS_SELECT = "is_select";
        private static final int TAB_COUNT = 2;
        private static final int TAB_CREDIT_LIST = 0;
        private static final int TAB_DEBIT_LIST = TAB_CREDIT_LIST + 1;
        /**
         * Indexed by the TAB_* positions; entries are created lazily in getFragment and receive
         * data from the bank list callback.
         */
        private BankListFragment[] tabs;

        private boolean mIsSelect = false;

        public BankListViewPagerFragment() {
            tabs = new BankListFragment[TAB_COUNT];
        }

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
        }

        @Override
        public void onActivityCreated(Bundle savedInstanceState) {
            super.onActivityCreated(savedInstanceState);

            mIsSelect = getArguments().getBoolean(INTENT_IN_BOOL_IS_SELECT, false);
            // A limit equal to the tab count keeps both tab fragments alive while switching, so
            // data pushed to them is not lost.
            mViewPager.setOffscreenPageLimit(TAB_COUNT);
            mViewPager.setCurrentItem(TAB_CREDIT_LIST);

            // The whole list is fetched once here and split between the two tabs.
            BankApi.getAllBankList(getActivity(), -1, new AbsHttpResponse<SupportBankListModel>() {
                @Override
                public void onSuccess(@NonNull SupportBankListModel model, int userCode) {
                    // Every credit bank is tagged "C" and every deposit bank "D", so a returned
                    // item carries the card type of the tab it came from.
                    if(model.data.credit != null) {
                        for(ItemBankInfo info : model.data.credit) {
                            info.card_type = "C";
                        }
                    }

                    if(model.data.deposit != null){
                        for(ItemBankInfo info : model.data.deposit) {
                            info.card_type = "D";
                        }
                    }

                    // Only in select mode is the host activity cast to the listener; in browse
                    // mode the tabs receive null instead.
                    if(mIsSelect) {
                        tabs[TAB_CREDIT_LIST].notifyData(model.data.credit, (IReturnResultListener) getActivity());
                        tabs[TAB_DEBIT_LIST].notifyData(model.data.deposit, (IReturnResultListener) getActivity());
                    }else{
                        tabs[TAB_CREDIT_LIST].notifyData(model.data.credit, null);
                        tabs[TAB_DEBIT_LIST].notifyData(model.data.deposit, null);
                    }
                }

                @Override
                public void onFailed(@NonNull HttpResponseError error, int userCode) {
                    ApiErrorUtils.showSimpleApiErrorMsg(getActivity(), error);
                    // On failure the error is shown and the host activity is closed.
                    getActivity().finish();
                }
            });
        }

        @Override
        protected FragmentManager getAdapterFragmentManager() {
            // The tab fragments are nested inside this fragment, so they belong to its child
            // fragment manager.
            return getChildFragmentManager();
        }

        @Override
        protected int getCount() {
            return TAB_COUNT;
        }

        @Override
        protected BankListFragment getFragment(int position) {
            // Every position builds the same kind of BankListFragment with empty arguments; the
            // cached instance is returned on later calls, so notifyData and the pager reach the
            // same object.
            if (tabs[position] == null) {
                Bundle args = new Bundle();
                switch (position) {
                    case TAB_CREDIT_LIST:
                    case TAB_DEBIT_LIST:
                    default: {
                        BankListFragment f = new BankListFragment();
                        f.setArguments(args);
                        tabs[position] = f;
                        break;
                    }
                }
            }
            return tabs[position];
        }

        @Override
        protected CharSequence getFragmentTitle(int position) {
            Log.v(TAG, "get title for " + position);
            // Positions other than the two tabs get an empty title.
            String title = "";
            switch (position) {
                case TAB_CREDIT_LIST:
                    title = getString(R.string.pay_sdk_select_bank_credit_list);
                    break;
                case TAB_DEBIT_LIST:
                    title = getString(R.string.pay_sdk_select_bank_debit_list);
                    break;
                default:
                    break;
            }
            return title;
        }
    }
}
