/*
 * Offers three ways to collect payment for an enrollment purchase, each chosen by tapping one of
 * three rows: cash after a confirmation dialog, a fast-pay web page, or an online charge sent to a
 * phone number. The purchase id, trade number, received amount and entry code are handed in
 * through launch() as intent extras and read back in init(), so both must use the same keys. Each
 * path passes the purchase id and entry code on to the next screen. The cash path posts to the
 * server and moves on only when that call succeeds.
 */
package com.dralania.org.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.dralania.common.api.ApiErrorUtils;
import com.dralania.common.network.AsyncHttpInterface;
import com.dralania.common.network.HttpResponseError;
import com.dralania.common.network.IHttpResponse;
import com.dralania.org.App;
import com.dralania.org.R;
import com.dralania.org.api.Constants;
import com.dralania.org.api.EnrollApi;
import com.dralania.org.api.model.OrgEnrollTableModel;
import com.dralania.org.dialog.CommonDialog;

public class EnrollChargeActivity extends BaseActivity implements View.OnClickListener {

    private static final String TAG = EnrollChargeActivity.class.getSimpleName();

    private String mSignUpPurchaseId;
    private String mTradeNo;
    private String mReceivedMoney;
    /**
     * Entry code forwarded unchanged to later screens, which branch on -1 and -2. It reads 0 when
     * the extra is missing.
     */
    private int mComeFrom;

    /**
     * Packs the arguments under the string keys that init() reads back. Null strings are stored as
     * null.
     */
    public static void launch(Context context, String signUpPurchaseId, String tradeNo, String receivedMoney, int comeFrom) {
        Intent i = new Intent(context, EnrollChargeActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("INTENT_IN_STRING_PURCHASE_ID_KEY", signUpPurchaseId);
        bundle.putString("INTENT_IN_STRING_TRADE_NUMBER", tradeNo);
        bundle.putString("INTENT_IN_STRING_RECEIVED_MONEY_KEY", receivedMoney);
        bundle.putInt("COME_IN_TYPE_KEY", comeFrom);
        i.putExtras(bundle);
        context.startActivity(i);
    }

    @Override
    protected int getLayoutResource() {
        return R.layout.activity_enroll_charge;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        init();
    }

    private void initTitle() {
        setBack();
        setTitle(getString(R.string.enroll_charge));
    }

    private void init() {
        initTitle();

        findViewById(R.id.enroll_charge_rmb_fee_rl).setOnClickListener(this);
        findViewById(R.id.enroll_charge_now_fee_rl).setOnClickListener(this);
        findViewById(R.id.enroll_charge_online_fee_rl).setOnClickListener(this);

        // Extras may be absent, in which case every field keeps its default: null for the strings
        // and 0 for the entry code.
        Bundle bundle = getIntent().getExtras();
        if(bundle != null) {
            mSignUpPurchaseId = bundle.getString("INTENT_IN_STRING_PURCHASE_ID_KEY", null);
            mTradeNo = bundle.getString("INTENT_IN_STRING_TRADE_NUMBER", null);
            mReceivedMoney = bundle.getString("INTENT_IN_STRING_RECEIVED_MONEY_KEY", null);
            mComeFrom = bundle.getInt("COME_IN_TYPE_KEY");
        }

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.enroll_charge_rmb_fee_rl:
                showRmbFeeDialog();
                break;

            case R.id.enroll_charge_now_fee_rl:
                // Nothing opens when the URL constant is null.
                if(Constants.EnrollKEY.CHARGE_BY_FAST_PAY_URL != null) {
                    String url = Constants.EnrollKEY.CHARGE_BY_FAST_PAY_URL;
                    // Query parameters are appended only when an amount is known. For example, an
                    // amount "100" gives base + "&amount=100&purchase_id=...&tradeNo=...", while
                    // an empty amount sends the bare URL, which the web screen's back handling
                    // compares against.
                    if(!TextUtils.isEmpty(mReceivedMoney)) {
                        url = Constants.EnrollKEY.CHARGE_BY_FAST_PAY_URL + "&amount=" + mReceivedMoney + "&purchase_id=" + mSignUpPurchaseId + "&tradeNo=" + mTradeNo;
                    }
                    // The true flag makes the web screen go straight to the certificate screen
                    // when a charge finishes for entry code -1, instead of showing its cover
                    // panel.
                    EnrollChargeWebViewActivity.launch(this, url, mComeFrom, true);
                }
                break;
            case R.id.enroll_charge_online_fee_rl:
                EnrollChargeSendMsgActivity.launch(this, mSignUpPurchaseId, mComeFrom);
                break;
        }
    }

    private void showRmbFeeDialog() {
        new CommonDialog.Builder(this)
                .setCancelable(false)
                .setTitle(getString(R.string.enroll_charge_rmb_fee))
                .setButtons(getResources().getStringArray(R.array.cancel_or_confirm))
                .setMessage(getString(R.string.enroll_charge_rmb_fee_hint))
                .setOnDialogButtonClick(new CommonDialog.OnDialogButtonClick() {

                    @Override
                    public boolean onClick(View button, int buttonIndex, EditText editText) {
                        // Index 1 is the second label of the cancel_or_confirm array. Only that
                        // button sends the cash charge; other buttons do nothing here.
                        if (buttonIndex == 1) {
                            chargeRmbFee();
                        }
                        return false;
                    }
                }).build().show(getSupportFragmentManager(), TAG);
    }

    private void chargeRmbFee() {
        IHttpResponse<OrgEnrollTableModel> listener = new AsyncHttpInterface<OrgEnrollTableModel>(){

            @Override
            public void onSuccess(OrgEnrollTableModel model, Object param) {
                // Uses the id returned in the response rather than the stored field.
                EnrollCertificateActivity.launch(EnrollChargeActivity.this, true, model.data.signupPurchaseId, mComeFrom);
            }

            @Override
            public void onFailed(HttpResponseError error, Object param) {
                ApiErrorUtils.showSimpleApiErrorMsg(EnrollChargeActivity.this, error);
            }
        };

        // The request carries the current user's token and the stored purchase id. A failure is
        // shown through the shared error helper and leaves this screen open.
        EnrollApi.chargeByCash(this, App.getInstance().getUserToken(), mSignUpPurchaseId, listener);
    }
}
