/*
 * Decides where a withdrawal starts, based on the WalletModel passed in the intent. With no
 * withdrawal bank card it shows BankListFragment and passes the account balance as the maximum
 * amount. With at least one card it goes straight to DrawCashActivity for the first card and
 * closes itself. A FinishBankSelectEvent also closes it.
 */
package com.dralania.org.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.dralania.org.App;
import com.dralania.org.R;
import com.dralania.org.api.model.WalletModel;
import com.dralania.org.event.FinishBankSelectEvent;
import com.dralania.org.fragment.BankListFragment;

public class BankListActivity extends BaseActivity {

    private static final String TAG = BankListActivity.class.getSimpleName();

    /**
     * The WalletModel travels as a Serializable extra under this key.
     */
    public static final String INTENT_SERIAL_IN_BALANCE_INFO = "balance_info";

    /**
     * Argument key under which BankListFragment receives the balance as a double.
     */
    public static final String DATA_MAX_MONEY = "max_money";

    public static void launch(Context context, WalletModel bindInfo) {
        context.startActivity(createIntent(context, bindInfo));
    }

    public static Intent createIntent(Context context, WalletModel balanceInfo) {
        Intent intent = new Intent(context, BankListActivity.class);
        intent.putExtra(INTENT_SERIAL_IN_BALANCE_INFO, balanceInfo);
        return intent;
    }

    @Override
    public String getTAG() {
        return TAG;
    }

    @Override
    protected int getLayoutResource() {
        return R.layout.activity_bank_list;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setBack();
        setTitle(R.string.bank_list_title);
        // The extra must be present, and its data and account_info must not be null.
        WalletModel balanceInfo = (WalletModel) getIntent().getSerializableExtra(INTENT_SERIAL_IN_BALANCE_INFO);
        Bundle mBundle = new Bundle();

        // The checks run left to right, so a missing bank or list is caught before size() is
        // called.
        if (balanceInfo.data.bank == null || balanceInfo.data.bank.withdraw_list == null || balanceInfo.data.bank.withdraw_list.size() <= 0) {
            // The balance string is parsed, so "120.50" becomes 120.5; it must be numeric.
            mBundle.putDouble(DATA_MAX_MONEY, Double.parseDouble(balanceInfo.data.account_info.balance));
            BankListFragment fragment = new BankListFragment();
            fragment.setArguments(mBundle);
            getSupportFragmentManager().beginTransaction().replace(R.id.bank_list_fl_fragment, fragment).commitAllowingStateLoss();
        } else {
            WalletModel.BankItem b = balanceInfo.data.bank.withdraw_list.get(0);
            // Only the first card is used, and the user's phone from App is passed along.
            DrawCashActivity.launch(this, b.bank_no, App.getInstance().getUserPhone(), Double.parseDouble(balanceInfo.data.account_info.balance));
            // Finishes so that going back from DrawCashActivity skips this screen.
            finish();
        }


    }

    /**
     * Closes this screen when FinishBankSelectEvent is posted.
     */
    public void onEventMainThread(FinishBankSelectEvent e) {
        finish();
    }

}
