/*
 * Shows the current user's balance, income figures and any outstanding fine, with a list fragment
 * below them inside a scrollable layout. Figures come first from a per-user disk cache in
 * onCreate, then from the balance API each time onStart runs. Both paths go through refreshView,
 * which stores the model in mBalanceInfo. The withdraw click handler and the bank-card event
 * handlers read and change that shared model, and the card handlers write it back under the same
 * cache key.
 */
package com.dralania.org.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baijiahulian.common.cache.disk.DiskCache;
import com.baijiahulian.common.utils.JsonUtils;
import com.dralania.common.api.ApiErrorUtils;
import com.dralania.common.app.views.scrollablelayout.CanScrollVerticallyDelegate;
import com.dralania.common.app.views.scrollablelayout.ScrollableLayout;
import com.dralania.common.network.AsyncHttpInterface;
import com.dralania.common.network.HttpResponseError;
import com.dralania.org.App;
import com.dralania.org.R;
import com.dralania.org.api.BalanceApi;
import com.dralania.org.api.model.BalanceInfoModel;
import com.dralania.org.api.model.SubLoginModel;
import com.dralania.org.dialog.CommonDialog;
import com.dralania.org.event.BindBankCardEvent;
import com.dralania.org.event.UnbindBankCardEvent;
import com.dralania.org.event.UpdateMoneyEvent;
import com.dralania.org.fragment.MyMoneyListFragment;
import com.dralania.org.utils.ToastUtils;
import com.umeng.analytics.MobclickAgent;

import java.util.Arrays;
import java.util.Locale;

/**
 * Registered as the click listener only for the withdraw label; the title-bar action and the tips
 * link use their own listeners.
 */
public class MyMoneyActivity extends BaseActivity implements View.OnClickListener {
    private static final String TAG = MyMoneyActivity.class.getSimpleName();
    /**
     * Subtracted from the balance before the zero check in onClick; at zero the check is simply
     * balance <= 0.
     */
    private static final float MIN_BALANCE_LIMIT = 0.00f;

    private TextView mTvBalancePre;
    private TextView mTvBalancePost;
    private TextView mTvDeposit;
    private TextView mTvDrawCash;
    private TextView mTvTipsContent;
    private TextView mTvTipsMore;
    private LinearLayout mTipsLayout;
    private TextView mTvTipTitle;
    private TextView mTvNotUse;
    private TextView mTvAll;
    private TextView mTvThisWeek;
    private TextView mTvThisMonth;

    /**
     * Null until the cache or the network delivers a model; onClick and the card handlers check
     * for that, and refreshView replaces it on every load.
     */
    private BalanceInfoModel mBalanceInfo;

    /**
     * Created with the activity so the scroll delegate and the update handler can reach it; it is
     * put into the layout in onCreate.
     */
    private final MyMoneyListFragment moneyListFragment = new MyMoneyListFragment();
    private String mCacheKey;

    public static void launch(Context context) {
        Intent i = new Intent(context, MyMoneyActivity.class);
        context.startActivity(i);
    }

    @Override
    public String getTAG() {
        return TAG;
    }

