/*
 * Collects a telephone number and asks the server to charge the enrollment purchase online to that
 * number, for the purchase id passed in through launch(). Tapping the confirm view sends the
 * request. On success the screen closes and opens one of two follow-up screens chosen by the entry
 * code; on failure it shows the server error and stays open.
 */
package com.dralania.org.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.dralania.common.api.ApiErrorUtils;
import com.dralania.common.api.model.ext.BooleanResultModel;
import com.dralania.common.network.AsyncHttpInterface;
import com.dralania.common.network.HttpResponseError;
import com.dralania.common.network.IHttpResponse;
import com.dralania.org.App;
import com.dralania.org.R;
import com.dralania.org.api.EnrollApi;

public class EnrollChargeSendMsgActivity extends BaseActivity implements View.OnClickListener {

    private EditText mTelephone;
    private TextView mConfirm;
    private String mSignUpPurchaseId;

    /**
     * Read from the extras and 0 when missing. Only -1 or -2 lead anywhere after a successful
     * request.
     */
    private int mComeFrom;

    public static void launch(Context context, String signUpPurchaseId, int comeFrom) {
        Intent i = new Intent(context, EnrollChargeSendMsgActivity.class);

        Bundle bundle = new Bundle();
        bundle.putString("INTENT_IN_STRING_PURCHASE_ID_KEY", signUpPurchaseId);
        bundle.putInt("COME_IN_TYPE_KEY", comeFrom);
        i.putExtras(bundle);

        context.startActivity(i);
    }

    @Override
    protected int getLayoutResource() {
        return R.layout.activity_enroll_charge_send_msg;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        init();
    }

    private void init() {
        initTitle();

        mTelephone = (EditText)findViewById(R.id.telephone_et);
        mConfirm = (TextView) findViewById(R.id.confirm_tv);
        mConfirm.setOnClickListener(this);

        Bundle bundle = getIntent().getExtras();
        if(bundle != null) {
            mSignUpPurchaseId = bundle.getString("INTENT_IN_STRING_PURCHASE_ID_KEY", null);
            mComeFrom = bundle.getInt("COME_IN_TYPE_KEY");
        }
    }

    private void initTitle() {
        setBack();
        setTitle(getString(R.string.input_telephone_title));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.confirm_tv:
                sendMsg();
                break;
        }
    }

    private void sendMsg() {

        // The text is sent exactly as typed, even when empty, since no format check happens before
        // the request.
        final String telephone = mTelephone.getText().toString();
        IHttpResponse<BooleanResultModel> listener = new AsyncHttpInterface<BooleanResultModel>() {
            @Override
            public void onSuccess(BooleanResultModel baseResultModel, Object param) {
                // -1 returns to EnrollActivity and -2 to EnrollRecordActivity. Any other code,
                // such as the 0 default, leaves this screen open after success. finish() only
                // marks the activity to close, so starting the next screen from it afterwards
                // still works.
                if(mComeFrom == -1) {
                    finish();
                    EnrollActivity.launch(EnrollChargeSendMsgActivity.this);
                } else if(mComeFrom == -2) {
                    finish();
                    EnrollRecordActivity.launch(EnrollChargeSendMsgActivity.this);
                }

            }

            @Override
            public void onFailed(HttpResponseError error, Object param) {
                ApiErrorUtils.showSimpleApiErrorMsg(EnrollChargeSendMsgActivity.this, error);
            }
        };

        // Sends the current user's token together with the phone number and purchase id.
        EnrollApi.chargeByOnline(this, App.getInstance().getUserToken(), telephone, mSignUpPurchaseId, listener);
    }
}
