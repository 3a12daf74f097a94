/*
 * Lets the user withdraw money to one bank card after entering an amount and a verification code.
 * launch and createIntent put the bank number, phone number and maximum amount into the intent,
 * and onCreate reads them back and wires up the views. onCreate shows cached bank info straight
 * away when the cache holds it, then always asks the server for fresh info through loadBankInfo,
 * which stores the reply and renders it through refreshView. onClick checks the amount and code
 * and submits the withdrawal. On success it swaps the form for a finish panel and posts the
 * remaining balance as an event.
 */
package com.dralania.org.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.baijiahulian.common.cache.disk.DiskCache;
import com.baijiahulian.common.event.EventUtils;
import com.baijiahulian.common.image.CommonImageView;
import com.baijiahulian.common.image.ImageLoader;
import com.baijiahulian.common.utils.JsonUtils;
import com.dralania.common.api.AbsHttpResponse;
import com.dralania.common.api.ApiErrorUtils;
import com.dralania.common.api.model.ext.BooleanResultModel;
import com.dralania.common.network.HttpResponseError;
import com.dralania.org.App;
import com.dralania.org.R;
import com.dralania.org.api.BalanceApi;
import com.dralania.org.api.model.BankInfoModel;
import com.dralania.org.dialog.LoadingDialog;
import com.dralania.org.event.FinishBankSelectEvent;
import com.dralania.org.event.UpdateMoneyEvent;
import com.dralania.org.utils.ImageOptionsFactory;
import com.dralania.org.utils.ToastUtils;

/**
 * Handles clicks for the card row, the get-code button, the draw button and the finish button. The
 * verification-code request itself is handed to the inherited getCode.
 */
public class DrawCashActivity extends BaseGetCodeActivity implements View.OnClickListener {

    /**
     * The three public keys name the extras that createIntent writes and onCreate reads back.
     */
    public static final String INTENT_IN_STR_BANK_NO = "bank_no";
    public static final String INTENT_IN_STR_PHONE = "phone";
    public static final String INTENT_IN_DOUBLE_MAX_MONEY = "max_money";
    private static final String TAG = DrawCashActivity.class.getSimpleName();

    private String mBankNo;
    /**
     * The card number comes from the loaded bank info, not from the intent, so it stays null until
     * refreshView has run.
     */
    private String mCardNo;
    private String mPhoneNum;
    /**
     * Upper bound for one withdrawal. It defaults to 0 when the extra is absent, and then every
     * positive amount is rejected.
     */
    private double mMaxMoney;
    private String mBankName;
    private String mBankLogo;

    private View mViewBankCard;
    private CommonImageView mIvBankLogo;
    private TextView mTvCardNo;
    private EditText mEtMoney;
    private TextView mTvDrawHint;
    private TextView mTvPhone;
    private EditText mEtCode;
    private TextView mTvGetCode;

    private View mViewBtnDoDraw;
    private TextView mTvDrawFinishInfo;
    private TextView mTvDrawFinishInfo2;

    private View mViewDoDraw;
    private View mViewFinish;

    public static void launch(Context context, String bankNo, String phone, double max) {
        Intent i = createIntent(context, bankNo, phone, max);
        context.startActivity(i);
    }

    public static Intent createIntent(Context context, String bankNo, String phone, double max) {
        Intent i = new Intent(context, DrawCashActivity.class);
        i.putExtra(INTENT_IN_STR_BANK_NO, bankNo);
        i.putExtra(INTENT_IN_STR_PHONE, phone);
        i.putExtra(INTENT_IN_DOUBLE_MAX_MONEY, max);
        return i;
    }

    @Override
    public String getTAG() {
        return TAG;
    }

