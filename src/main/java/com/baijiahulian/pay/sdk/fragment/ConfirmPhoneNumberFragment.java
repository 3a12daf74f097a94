/*
 * Confirms the user's phone by SMS: shows the number partly masked, sends a verification code when
 * the user taps the get-code view, and checks the entered code with AuthApi. Next stays disabled
 * until a code has been sent successfully. Once the server accepts the code, the code is passed to
 * the host activity, which must implement IStepListener.
 */
package com.baijiahulian.pay.sdk.fragment;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.baijiahulian.pay.sdk.R;
import com.baijiahulian.pay.sdk.api.AuthApi;
import com.baijiahulian.pay.sdk.api.model.BooleanResultModel;
import com.baijiahulian.pay.sdk.api.model.SendVerifySmsModel;
import com.baijiahulian.pay.sdk.api.utils.AbsHttpResponse;
import com.baijiahulian.pay.sdk.api.utils.ApiErrorUtils;
import com.baijiahulian.pay.sdk.api.utils.HttpResponseError;
import com.baijiahulian.pay.sdk.listener.IStepListener;
import com.baijiahulian.pay.sdk.utils.ToastUtils;
import com.baijiahulian.pay.sdk.view.GetSmsCodeTextView;

public class ConfirmPhoneNumberFragment extends BaseFragment implements View.OnClickListener {

    public static final String INTENT_IN_STR_PHONE_NUMBER = "phone_number";
    private static final String TAG = ConfirmPhoneNumberFragment.class.getSimpleName();

    private EditText mEtSmsCode;

    @Override
    public String getTAG() {
        return TAG;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return  inflater.inflate(R.layout.fragment_pay_sdk_confirm_phone_number, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The number comes from the fragment arguments, which must be present.
        String phoneNumber = getArguments().getString(INTENT_IN_STR_PHONE_NUMBER);
        refreshPhone(phoneNumber);
        // Final so the send callback below can enable it once a code has gone out.
        final View btnNext = getView().findViewById(R.id.pay_sdk_confirm_phone_num_btn_next);
        btnNext.setOnClickListener(this);
        btnNext.setEnabled(false);
        mEtSmsCode = (EditText) getView().findViewById(R.id.pay_sdk_confirm_phone_num_et_gsc);
        GetSmsCodeTextView gsc = (GetSmsCodeTextView) getView().findViewById(R.id.pay_sdk_confirm_phone_num_gsc);
        gsc.registerOnClickListener(new GetSmsCodeTextView.OnClickListener() {
            @Override
            public void onClick() {
                AuthApi.sendVerifySms(getActivity(), -1, new AbsHttpResponse<SendVerifySmsModel>() {
                    @Override
                    public void onSuccess(@NonNull SendVerifySmsModel sendVerifySmsModel, int param) {
                        btnNext.setEnabled(true);
                        ToastUtils.showMessage(getActivity(), getString(R.string.pay_sdk_set_password_send_sms_success));
                    }

                    @Override
                    public void onFailed(@NonNull HttpResponseError error, int param) {
                        // A failed send leaves Next disabled, so the user must request a code
                        // again before going on.
                        ApiErrorUtils.showSimpleApiErrorMsg(getActivity(), error);
                    }
                });
            }
        });
    }

    /**
     * Shows the first three digits and any digits after the eighth, masking the rest with five
     * asterisks; it reads the view, so it works only while the fragment's view exists.
     */
    public void refreshPhone(String phone) {
        TextView tvPhone = (TextView) getView().findViewById(R.id.pay_sdk_confirm_phone_num_tv_phone_num);
        if (TextUtils.isEmpty(phone)) {
            tvPhone.setText(phone + "*****");
        } else {
            // Numbers of three digits or fewer are shown whole, followed by the asterisks: "12"
            // becomes "12*****".
            if (phone.length() <= 3) {
                tvPhone.setText(phone + "*****");
            } else if (phone.length() <= 8) {
                // With four to eight digits nothing after the third is shown: "1234567" becomes
                // "123*****".
                tvPhone.setText(phone.substring(0, 3) + "*****");
            } else {
                // An 11-digit number such as "12345678901" becomes "123*****901".
                tvPhone.setText(phone.substring(0, 3) + "*****" + phone.substring(8));
            }
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.pay_sdk_confirm_phone_num_btn_next) {
            // Surrounding whitespace is trimmed, and an empty code is rejected with a message
            // before any request is made.
            final String code = mEtSmsCode.getText().toString().trim();
            if (TextUtils.isEmpty(code)) {
                ToastUtils.showMessage(getActivity(), getString(R.string.pay_sdk_set_password_sms_code_empty));
            } else {
                // The code is handed to the next step only on success; a failure shows the
                // server's error and leaves the user on this screen.
                AuthApi.verifySmsCode(getActivity(), code, -1, new AbsHttpResponse<BooleanResultModel>() {
                    @Override
                    public void onSuccess(@NonNull BooleanResultModel model, int param) {
                        ((IStepListener) getActivity()).onStepFinished(code);
                    }

                    @Override
                    public void onFailed(@NonNull HttpResponseError error, int param) {
                        ApiErrorUtils.showSimpleApiErrorMsg(getActivity(), error);
                    }
                });

            }
        }
    }
}
