/*
 * Lets an organization reset its pay password by phone verification. The user first requests an
 * SMS code for a mobile number, then submits that number, the code and the new password twice,
 * with both steps routed through onClick by the clicked view's id. A successful code request
 * disables the get-code view and starts a once-per-second countdown on the Handler. Its Runnable
 * shares mMaxDelayNum with the success callback and re-enables the view when the count reaches
 * zero. A successful reset closes the screen.
 */
package com.dralania.org.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.dralania.common.api.ApiErrorUtils;
import com.dralania.common.api.model.ext.BooleanResultModel;
import com.dralania.common.network.AsyncHttpInterface;
import com.dralania.common.network.HttpResponseError;
import com.dralania.org.App;
import com.dralania.org.R;
import com.dralania.org.api.SettingApi;
import com.dralania.org.utils.ToastUtils;

/**
 * 机构 重置密码
 */
public class OrgPayPasswordActivity extends BaseActivity implements View.OnClickListener {

    private EditText mOrgPayPwdTelephoneEt;
    private EditText mOrgPayPwdSmsCodeEt;
    private EditText mOrgPayPwdNewPwdEt;
    private EditText mOrgPayPwdConfirmPwdEt;
    private TextView mOrgPayPwdGetSmsCodeTv;

    private TextView mOrgPayPwdConfirmTv;

    private int mMinDelayNum = 0;
    /**
     * Seconds left before another code can be requested; set back to 60 on each successful request
     * and decremented once per tick by runnable.
     */
    private int mMaxDelayNum = 60;
    /**
     * Countdown tick length in milliseconds, used for the first post and for every repost.
     */
    private int mDelayTime = 1000;

    public static void launch(Context context) {
        Intent intent = new Intent(context, OrgPayPasswordActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected int getLayoutResource() {
        return R.layout.activity_org_pay_password;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        initView();
    }

    /**
     * initTitle runs first, then the six views are looked up; only the get-code and confirm views
     * get click listeners, both handled by onClick.
     */
    private void initView() {
        initTitle();

        mOrgPayPwdTelephoneEt = (EditText) findViewById(R.id.org_pay_password_telephone_et);
        mOrgPayPwdSmsCodeEt = (EditText) findViewById(R.id.org_pay_password_sms_code_et);
        mOrgPayPwdGetSmsCodeTv = (TextView) findViewById(R.id.org_pay_password_get_sms_code_tv);
        mOrgPayPwdNewPwdEt = (EditText) findViewById(R.id.org_pay_password_new_password_et);
        mOrgPayPwdConfirmPwdEt = (EditText) findViewById(R.id.org_pay_password_confirm_password_et);
        mOrgPayPwdConfirmTv = (TextView) findViewById(R.id.org_pay_password_confirm_tv);

        mOrgPayPwdGetSmsCodeTv.setOnClickListener(this);
        mOrgPayPwdConfirmTv.setOnClickListener(this);

    }

    private void initTitle() {
        setBack();
        setTitle(getString(R.string.org_pay_password));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.org_pay_password_get_sms_code_tv:
                getSmsValidationCode();
                break;
            case R.id.org_pay_password_confirm_tv:
                setOrgNewPayPassword();
                break;
        }
    }

    /**
     * An empty phone field only shows the input hint toast and sends nothing. Otherwise the number
     * is sent as typed, with no format check, together with the current user token.
     */
    private void getSmsValidationCode() {
        if (TextUtils.isEmpty(mOrgPayPwdTelephoneEt.getText())) {
            ToastUtils.showMessage(this, (getString(R.string.org_pay_password_telephone_input_hint)));
        } else {
            String mobile = mOrgPayPwdTelephoneEt.getEditableText().toString();
            SettingApi.getOrgSmsValidationCode(this, App.getInstance().getUserToken(),
                    mobile, new AsyncHttpInterface<BooleanResultModel>() {
                        @Override
                        public void onSuccess(BooleanResultModel baseResultModel, Object param) {
                            ToastUtils.showMessage(OrgPayPasswordActivity.this,
                                    getString(R.string.org_pay_password_sms_code_send_success));
                            // Disabling blocks repeat requests until the countdown re-enables the
                            // view; the first tick fires one second later.
                            mOrgPayPwdGetSmsCodeTv.setEnabled(false);
                            // restart the countdown for every new code
                            mMaxDelayNum = 60;
                            handler.postDelayed(runnable, mDelayTime);
                        }

                        @Override
                        public void onFailed(HttpResponseError error, Object param) {
                            // Shows the error for this request, passing the get-code error hint
                            // string as well.
                            ApiErrorUtils.showSimpleApiErrorMsg(OrgPayPasswordActivity.this,
                                    error, getString(R.string.org_pay_password_telephone_validation_get_sms_code_error_hint));
                        }
                    }
            );
        }

    }

    /**
     * Submits only when all four fields are non-empty; otherwise the click does nothing. The two
     * passwords are not compared here and are both sent as entered.
     */
    private void setOrgNewPayPassword() {
        if ( !TextUtils.isEmpty(mOrgPayPwdTelephoneEt.getText())
                && !TextUtils.isEmpty(mOrgPayPwdSmsCodeEt.getText())
                && !TextUtils.isEmpty(mOrgPayPwdNewPwdEt.getText())
                && !TextUtils.isEmpty(mOrgPayPwdConfirmPwdEt.getText())) {
            String mobile = mOrgPayPwdTelephoneEt.getText().toString();
            long code;
            // The SMS code is sent as a long, so input that is not a whole number, such as "12a",
            // is caught here and the method returns without a request or any message.
            try {
                code = Long.parseLong(mOrgPayPwdSmsCodeEt.getText().toString());
            } catch (NumberFormatException e) {
                e.printStackTrace();
                return;
            }
            String newPassword = mOrgPayPwdNewPwdEt.getText().toString();
            String confirmPassword = mOrgPayPwdConfirmPwdEt.getText().toString();

            SettingApi.setOrgPayPassword(this, App.getInstance().getUserToken(),
                    mobile, code, newPassword, confirmPassword, new AsyncHttpInterface<BooleanResultModel>() {
                        @Override
                        public void onSuccess(BooleanResultModel baseResultModel, Object param) {
                            finish();
                        }

                        @Override
                        public void onFailed(HttpResponseError error, Object param) {
                            ApiErrorUtils.showSimpleApiErrorMsg(OrgPayPasswordActivity.this,
                                    error);
                        }
                    }
            );
        }
    }

    /**
     * Created by the no-argument constructor while the activity is constructed on the main thread,
     * so it uses the main looper and the Runnable may update views.
     */
    Handler handler = new Handler();
    /**
     * One countdown tick. Starting from 60, the first run shows 59 and reposts itself; the
     * sixtieth run brings the count to 0, restores the get-code label, re-enables the view and
     * stops reposting.
     */
    Runnable runnable = new Runnable() {
        @Override
        public void run() {
            mMaxDelayNum--;
            if (mMaxDelayNum <= 0) {
                mOrgPayPwdGetSmsCodeTv.setEnabled(true);
                mOrgPayPwdGetSmsCodeTv.setText(getString(R.string.org_pay_password_telephone_validation_get_sms_code));
            }
            else {
                mOrgPayPwdGetSmsCodeTv.setText(String.valueOf(mMaxDelayNum));
                handler.postDelayed(this, mDelayTime);
            }
        }
    };
}
