/*
 * Unbinds a bank card after the user enters a verification code. launch puts the phone, card
 * number and bank number into the Intent, and onCreate shows the phone with middle digits masked
 * and wires the get-code and confirm buttons. Confirm sends the token, entered code, card number
 * and bank number through BalanceApi.unbindBankCard. On success it posts an UnbindBankCardEvent
 * carrying the bank number and a FinishBankSelectEvent, then finishes. On failure it shows the API
 * error with a fallback message.
 */
package com.dralania.org.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.baijiahulian.common.event.EventUtils;
import com.dralania.common.api.AbsHttpResponse;
import com.dralania.common.api.ApiErrorUtils;
import com.dralania.common.api.model.ext.BooleanResultModel;
import com.dralania.common.network.HttpResponseError;
import com.dralania.org.App;
import com.dralania.org.R;
import com.dralania.org.api.BalanceApi;
import com.dralania.org.event.FinishBankSelectEvent;
import com.dralania.org.event.UnbindBankCardEvent;
import com.dralania.org.utils.ToastUtils;

public class UnBindBankActivity extends BaseGetCodeActivity implements View.OnClickListener {
    private static final String TAG = UnBindBankActivity.class.getSimpleName();
    public static final String INTENT_IN_STR_PHONE = "phone";
    public static final String INTENT_IN_STR_CARD_NO = "card_no";
    public static final String INTENT_IN_STR_BANK_NO = "bank_no";
    private String mPhone;
    private String mCardNo;
    private String mBankNo;
    private TextView mTvGetCode;
    private EditText mEtCode;

    public static void launch(Context context, String phone, String cardNo, String bankNo) {
        Intent intent = createIntent(context, phone, cardNo, bankNo);
        context.startActivity(intent);
    }

    /**
     * Builds the Intent without starting it; launch uses it to open the page directly.
     */
    public static Intent createIntent(Context context, String phone, String cardNo, String bankNo) {
        Intent intent = new Intent(context, UnBindBankActivity.class);
        intent.putExtra(INTENT_IN_STR_PHONE, phone);
        intent.putExtra(INTENT_IN_STR_CARD_NO, cardNo);
        intent.putExtra(INTENT_IN_STR_BANK_NO, bankNo);
        return intent;
    }

    @Override
    public String getTAG() {
        return TAG;
    }

    @Override
    protected int getLayoutResource() {
        return R.layout.activity_unbind_bank;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setBack();
        setTitle(R.string.unbind_bank_title);
        mPhone = getIntent().getStringExtra(INTENT_IN_STR_PHONE);
        mCardNo = getIntent().getStringExtra(INTENT_IN_STR_CARD_NO);
        mBankNo = getIntent().getStringExtra(INTENT_IN_STR_BANK_NO);
        TextView tvPhone = (TextView) findViewById(R.id.unbind_bank_tv_phone);
        // Masks the four characters before the last four. For the 11-character phone 12345678901,
        // the result is "123" + "****" + "8901" = "123****8901". A null or empty phone, or one of
        // 8 characters or fewer, is shown unchanged.
        if (!TextUtils.isEmpty(mPhone) && mPhone.length() > 8) {
            String phone = mPhone.substring(0, mPhone.length() - 8) + "****" + mPhone.substring(mPhone.length() - 4);
            tvPhone.setText(phone);
        } else {
            tvPhone.setText(mPhone);
        }
        mEtCode = (EditText) findViewById(R.id.unbind_bank_et_code);
        mTvGetCode = (TextView) findViewById(R.id.unbind_bank_tv_get_code);
        mTvGetCode.setOnClickListener(this);
        findViewById(R.id.unbind_bank_tv_confirm).setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.unbind_bank_tv_get_code:
                // Passes the text view to getCode from BaseGetCodeActivity, which handles the code
                // request for this button.
                getCode(mTvGetCode);
                break;
            case R.id.unbind_bank_tv_confirm:
                String code = mEtCode.getText().toString();
                // An empty code stops here with a toast and sends no request.
                if (TextUtils.isEmpty(code)) {
                    ToastUtils.showMessage(this, getString(R.string.unbind_bank_code_empty));
                    return;
                }
                BalanceApi.unbindBankCard(this,
                        App.getInstance().getUserToken(),
                        code,
                        mCardNo,
                        mBankNo,
                        new AbsHttpResponse<BooleanResultModel>() {
                            @Override
                            public void onSuccess(@NonNull BooleanResultModel model, Object param) {
                                ToastUtils.showMessage(UnBindBankActivity.this, getString(R.string.unbind_bank_unbind_success));
                                UnbindBankCardEvent event = new UnbindBankCardEvent();
                                // Subscribers receive the bank number of the unbound card.
                                // FinishBankSelectEvent is posted next, and then this page
                                // finishes.
                                event.bankNo = mBankNo;
                                EventUtils.postEvent(event);
                                EventUtils.postEvent(new FinishBankSelectEvent());
                                UnBindBankActivity.this.finish();
                            }

                            @Override
                            public void onFailed(@NonNull HttpResponseError error, Object param) {
                                // Shows the server's error through ApiErrorUtils, with the
                                // unbind-failed string as fallback text. The page stays open so
                                // the user can try again.
                                ApiErrorUtils.showSimpleApiErrorMsg(UnBindBankActivity.this, error, getString(R.string.unbind_bank_unbind_failed));
                            }
                        });
                break;
        }
    }

    @Override
    protected int getCategory() {
        // Returns 1 as this page's category for BaseGetCodeActivity.
        return 1;
    }
}
