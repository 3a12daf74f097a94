/*
 * Shows an organization's wallet screen: balance and income figures, any unpaid penalty, and a
 * withdrawal entry that is enabled only when the rules allow it. On create it checks the money
 * permission, binds views, and renders the last cached WalletModel from DiskCache so the screen
 * has content at once. Each onStart then fetches fresh data through the BJPay SDK and re-renders
 * it through setData. The shared mBalanceInfo is read by the click handlers and changed by the
 * event handlers; the bind and unbind handlers also write it back to the per-user cache.
 */
package com.dralania.org.activity.wallet;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baijiahulian.common.cache.disk.DiskCache;
import com.baijiahulian.common.utils.JsonUtils;
import com.baijiahulian.pay.sdk.BJPay;
import com.baijiahulian.pay.sdk.api.utils.AbsHttpResponse;
import com.baijiahulian.pay.sdk.api.utils.HttpResponseError;
import com.dralania.org.App;
import com.dralania.org.R;
import com.dralania.org.activity.BankListActivity;
import com.dralania.org.activity.BaseActivity;
import com.dralania.org.activity.WebViewWithJockeyActivity;
import com.dralania.org.api.model.SubLoginModel;
import com.dralania.org.api.model.WalletModel;
import com.dralania.org.dialog.CommonDialog;
import com.dralania.org.event.BindBankCardEvent;
import com.dralania.org.event.UnbindBankCardEvent;
import com.dralania.org.event.UpdateMoneyEvent;
import com.dralania.org.utils.ToastUtils;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class WalletActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Used as the fragment tag when showing the withdrawal dialogs.
     */
    private static final String TAG = WalletActivity.class.getSimpleName();

    /**
     * Request code for the SDK's set-password screen, matched again in onActivityResult.
     */
    private final static int CODE_SET_PWD = 2000;

    /**
     * A balance at or below this blocks withdrawal, so with zero any positive balance passes the
     * check.
     */
    private static final float MIN_BALANCE_LIMIT = 0;

    private TextView txtMoney;
    private TextView txtDetail;
    private LinearLayout penaltyContainer;
    private TextView txtPenalty;
    private TextView txtContent;
    private TextView txtWant;
    private TextView txtTotal;
    private TextView txtWeek;
    private TextView txtMonth;
    private LinearLayout drawcashContainer;
    private RelativeLayout passwordContainer;

    private ImageView imgDrawcash;
    private TextView txtDrawcash;

    /**
     * Latest wallet data, null until the cache or the network supplies it. The click handlers and
     * event handlers read and change this one object.
     */
    private WalletModel mBalanceInfo;
    /**
     * Built from the user key plus a fixed suffix, so each signed-in user has a separate cached
     * wallet.
     */
    private String mCacheKey;

    @Override
    protected int getLayoutResource() {
        return R.layout.activity_wallet;
    }


    public static void launch(Context context) {
        Intent i = new Intent(context, WalletActivity.class);
        context.startActivity(i);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without the money permission the activity finishes instead of staying on screen.
        if (!App.getInstance().hasAuth(SubLoginModel.UserAuth.AUTH_MY_MONEY)) {
            finish();
        }
        setTitle(R.string.main_money);
        setBack();
        setRight(R.drawable.ic_help, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                WebViewWithJockeyActivity.launch(WalletActivity.this, "http://m.wallet-help.example/org/cashHelp", "", "");
            }
        });
        initView();
        registLisenter();

        // 缓存 余额信息
        mCacheKey = App.getInstance().getUserKey() + "wallet_info";
        // The cached JSON is shown before the network reply arrives, so the figures are not blank
        // while loading.
        String cache = DiskCache.getString(mCacheKey);
        if (!TextUtils.isEmpty(cache)) {
            try {
                WalletModel model = JsonUtils.parseString(cache, WalletModel.class);
                setData(model);
            } catch (Exception e) {
                // Any exception while parsing or rendering the cache deletes that entry. This
                // includes a non-numeric amount in setData, so later launches do not hit the same
                // error.
                DiskCache.delete(mCacheKey);
            }
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Runs on every onStart, so returning from the bank list or other screens reloads the
        // figures.
        getData();
    }

    private void initView() {
        txtMoney = (TextView) findViewById(R.id.activity_wallet_money);
        txtDetail = (TextView) findViewById(R.id.activity_wallet_money_detail);
        txtPenalty = (TextView) findViewById(R.id.activity_wallet_penalty_money);
        txtContent = (TextView) findViewById(R.id.activity_wallet_penalty_content);

        txtWant = (TextView) findViewById(R.id.activity_wallet_txt_want);
        txtTotal = (TextView) findViewById(R.id.activity_wallet_txt_total);
        txtWeek = (TextView) findViewById(R.id.activity_wallet_txt_week);
        txtMonth = (TextView) findViewById(R.id.activity_wallet_txt_month);
        penaltyContainer = (LinearLayout) findViewById(R.id.activity_wallet_penalty_container);
        drawcashContainer = (LinearLayout) findViewById(R.id.activity_wallet_drawcash_container);
        passwordContainer = (RelativeLayout) findViewById(R.id.activity_wallet_password_container);

        imgDrawcash = (ImageView) findViewById(R.id.activity_wallet_drawcash_img);
        txtDrawcash = (TextView) findViewById(R.id.activity_wallet_drawcash_txt);
    }

    private void registLisenter() {
        txtDetail.setOnClickListener(this);
        drawcashContainer.setOnClickListener(this);
        passwordContainer.setOnClickListener(this);
    }

    private void getData() {
        // Registers the org user id and token with the payment SDK before the request, as the
        // password flow in onClick also does.
        BJPay.registerUserId(App.getInstance().getUserOrgId(), 6,
                App.getInstance().getUserToken());
        HashMap<String, String> map = new HashMap<String, String>();
        // Sends no parameters. The SDK parses the reply into WalletModel, and success re-renders
        // the screen with it.
        BJPay.commonAPI(this, "wallet/orgAccountInfo", map, WalletModel.class,
                new AbsHttpResponse<WalletModel>() {
                    @Override
                    public void onSuccess(@NonNull WalletModel model, int statusCode) {
                        setData(model);
                    }

                    @Override
                    public void onFailed(@NonNull HttpResponseError httpResponseError, int statusCode) {
                        // On failure only a toast is shown, and any figures already on screen
                        // stay.
                        ToastUtils.showMessage(WalletActivity.this, httpResponseError.getReason());
                    }
                });
    }

    /**
     * Each amount arrives as a string and is parsed with Double.parseDouble into the
     * my_money_money format. For example, a balance of "12.5" is formatted through that template,
     * while a null or non-numeric value throws.
     */
    private void setData(WalletModel model) {
        mBalanceInfo = model;
        txtMoney.setText(String.format(getString(R.string.my_money_money), Double.parseDouble(mBalanceInfo.data.account_info.balance)));
        txtWant.setText(String.format(getString(R.string.my_money_money), Double.parseDouble(mBalanceInfo.data.account_info.expected_earning)));
        txtTotal.setText(String.format(getString(R.string.my_money_money), Double.parseDouble(mBalanceInfo.data.account_info.income)));
        txtWeek.setText(String.format(getString(R.string.my_money_money), Double.parseDouble(mBalanceInfo.data.account_info.week_income)));
        txtMonth.setText(String.format(getString(R.string.my_money_money), Double.parseDouble(mBalanceInfo.data.account_info.month_income)));

        // With no owe object or an owed amount of zero or less, withdrawal is enabled, the penalty
        // row is hidden, and the normal icon and colour are used.
        if (mBalanceInfo.data.owe == null || mBalanceInfo.data.owe.owemoney <= 0) {
            drawcashContainer.setEnabled(true);
            penaltyContainer.setVisibility(View.GONE);
            imgDrawcash.setImageResource(R.drawable.ic_card);
            txtDrawcash.setTextColor(getResources().getColor(R.color.gray_500_n));
        } else if (mBalanceInfo.data.owe.owemoney > 0) {
            // With an owed amount, the penalty row is shown and the withdrawal row is disabled and
            // greyed, so onClick does not run for it.
            penaltyContainer.setVisibility(View.VISIBLE);
            drawcashContainer.setEnabled(false);
            imgDrawcash.setImageResource(R.drawable.ic_card_40);
            txtDrawcash.setTextColor(getResources().getColor(R.color.gray_300_n));

            // The penalty line is a fixed label followed by the raw owemoney value, and the text
            // below it comes from the server message.
            txtPenalty.setText("应缴罚款：¥" + mBalanceInfo.data.owe.owemoney);
            txtContent.setText(mBalanceInfo.data.owe.msg);

            // The listener is set again on each render and reads mBalanceInfo when clicked, so it
            // opens the owe URL of the latest data.
            penaltyContainer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    WebViewWithJockeyActivity.launch(WalletActivity.this, mBalanceInfo.data.owe.url, "", "");
                }
            });
        }

    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.activity_wallet_money_detail:
                WalletDetailActivity.launch(this);
                break;

            case R.id.activity_wallet_drawcash_container:
                // Checks run in order: data loaded, balance above the limit, withdrawals left.
                // Only then is the bank list opened.
                if (mBalanceInfo == null || mBalanceInfo.data == null) {
                    ToastUtils.showMessage(this, getString(R.string.net_error));
                    break;
                }
                // Analytics event recorded on each click that passes the loaded-data check, before
                // the balance and count checks.
                MobclickAgent.onEvent(v.getContext(), "sy_zijinguanli_click", "提现");

                // For example, a balance of "0.00" parses to 0.0, which is at or below the limit,
                // so the no-money dialog is shown.
                if (Double.parseDouble(mBalanceInfo.data.account_info.balance) <= MIN_BALANCE_LIMIT) {
                    new CommonDialog.Builder(this).setMessage(R.string.my_money_no_money)
                            .setButtons(new String[]{getString(R.string.ok)})
                            .build()
                            .show(getSupportFragmentManager(), TAG);
                    break;
                }
                // drawLeft is the number of withdrawals still allowed; zero or less shows the
                // no-count dialog.
                if (mBalanceInfo.data.draw_cash_limit.drawLeft <= 0) {
                    new CommonDialog.Builder(this).setMessage(R.string.my_money_no_count)
                            .setButtons(new String[]{getString(R.string.ok)})
                            .build()
                            .show(getSupportFragmentManager(), TAG);
                    break;
                }
                // The whole model is handed to the bank list, which needs the bank and limit data
                // in it.
                BankListActivity.launch(this, mBalanceInfo);
                break;

            case R.id.activity_wallet_password_container:
                BJPay.registerUserId(App.getInstance().getUserOrgId(), 6,
                        App.getInstance().getUserToken());
                // Opens the SDK's password screen; the outcome returns through onActivityResult
                // with CODE_SET_PWD.
                BJPay.setPassword(this, CODE_SET_PWD);
                break;
            default:
                break;
        }
    }

    /**
     * After a withdrawal, the event's balance replaces the stored string and drawLeft drops by one
     * before re-rendering. This requires mBalanceInfo and its data to be loaded already.
     */
    public void onEventMainThread(UpdateMoneyEvent event) {
        double balance = event.balance;
        mBalanceInfo.data.account_info.balance = "" + balance;
        mBalanceInfo.data.draw_cash_limit.drawLeft--;
        setData(mBalanceInfo);
    }

    /**
     * Adds a newly bound card if its number is not already listed. The number comparison ignores
     * case, so "ab12" matches "AB12" and nothing is added.
     */
    public void onEventMainThread(BindBankCardEvent event) {
        if (TextUtils.isEmpty(event.bankNo) || mBalanceInfo == null || mBalanceInfo.data == null) {
            return;
        }
        if (mBalanceInfo.data.bank.withdraw_list != null) {
            for (WalletModel.BankItem b : mBalanceInfo.data.bank.withdraw_list) {
                if (b.bank_no.toLowerCase().equals(event.bankNo.toLowerCase())) {
                    return;
                }
            }
        } else {
            // A missing list is created so the new card can be added.
            mBalanceInfo.data.bank.withdraw_list = new ArrayList<>();
        }
        // The added item carries only bank_no; the other fields stay at their defaults until the
        // next fetch.
        WalletModel.BankItem bindBank = new WalletModel.BankItem();
        bindBank.bank_no = event.bankNo;
        mBalanceInfo.data.bank.withdraw_list.add(bindBank);
        // Written to the cache so the next launch shows the updated card list before the network
        // reply.
        DiskCache.put(mCacheKey, JsonUtils.toString(mBalanceInfo));
    }

    /**
     * Removes every listed card whose number matches the event, ignoring case, by rebuilding the
     * list from the cards that do not match.
     */
    public void onEventMainThread(UnbindBankCardEvent event) {
        if (TextUtils.isEmpty(event.bankNo) || mBalanceInfo == null || mBalanceInfo.data == null) {
            return;
        }
        if (mBalanceInfo.data.bank.withdraw_list == null) {
            // A missing list becomes an empty one, so later handlers can rely on it being
            // non-null.
            mBalanceInfo.data.bank.withdraw_list = new ArrayList<>();
        } else {
            List<WalletModel.BankItem> bindBanks = new ArrayList<>();
            for (int i = 0, j = 0; i < mBalanceInfo.data.bank.withdraw_list.size(); i++) {
                WalletModel.BankItem b = mBalanceInfo.data.bank.withdraw_list.get(i);
                if (!b.bank_no.toLowerCase().equals(event.bankNo.toLowerCase())) {
                    bindBanks.add(b);
                    j++;
                }
            }
            mBalanceInfo.data.bank.withdraw_list = bindBanks;
        }
        // Persists the reduced list in the same per-user cache entry.
        DiskCache.put(mCacheKey, JsonUtils.toString(mBalanceInfo));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // For the password request, the SDK result code picks the toast: OK means success, ERROR
        // means failure, and any other code, such as a back press, is reported as cancelled.
        switch (requestCode) {
            case CODE_SET_PWD:
                if (resultCode == BJPay.PayResultCode.CODE_PAY_RESULT_OK) {
                    com.baijiahulian.pay.sdk.utils.ToastUtils.showMessage(this, "设置密码成功");
                } else if(resultCode == BJPay.PayResultCode.CODE_PAY_RESULT_ERROR) {
                    com.baijiahulian.pay.sdk.utils.ToastUtils.showMessage(this, "设置密码失败");
                } else {
                    com.baijiahulian.pay.sdk.utils.ToastUtils.showMessage(this, "设置密码取消");
                }
                break;
            default:
                break;
        }
    }
}