    @Override
    protected int getLayoutResource() {
        return R.layout.activity_my_money;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Without the money permission the activity finishes, but the setup below still runs for
        // this call.
        if (!App.getInstance().hasAuth(SubLoginModel.UserAuth.AUTH_MY_MONEY)) {
            finish();
        }

        setTitle(R.string.main_money);
        setBack();
        // The title-bar action logs an analytics event and opens the query screen.
        setRight(getString(R.string.my_money_query), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MobclickAgent.onEvent(v.getContext(), "sy_zijinguanli_click", "查询");
                MyMoneyQueryActivity.launch(MyMoneyActivity.this);
            }
        });

        mTvTipTitle = (TextView) findViewById(R.id.my_money_tips_title);
        mTvTipsMore = (TextView) findViewById(R.id.my_money_tips_more);
        mTvTipsContent = (TextView) findViewById(R.id.my_money_tips_content);
        mTipsLayout = (LinearLayout) findViewById(R.id.my_money_tips);
        mTvDeposit = (TextView) findViewById(R.id.my_money_tv_deposit);
        mTvBalancePre = (TextView) findViewById(R.id.my_money_tv_balance_pre);
        mTvBalancePost = (TextView) findViewById(R.id.my_money_tv_balance_post);
        mTvDrawCash = (TextView) findViewById(R.id.my_money_tv_withdraw);

        mTvNotUse = (TextView) findViewById(R.id.my_money_tv_not_use);
        mTvAll = (TextView) findViewById(R.id.my_money_tv_total);
        mTvThisWeek = (TextView) findViewById(R.id.my_money_tv_this_week);
        mTvThisMonth = (TextView) findViewById(R.id.my_money_tv_this_month);

        mTvDrawCash.setOnClickListener(this);

        ScrollableLayout scrollableLayout = (ScrollableLayout) findViewById(R.id.my_money_scrollable_layout);
        // The outer layout consults this delegate about the embedded list's scroll state and
        // height; currentY is not used.
        scrollableLayout.setCanScrollVerticallyDelegate(new CanScrollVerticallyDelegate() {
            @Override
            public boolean canScrollVertically(int direction, int currentY) {
                return moneyListFragment.getListView().canScrollVertically(direction);
            }

            // true when the list's visible children together don't exceed the given height
            @Override
            public boolean isHeightEnough(int height) {
                int listHeight = 0;

                // Before the list view or its RecyclerView exists there is nothing to measure, so
                // the height counts as enough.
                if(moneyListFragment.getListView() == null || moneyListFragment.getListView().getRecyclerView() == null){
                    return true;
                }

                // Only children currently laid out are summed, and it stops at the first overflow:
                // three rows of 100 px against a height of 250 return false on the third row (300
                // > 250).
                for (int i = 0; i < moneyListFragment.getListView().getRecyclerView().getChildCount(); i++) {
                    int childHeight = moneyListFragment.getListView().getRecyclerView().getChildAt(i).getHeight();
                    listHeight += childHeight;

                    if(listHeight > height){
                        return false;
                    }
                }

                return true;
            }
        });

        // commitAllowingStateLoss lets the transaction go through even if the activity state has
        // already been saved.
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.my_money_fl, moneyListFragment).commitAllowingStateLoss();

        // The user key prefix keeps each user's cached balance apart; the key must be set before
        // onStart, whose load writes to it.
        mCacheKey = App.getInstance().getUserKey() + "balance_info";
        String cache = DiskCache.getString(mCacheKey);
        if (!TextUtils.isEmpty(cache)) {
            try {
                // A cached copy lets figures show before the network answers; a parse failure
                // deletes the entry so the bad JSON is not read again.
                BalanceInfoModel model = JsonUtils.parseString(cache, BalanceInfoModel.class);
                refreshView(model);
            } catch (Exception e) {
                Log.e(TAG, "e:" + e.getLocalizedMessage());
                DiskCache.delete(mCacheKey);
            }
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Runs on every start, so coming back from other screens fetches a fresh balance.
        loadBalanceInfo();
    }

    private void refreshView(BalanceInfoModel model) {

        // Stored first so the click and event handlers work on the model now shown.
        mBalanceInfo = model;

        String pre = "0";
        String post = "00";
        // %02f still prints six decimals, and Locale.US keeps the dot the split needs. So 12.5
        // becomes "12.500000", which splits into "12" and "500000", and post is cut to "50".
        // Digits are truncated, not rounded: 3.999 gives "3" and "99". The defaults "0" and "00"
        // apply only if the split does not give two parts.
        String[] balanceStrs = String.format(Locale.US, "%02f", model.data.balance).split("\\.");
        if (balanceStrs.length == 2) {
            pre = balanceStrs[0];
            post = balanceStrs[1];
            if (post.length() > 2) {
                post = post.substring(0, 2);
            }
        }
        Log.v(TAG, "balance pre:" + pre + " post:" + post);
        mTvBalancePre.setText(String.format(getString(R.string.my_money_balance_pre), pre));
        mTvBalancePost.setText(post);

        mTvNotUse.setText(String.format(getString(R.string.my_money_money), mBalanceInfo.data.expectedEarning));
        mTvAll.setText(String.format(getString(R.string.my_money_money), mBalanceInfo.data.income));
        mTvThisWeek.setText(String.format(getString(R.string.my_money_this_week), mBalanceInfo.data.currentWeekIncome));

        mTvThisMonth.setText(String.format(getString(R.string.my_money_this_month), mBalanceInfo.data.currentMonthIncome));

        // With no owe info, or owe info whose owemoney is not above zero, withdrawal is enabled
        // and the tips are hidden.
        if (mBalanceInfo.data.oweinfo == null || mBalanceInfo.data.oweinfo.owemoney <= 0) {
            mTvDrawCash.setEnabled(true);
            mTipsLayout.setVisibility(View.GONE);

        } else if (mBalanceInfo.data.oweinfo.owemoney > 0) {
            mTipsLayout.setVisibility(View.VISIBLE);
            mTvDrawCash.setEnabled(false);
            mTvTipTitle.setText("应缴罚款：¥" + mBalanceInfo.data.oweinfo.owemoney);
            mTvTipsContent.setText(mBalanceInfo.data.oweinfo.msg);
            mTvTipsMore.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    WebViewWithJockeyActivity.launch(MyMoneyActivity.this, mBalanceInfo.data.oweinfo.url, "", "");
                }
            });
        }
    }

    private void loadBalanceInfo() {
        // Success caches the model as JSON under mCacheKey before drawing, so the next onCreate
        // starts from these figures. Failure only shows an error and keeps what is already on
        // screen.
        BalanceApi.getBalanceInfo(this, App.getInstance().getUserToken(),
                new AsyncHttpInterface<BalanceInfoModel>() {
                    @Override
                    public void onSuccess(BalanceInfoModel balanceInfoModel, Object param) {
                        DiskCache.put(mCacheKey, JsonUtils.toString(balanceInfoModel));
                        refreshView(balanceInfoModel);
                    }

                    @Override
                    public void onFailed(HttpResponseError error, Object param) {
                        ApiErrorUtils.showSimpleApiErrorMsg(MyMoneyActivity.this, error);
                    }
                }

        );
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.my_money_tv_withdraw:
                // With no model yet, a network error toast is shown instead of checking the
                // limits.
                if (mBalanceInfo == null || mBalanceInfo.data == null) {
                    ToastUtils.showMessage(MyMoneyActivity.this, getString(R.string.net_error));
                    break;
                }

                MobclickAgent.onEvent(view.getContext(), "sy_zijinguanli_click", "提现");

                // The checks run in order, first an empty balance and then no withdrawals left;
                // each shows a one-button dialog.
                if ((mBalanceInfo.data.balance - MIN_BALANCE_LIMIT) <= 0) {
                    new CommonDialog.Builder(this).setMessage(R.string.my_money_no_money)
                            .setButtons(new String[]{getString(R.string.ok)})
                            .build().show(getSupportFragmentManager(), TAG);
                    break;
                } else if (mBalanceInfo.data.drawLeft <= 0) {
                    new CommonDialog.Builder(this).setMessage(R.string.my_money_no_count)
                            .setButtons(new String[]{getString(R.string.ok)})
                            .build().show(getSupportFragmentManager(), TAG);
                    break;
                }
                break;
            default:
                break;
        }
    }

    public void onEventMainThread(UpdateMoneyEvent event) {
        // Changes the model in memory only and counts one withdrawal as used, so drawLeft 3
        // becomes 2. The cache is not written here, and the next load in onStart replaces these
        // values. The list is reloaded as well.
        mBalanceInfo.data.balance = event.balance;
        mBalanceInfo.data.drawLeft -= 1;
        refreshView(mBalanceInfo);
        moneyListFragment.onListRefresh();
    }

    public void onEventMainThread(BindBankCardEvent event) {
        // An empty card number is ignored.
        if (TextUtils.isEmpty(event.bankNo)) {
            return;
        }

        if (mBalanceInfo != null && mBalanceInfo.data != null) {
            if (mBalanceInfo.data.bank != null) {
                // Card numbers compare case-insensitively; a card already in the list leaves both
                // the model and the cache unchanged.
                for (BalanceInfoModel.BindBank b : mBalanceInfo.data.bank) {
                    if (b.bankNo.toLowerCase().equals(event.bankNo.toLowerCase())) {
                        return;
                    }
                }
            } else {
                // A missing list becomes empty so the copy below can append to it.
                mBalanceInfo.data.bank = new BalanceInfoModel.BindBank[0];
            }

            BalanceInfoModel.BindBank bindBank = new BalanceInfoModel.BindBank();
            bindBank.bankNo = event.bankNo;

            // Arrays have a fixed size, so a new one a slot longer takes the old cards plus the
            // new one at the end; two cards become three.
            BalanceInfoModel.BindBank[] bindBanks = new BalanceInfoModel.BindBank[mBalanceInfo.data.bank.length + 1];
            System.arraycopy(mBalanceInfo.data.bank, 0, bindBanks, 0, mBalanceInfo.data.bank.length);
            bindBanks[bindBanks.length - 1] = bindBank;

            mBalanceInfo.data.bank = bindBanks;

            // Persisted so the card list is kept for the next cached start; the views are not
            // redrawn.
            DiskCache.put(mCacheKey, JsonUtils.toString(mBalanceInfo));
        }
    }

    public void onEventMainThread(UnbindBankCardEvent event) {
        if (TextUtils.isEmpty(event.bankNo)) {
            return;
        }

        if (mBalanceInfo != null && mBalanceInfo.data != null) {

            if (mBalanceInfo.data.bank == null) {
                // With no list there is nothing to remove, and an empty one is stored.
                mBalanceInfo.data.bank = new BalanceInfoModel.BindBank[0];
            } else {
                BalanceInfoModel.BindBank[] bindBanks = new BalanceInfoModel.BindBank[mBalanceInfo.data.bank.length];

                int j = 0;

                // Every case-insensitive match is dropped and the rest are packed to the front;
                // copyOf then trims to j. For example, cards A, B and a with event a leave just B.
                for (int i = 0; i < mBalanceInfo.data.bank.length; i++) {
                    BalanceInfoModel.BindBank b = mBalanceInfo.data.bank[i];
                    if (!b.bankNo.toLowerCase().equals(event.bankNo.toLowerCase())) {
                        bindBanks[j] = b;
                        j++;
                    }
                }

                mBalanceInfo.data.bank = Arrays.copyOf(bindBanks, j);
            }

            DiskCache.put(mCacheKey, JsonUtils.toString(mBalanceInfo));
        }
    }
}
