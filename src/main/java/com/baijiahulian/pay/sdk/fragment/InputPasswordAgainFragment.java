/*
 * Confirms a new payment password by comparing a second entry with the first one and then saving
 * it on the server. The first password and the SMS verification code come from the fragment
 * arguments. When the password grid fires its onMaxLength callback, a mismatching entry shows a
 * toast and clears the grid for another try. A matching entry is sent with the SMS code to
 * AuthApi.setPayPwd. On success the hosting activity, which must implement IStepListener, is told
 * the step finished with true; on failure the API error message is shown.
 */
package com.baijiahulian.pay.sdk.fragment;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.baijiahulian.pay.sdk.R;
import com.baijiahulian.pay.sdk.api.AuthApi;
import com.baijiahulian.pay.sdk.api.model.BooleanResultModel;
import com.baijiahulian.pay.sdk.api.utils.AbsHttpResponse;
import com.baijiahulian.pay.sdk.api.utils.ApiErrorUtils;
import com.baijiahulian.pay.sdk.api.utils.HttpResponseError;
import com.baijiahulian.pay.sdk.listener.IStepListener;
import com.baijiahulian.pay.sdk.listener.ITitleBarClickListener;
import com.baijiahulian.pay.sdk.utils.ToastUtils;
import com.baijiahulian.pay.sdk.view.gridpasswordview.GridPasswordView;

public class InputPasswordAgainFragment extends BaseFragment implements ITitleBarClickListener {
    private static final String TAG = InputPasswordAgainFragment.class.getSimpleName();

    /**
     * Argument keys that the caller must put in the fragment's arguments before onActivityCreated
     * runs.
     */
    public static final String INTENT_IN_STR_FIRST_PASSWORD = "first_password";
    public static final String INTENT_IN_STR_SMS = "sms";

    private String mFirstPassword;
    private String mVerifySms;

    @Override
    public String getTAG() {
        return TAG;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_pay_sdk_input_password_again, container, false);
    }

    @Override
    public boolean onBackButtonClick() {
        return false;
    }

    @Override
    public void onFinishClick() {

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // getArguments() is dereferenced without a check, so a fragment created without an
        // arguments Bundle throws here.
        mFirstPassword = getArguments().getString(INTENT_IN_STR_FIRST_PASSWORD);
        mVerifySms = getArguments().getString(INTENT_IN_STR_SMS);

        final GridPasswordView gpv = (GridPasswordView) getView().findViewById(R.id.pay_sdk_input_password_again_gpv);
        gpv.setOnPasswordChangedListener(new GridPasswordView.OnPasswordChangedListener() {
            @Override
            public void onChanged(String psw) {

            }

            @Override
            public void onMaxLength(String psw) {
                // If the first_password key was missing, mFirstPassword is null and equals returns
                // false, so every entry counts as a mismatch.
                if (!psw.equals(mFirstPassword)) {
                    // 两次输入支付密码不相符
                    ToastUtils.showMessage(getActivity(), getString(R.string.pay_sdk_set_password_pwd_not_match));
                    gpv.clearPassword();
                } else
                    AuthApi.setPayPwd(getActivity(), mVerifySms, psw, -1, new AbsHttpResponse<BooleanResultModel>() {
                        @Override
                        public void onSuccess(@NonNull BooleanResultModel booleanResultModel, int tag) {
                            ((IStepListener) getActivity()).onStepFinished(true);
                        }

                        @Override
                        public void onFailed(@NonNull HttpResponseError error, int tag) {
                            // Only the error message is shown; the grid keeps its entry and the
                            // step stays open.
                            ApiErrorUtils.showSimpleApiErrorMsg(getActivity(), error);
                        }
                    });
            }
        });
        // Triggers the grid's own click handling right after the listener is set, without waiting
        // for the user to tap it.
        gpv.performClick();
    }
}