    @Override
    protected int getLayoutResource() {
        return R.layout.activity_draw_cash;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.draw_cash_title);
        setBack();
        mBankNo = getIntent().getStringExtra(INTENT_IN_STR_BANK_NO);
        mPhoneNum = getIntent().getStringExtra(INTENT_IN_STR_PHONE);
        mMaxMoney = getIntent().getDoubleExtra(INTENT_IN_DOUBLE_MAX_MONEY, 0);
        mViewBankCard = findViewById(R.id.draw_cash_ll_bank_card);
        mViewBankCard.setOnClickListener(this);
        // The card row and the get-code button stay inactive until refreshView has filled in the
        // bank details they depend on.
        mViewBankCard.setClickable(false);
        mViewDoDraw = findViewById(R.id.draw_cash_ll_do_draw);
        mViewFinish = findViewById(R.id.draw_cash_ll_finish);
        mIvBankLogo = (CommonImageView) findViewById(R.id.draw_cash_iv_bank_logo);
        mTvCardNo = (TextView) findViewById(R.id.draw_cash_tv_card);
        mEtMoney = (EditText) findViewById(R.id.draw_cash_et_money);
        // The hint formats mMaxMoney as a double, so the string resource needs a floating-point
        // placeholder.
        mEtMoney.setHint(String.format(getString(R.string.draw_cash_money_hint), mMaxMoney));
        mEtMoney.addTextChangedListener(new TextWatcher() {
            String old = "";

            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
                // Saves the text as it was before each edit, so afterTextChanged can put it back.
                old = charSequence.toString();
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                if (!TextUtils.isEmpty(editable.toString())) {
                    try {
                        double m = Double.parseDouble(editable.toString());
                        // reject input above the allowed maximum by restoring the previous text
                        if (m > mMaxMoney) {
                            // Calling setText fires this watcher again with the restored text. For
                            // example, with a max of 100, old text "10" and typed "105", the field
                            // goes back to "10" and the cursor lands at index 1.
                            mEtMoney.setText(old);
                            mEtMoney.setSelection(Math.max(old.length() - 1, 0));
                        }
                    } catch (Exception e) {
                        // Text that cannot be parsed, such as a lone ".", is only logged and stays
                        // in the field. The draw click catches it later.
                        Log.e(TAG, "catch exception when parse cash number, str:" + editable.toString() + " e:" + e.getLocalizedMessage());
                    }
                }
            }
        });
        mTvDrawHint = (TextView) findViewById(R.id.draw_cash_tv_draw_hint);
        mTvPhone = (TextView) findViewById(R.id.draw_cash_tv_phone);
        // Masks the four digits that come before the last four. For example, "12345678901" becomes
        // "123****8901". Numbers of eight characters or fewer are shown unmasked.
        if (!TextUtils.isEmpty(mPhoneNum) && mPhoneNum.length() > 8) {
            String phone = mPhoneNum.substring(0, mPhoneNum.length() - 8) + "****" + mPhoneNum.substring(mPhoneNum.length() - 4);
            mTvPhone.setText(phone);
        } else {
            mTvPhone.setText(mPhoneNum);
        }
        mEtCode = (EditText) findViewById(R.id.draw_cash_et_code);
        mTvGetCode = (TextView) findViewById(R.id.draw_cash_tv_get_code);
        mTvGetCode.setOnClickListener(this);
        mTvGetCode.setEnabled(false);
        mViewBtnDoDraw = findViewById(R.id.draw_cash_tv_do_draw);
        mViewBtnDoDraw.setOnClickListener(this);
        mTvDrawFinishInfo = (TextView) findViewById(R.id.draw_cash_tv_finish_info);
        // Fills the finish texts with empty placeholders. refreshView and a submitted amount later
        // replace them with real values.
        mTvDrawFinishInfo.setText(String.format(getString(R.string.draw_cash_finish_info), "", ""));
        mTvDrawFinishInfo2 = (TextView) findViewById(R.id.draw_cash_tv_finish_info2);
        mTvDrawFinishInfo2.setText(String.format(getString(R.string.draw_cash_finish_info2), 0f));
        findViewById(R.id.draw_cash_tv_finish).setOnClickListener(this);

        BankInfoModel model = null;
        // The cache key joins the user key and the bank number, so each user and card pair gets
        // its own entry.
        String cacheKey = App.getInstance().getUserKey() + "bank_info" + mBankNo;
        String cache = DiskCache.getString(cacheKey);
        if (!TextUtils.isEmpty(cache)) {
            try {
                model = JsonUtils.parseString(cache, BankInfoModel.class);
                refreshView(model);
            } catch (Exception e) {
                Log.e(TAG, "parse bank info error, e:" + e.getLocalizedMessage());
                // A cache entry that fails to parse is deleted, so the next launch does not hit
                // the same error.
                DiskCache.delete(cacheKey);
            }
        }

        // only show a loading dialog when there is no cached bank info to display
        LoadingDialog dialog = null;
        if (model == null) {
            dialog = LoadingDialog.getInstance();
        }
        // The network request runs even when the cache was used, so the shown data can be
        // refreshed. A null dialog means it refreshes silently.
        loadBankInfo(mBankNo, cacheKey, dialog);
    }

    private void loadBankInfo(String bankNo, final String cacheKey, final LoadingDialog dialog) {
        if (dialog != null) {
            dialog.show(getSupportFragmentManager(), getString(R.string.loading));
        }
        BalanceApi.getBankInfo(this, App.getInstance().getUserToken(), bankNo, new AbsHttpResponse<BankInfoModel>() {
            @Override
            public void onSuccess(@NonNull BankInfoModel o, Object param) {
                if (dialog != null) {
                    dialog.dismiss();
                }
                // Each successful reply overwrites the cache entry that onCreate reads on the next
                // launch.
                DiskCache.put(cacheKey, JsonUtils.toString(o));
                refreshView(o);
            }

            @Override
            public void onFailed(@NonNull HttpResponseError error, Object param) {
                if (dialog != null) {
                    dialog.dismiss();
                }
                ApiErrorUtils.showSimpleApiErrorMsg(DrawCashActivity.this, error);
            }
        });
    }

    /**
     * Stores the bank name, card number and logo for the card-row click, then shows the card's
     * last four digits. A number shorter than four is shown whole, and a null or empty one becomes
     * "". After that it turns on the controls that were disabled in onCreate.
     */
    private void refreshView(BankInfoModel model) {
        mBankName = model.data.bankName;
        mCardNo = model.data.cardNum;
        mBankLogo = model.data.icon_url;
        ImageLoader.displayImage(mBankLogo, mIvBankLogo, ImageOptionsFactory.getSmallImageOptions());
        int cardLen = TextUtils.isEmpty(model.data.cardNum)?0:model.data.cardNum.length();
        String cardNo = cardLen==0?"":(cardLen<4?model.data.cardNum:model.data.cardNum.substring(model.data.cardNum.length() - 4));
        mTvCardNo.setText(String.format(getString(R.string.draw_cash_bank_name), model.data.bankName, cardNo));
        mTvDrawHint.setText(model.data.drawMsg);
        mTvGetCode.setEnabled(true);
        mTvDrawFinishInfo.setText(String.format(getString(R.string.draw_cash_finish_info), model.data.bankName, cardNo));
        mViewBankCard.setClickable(true);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.draw_cash_ll_bank_card:
                MyBankCardActivity.launch(this, mBankLogo, mBankName, mBankNo, mCardNo, mPhoneNum);
                // Finishes this screen after opening the card page.
                finish();
                break;
            case R.id.draw_cash_tv_get_code:
                getCode(mTvGetCode);
                break;
            case R.id.draw_cash_tv_do_draw:
                String m = mEtMoney.getText().toString();
                String code = mEtCode.getText().toString();
                // The checks run in a fixed order: empty amount, unparseable amount, amount of
                // zero or less, amount above the maximum, then empty code. The first one that
                // fails shows a toast and stops the submission.
                if (TextUtils.isEmpty(m)) {
                    ToastUtils.showMessage(this, getString(R.string.draw_cash_money_less_than_zero));
                    break;
                }
                // The amount is parsed as a double here, as in the input watcher that compares it
                // against the maximum. Both must fall within mMaxMoney.
                final double money;
                try {
                    money = Double.parseDouble(m);
                } catch (NumberFormatException e) {
                    ToastUtils.showMessage(this, getString(R.string.draw_cash_money_less_than_zero));
                    break;
                }
                if (money <= 0) {
                    ToastUtils.showMessage(this, getString(R.string.draw_cash_money_less_than_zero));
                    break;
                }
                if (money > mMaxMoney) {
                    ToastUtils.showMessage(this, getString(R.string.draw_cash_code_too_mush));
                    break;
                }
                if (TextUtils.isEmpty(code)) {
                    ToastUtils.showMessage(this, getString(R.string.draw_cash_code_empty));
                    break;
                }
                // Shows the amount in the finish panel before the request is sent, so it is ready
                // if the request succeeds.
                mTvDrawFinishInfo2.setText(String.format(getString(R.string.draw_cash_finish_info2), money));
                final LoadingDialog dialog = LoadingDialog.getInstance();
                dialog.show(getSupportFragmentManager(), TAG);
                // The amount is sent as a float, narrowed from the parsed double.
                BalanceApi.drawCash(this, App.getInstance().getUserToken(), (float) money, code, mCardNo, mBankNo, new AbsHttpResponse<BooleanResultModel>() {
                    @Override
                    public void onSuccess(@NonNull BooleanResultModel o, Object param) {
                        dialog.dismiss();
                        mViewDoDraw.setVisibility(View.GONE);
                        mViewFinish.setVisibility(View.VISIBLE);
                        UpdateMoneyEvent event = new UpdateMoneyEvent();
                        // The new balance is worked out locally. For example, a max of 500 and a
                        // withdrawal of 120.5 posts a balance of 379.5.
                        event.balance = mMaxMoney - money;
                        EventUtils.postEvent(event);
                    }

                    @Override
                    public void onFailed(@NonNull HttpResponseError error, Object param) {
                        dialog.dismiss();
                        ApiErrorUtils.showSimpleApiErrorMsg(DrawCashActivity.this, error, getString(R.string.draw_cash_failed));
                    }
                });
                break;
            case R.id.draw_cash_tv_finish:
                // Posts FinishBankSelectEvent before closing this screen.
                EventUtils.postEvent(new FinishBankSelectEvent());
                finish();
                break;
        }
    }

    @Override
    protected int getCategory() {
        return 0;
    }

    /**
     * Turns the draw button on only when both the amount field and the code field hold text. It
     * does not check what that text is.
     */
    private void checkInput() {
        String m = mEtMoney.getText().toString();
        String code = mEtCode.getText().toString();
        if (TextUtils.isEmpty(m)) {
            mViewBtnDoDraw.setEnabled(false);
        } else if (TextUtils.isEmpty(code)) {
            mViewBtnDoDraw.setEnabled(false);
        } else {
            mViewBtnDoDraw.setEnabled(true);
        }
    }
}
