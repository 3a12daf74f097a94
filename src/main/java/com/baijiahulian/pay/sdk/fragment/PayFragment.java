/*
 * Shows a payment dialog that pays one order with one chosen bank card. The order, the card and
 * two flags come from the arguments bundle and are read in onActivityCreated. That method wires
 * every listener and then calls refreshPayView, which shows at most one of four panels: one-key
 * with password, one-key without password, one-off with CVV, and one-off without CVV. Every
 * outcome goes to the host activity, cast to IStepListener, as onStepFinished with an action code,
 * or as onStepCancel. The two one-off panels need an SMS request to succeed before paying, and
 * that response supplies the token the pay call sends.
 */
package com.baijiahulian.pay.sdk.fragment;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.baijiahulian.pay.sdk.R;
import com.baijiahulian.pay.sdk.activity.PayWebViewActivity;
import com.baijiahulian.pay.sdk.api.Constants;
import com.baijiahulian.pay.sdk.api.PayApi;
import com.baijiahulian.pay.sdk.api.model.BooleanResultModel;
import com.baijiahulian.pay.sdk.api.model.OneOffVerifyResultModel;
import com.baijiahulian.pay.sdk.api.model.OrderInfoModel;
import com.baijiahulian.pay.sdk.api.utils.AbsHttpResponse;
import com.baijiahulian.pay.sdk.api.utils.HttpResponseError;
import com.baijiahulian.pay.sdk.dialog.CommonDialog;
import com.baijiahulian.pay.sdk.image.ImageLoader;
import com.baijiahulian.pay.sdk.listener.IStepListener;
import com.baijiahulian.pay.sdk.utils.ToastUtils;
import com.baijiahulian.pay.sdk.view.GetSmsCodeTextView;
import com.baijiahulian.pay.sdk.view.gridpasswordview.GridPasswordView;

public class PayFragment extends DialogFragment implements View.OnClickListener {

    /**
     * Action codes sent as the first argument of onStepFinished: ACTION_PAY for every pay or
     * SMS-send result, ACTION_SELECT_OTHER when the bank row is tapped, and ACTION_BIND_NEW_CARD
     * when the set-password button is tapped.
     */
    public static final int ACTION_PAY = 1;
    public static final int ACTION_SELECT_OTHER = 2;
    public static final int ACTION_BIND_NEW_CARD = 3;

    /**
     * Argument keys the host must fill before showing the dialog; a missing boolean reads as
     * false, which hides the change-card arrow and picks the no-password panel for one-key cards.
     */
    public static final String INTENT_IN_SERIAL_ORDER_INFO = "order_info";
    public static final String INTENT_IN_SERIAL_BANK_INFO = "bank_info";
    public static final String INTENT_IN_BOOL_HAS_PWD = "has_pwd";
    public static final String INTENT_IN_BOOL_CAN_SELECT_OTHER = "can_select_other";

    private static final String TAG = PayFragment.class.getSimpleName();
    private OrderInfoModel.OrderInfo mOrderInfo;
    private OrderInfoModel.BankInfo mSelectedBank;
    private GridPasswordView mGpOneKeyPay;
    private int mOneKeyErrorTimes = 0;
    /**
     * Only consulted for one-key cards (pay_flag 1), where it chooses the password grid over the
     * set-password prompt.
     */
    private boolean mHasPayPwd = false;
    /**
     * When true, the bank row shows a change arrow and taps on it report ACTION_SELECT_OTHER; when
     * false, the row has no click listener.
     */
    private boolean mCanChangeBankCard;
    private TextView mTvOneOffC;
    private EditText mEtOneOffCvv;
    private EditText mEtOneOffCSms;

    private TextView mTvOneOffD;
    private EditText mEtOneOffDSms;

    private CommonDialog mResetPwdDialog;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.v(TAG, "onCreateView");
        // getDialog() is null when the fragment is embedded instead of shown as a dialog; the
        // no-title feature is requested here, before the dialog's content is set, because
        // requestWindowFeature fails once content exists.
        if (getDialog() != null) {
            getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
            getDialog().getWindow().setBackgroundDrawableResource(R.drawable.shape_pay_sdk_transparent_corner);
        }
        setStyle(DialogFragment.STYLE_NO_TITLE, R.style.PaySdkAppDialog);
        return inflater.inflate(R.layout.dialog_pay_sdk_do_pay, container);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The order info must be present, since its fields are read without null checks below; a
        // missing bank is tolerated only by refreshPayView, which logs and returns.
        mOrderInfo = (OrderInfoModel.OrderInfo) getArguments().getSerializable(INTENT_IN_SERIAL_ORDER_INFO);
        mSelectedBank = (OrderInfoModel.BankInfo) getArguments().getSerializable(INTENT_IN_SERIAL_BANK_INFO);
        mHasPayPwd = getArguments().getBoolean(INTENT_IN_BOOL_HAS_PWD);
        mCanChangeBankCard = getArguments().getBoolean(INTENT_IN_BOOL_CAN_SELECT_OTHER);

        View payView = getView();
        payView.findViewById(R.id.dialog_pay_sdk_do_pay_iv_close).setOnClickListener(this);

        final View helpView = payView.findViewById(R.id.pay_sdk_do_pay_iv_one_key_passwd_ll_help);
        final View errorView = payView.findViewById(R.id.pay_sdk_do_pay_iv_one_key_passwd_ll_pwd_error);
        final View checkingView = payView.findViewById(R.id.pay_sdk_do_pay_iv_one_key_passwd_tv_checking);
        // Initial state of the password status area: help text shown, error and "checking" hidden.
        helpView.setVisibility(View.VISIBLE);
        errorView.setVisibility(View.GONE);
        checkingView.setVisibility(View.GONE);

        mGpOneKeyPay = (GridPasswordView) payView.findViewById(R.id.pay_sdk_do_pay_iv_one_key_passwd_gpv);
        mGpOneKeyPay.setOnPasswordChangedListener(new GridPasswordView.OnPasswordChangedListener() {
            @Override
            public void onChanged(String psw) {
            }

            @Override
            public void onMaxLength(String psw) {
                helpView.setVisibility(View.GONE);
                errorView.setVisibility(View.GONE);
                checkingView.setVisibility(View.VISIBLE);
                PayApi.payForOneKey(getActivity(), mOrderInfo.purchase_id, mOrderInfo.need_pay_money, mSelectedBank.card_id, mSelectedBank.unique_id, mSelectedBank.card_type,
                        psw, -1, new AbsHttpResponse<BooleanResultModel>() {

                            @Override
                            public void onSuccess(@NonNull BooleanResultModel model, int param) {
                                // The grid is cleared on both outcomes so the next attempt starts
                                // empty; success leaves the checking indicator visible, and only
                                // failure restores the help text.
                                mGpOneKeyPay.clearPassword();
                                mOneKeyErrorTimes = 0;
                                // The response can arrive after the fragment has been detached,
                                // when getActivity() returns null, so the host is only notified
                                // while attached.
                                if (getActivity() != null) ((IStepListener) getActivity()).onStepFinished(ACTION_PAY, model.isSuccess, model.code, model.msg);
                            }

                            @Override
                            public void onFailed(@NonNull HttpResponseError error, int param) {
                                mGpOneKeyPay.clearPassword();
                                checkingView.setVisibility(View.GONE);
                                helpView.setVisibility(View.VISIBLE);
                                if (getActivity() != null) ((IStepListener) getActivity()).onStepFinished(ACTION_PAY, false, error.getCode(), error.getReason());
                            }
                        });
            }
        });

        TextView tvPrice = (TextView) payView.findViewById(R.id.dialog_pay_sdk_do_pay_tv_price);
        // pay_sdk_rmb is a format string filled with the amount due.
        tvPrice.setText(String.format(getString(R.string.pay_sdk_rmb), mOrderInfo.need_pay_money));

        payView.findViewById(R.id.pay_sdk_do_pay_iv_one_key_passwd_help).setOnClickListener(this);
        payView.findViewById(R.id.pay_sdk_do_pay_iv_one_key_passwd_help2).setOnClickListener(this);

        mEtOneOffCvv = (EditText) payView.findViewById(R.id.dialog_pay_sdk_do_pay_et_one_off_c_cvv);
        mEtOneOffCSms = (EditText) payView.findViewById(R.id.dialog_pay_sdk_do_pay_et_one_off_c_sms);
        GetSmsCodeTextView gscOneOffC = (GetSmsCodeTextView) payView.findViewById(R.id.dialog_pay_sdk_do_pay_gsc_one_off_c);
        mTvOneOffC = (TextView) payView.findViewById(R.id.dialog_pay_sdk_do_pay_tv_one_off_c_sms_sent);
        final View payOneOffC = payView.findViewById(R.id.dialog_pay_sdk_do_pay_btn_one_off_c_do_pay);

        final TextView oneOffCNotice = (TextView) payView.findViewById(R.id.dialog_pay_sdk_do_pay_tv_one_off_c_notice);
        // The pay button starts disabled and is enabled only by a successful SMS send, which is
        // also the only place the tags read by the pay click are set.
        payOneOffC.setEnabled(false);
        gscOneOffC.registerOnClickListener(new GetSmsCodeTextView.OnClickListener() {
            @Override
            public void onClick() {
                // Each new SMS request disables paying again, so the button cannot be pressed
                // while a fresh token is still pending.
                payOneOffC.setEnabled(false);
                oneOffCNotice.setText(getString(R.string.pay_sdk_pay_sending_sms));
                oneOffCNotice.setVisibility(View.VISIBLE);
                PayApi.sendOneOffSms(getActivity(), mOrderInfo.purchase_id, mOrderInfo.need_pay_money, mSelectedBank.unique_id, mSelectedBank.card_type,
                        -1, new AbsHttpResponse<OneOffVerifyResultModel>() {
                            @Override
                            public void onSuccess(@NonNull OneOffVerifyResultModel oneOffSendSmsResultModel, int param) {
                                oneOffCNotice.setVisibility(View.GONE);
                                mTvOneOffC.setVisibility(View.VISIBLE);
                                payOneOffC.setEnabled(true);

                                // The SMS response is kept on the SMS field: third_type as the
                                // plain view tag and the token under the field's own id as key.
                                // The pay click reads them back with the same two keys.
                                mEtOneOffCSms.setTag(oneOffSendSmsResultModel.data.third_type);
                                mEtOneOffCSms.setTag(R.id.dialog_pay_sdk_do_pay_et_one_off_c_sms, oneOffSendSmsResultModel.data.token);
                            }

                            @Override
                            public void onFailed(@NonNull HttpResponseError error, int param) {
                                oneOffCNotice.setVisibility(View.GONE);
                                // An SMS-send failure is reported to the host as a failed
                                // ACTION_PAY carrying the server's code and reason.
                                if (getActivity() != null) ((IStepListener) getActivity()).onStepFinished(ACTION_PAY, false, error.getCode(), error.getReason());
                            }
                        });
            }
        });

        payOneOffC.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String cvv = mEtOneOffCvv.getText().toString().trim();
                String sms = mEtOneOffCSms.getText().toString().trim();
                // Unboxing the tag requires that an SMS send has succeeded, which the button's
                // enabled state ensures; an unset tag would be null and throw here.
                int thirdType = (Integer) mEtOneOffCSms.getTag();
                String token = (String) mEtOneOffCSms.getTag(R.id.dialog_pay_sdk_do_pay_et_one_off_c_sms);
                // CVV is checked before the SMS code, so when both are empty only the CVV message
                // is shown and no request is made.
                if (TextUtils.isEmpty(cvv)) {
                    ToastUtils.showMessage(getActivity(), getString(R.string.pay_sdk_pay_cvv_empty));
                } else if (TextUtils.isEmpty(sms)) {
                    ToastUtils.showMessage(getActivity(), getString(R.string.pay_sdk_pay_sms_empty));
                } else {
                    // The "SMS sent" hint is replaced by the paying notice for the duration of the
                    // request.
                    mTvOneOffC.setVisibility(View.GONE);
                    oneOffCNotice.setText(getString(R.string.pay_sdk_pay_paying));
                    oneOffCNotice.setVisibility(View.VISIBLE);
                    PayApi.payForOneOff(getActivity(), mOrderInfo.purchase_id, mOrderInfo.need_pay_money,
                            mSelectedBank.unique_id, mSelectedBank.card_type, sms, cvv,
                            token,
                            thirdType,
                            -1, new AbsHttpResponse<BooleanResultModel>() {
                                @Override
                                public void onSuccess(@NonNull BooleanResultModel model, int param) {
                                    oneOffCNotice.setVisibility(View.GONE);
                                    if (getActivity() != null) ((IStepListener) getActivity()).onStepFinished(ACTION_PAY, model.isSuccess, model.code, model.msg);
                                }

                                @Override
                                public void onFailed(@NonNull HttpResponseError error, int param) {
                                    oneOffCNotice.setVisibility(View.GONE);
                                    if (getActivity() != null) ((IStepListener) getActivity()).onStepFinished(ACTION_PAY, false, error.getCode(), error.getReason());
                                }
                            });
                }
            }
        });

        // The second one-off panel mirrors the first without a CVV field; its token is keyed on
        // its own SMS field id, so the two panels' tags never mix.
        mEtOneOffDSms = (EditText) payView.findViewById(R.id.dialog_pay_sdk_do_pay_et_one_off_d_sms);
        GetSmsCodeTextView gscOneOffD = (GetSmsCodeTextView) payView.findViewById(R.id.dialog_pay_sdk_do_pay_gsc_one_off_d);
        mTvOneOffD = (TextView) payView.findViewById(R.id.dialog_pay_sdk_do_pay_tv_one_off_d_sms_sent);
        final View payOneOffD = payView.findViewById(R.id.dialog_pay_sdk_do_pay_btn_one_off_d_do_pay);

        final TextView oneOffDNotice = (TextView) payView.findViewById(R.id.dialog_pay_sdk_do_pay_tv_one_off_d_notice);
        payOneOffD.setEnabled(false);

        gscOneOffD.registerOnClickListener(new GetSmsCodeTextView.OnClickListener() {
            @Override
            public void onClick() {
                payOneOffD.setEnabled(false);
                oneOffDNotice.setText(getString(R.string.pay_sdk_pay_sending_sms));
                oneOffDNotice.setVisibility(View.VISIBLE);
                PayApi.sendOneOffSms(getActivity(), mOrderInfo.purchase_id, mOrderInfo.need_pay_money, mSelectedBank.unique_id, mSelectedBank.card_type,
                        -1, new AbsHttpResponse<OneOffVerifyResultModel>() {

                            @Override
                            public void onSuccess(@NonNull OneOffVerifyResultModel oneOffSendSmsResultModel, int param) {
                                oneOffDNotice.setVisibility(View.GONE);
                                mTvOneOffD.setVisibility(View.VISIBLE);
                                payOneOffD.setEnabled(true);

                                mEtOneOffDSms.setTag(oneOffSendSmsResultModel.data.third_type);
                                mEtOneOffDSms.setTag(R.id.dialog_pay_sdk_do_pay_et_one_off_d_sms, oneOffSendSmsResultModel.data.token);
                            }

                            @Override
                            public void onFailed(@NonNull HttpResponseError error, int param) {
                                oneOffDNotice.setVisibility(View.GONE);
                                if (getActivity() != null) ((IStepListener) getActivity()).onStepFinished(ACTION_PAY, false, error.getCode(), error.getReason());
                            }
                        });
            }
        });

        payOneOffD.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String sms = mEtOneOffDSms.getText().toString().trim();
                int thirdType = (Integer) mEtOneOffDSms.getTag();
                String token = (String) mEtOneOffDSms.getTag(R.id.dialog_pay_sdk_do_pay_et_one_off_d_sms);

                if (TextUtils.isEmpty(sms)) {
                    ToastUtils.showMessage(getActivity(), getString(R.string.pay_sdk_pay_sms_empty));
                } else {
                    oneOffDNotice.setText(getString(R.string.pay_sdk_pay_paying));
                    oneOffDNotice.setVisibility(View.VISIBLE);
                    mTvOneOffD.setVisibility(View.GONE);
                    // This panel has no CVV, so null is sent in its place.
                    PayApi.payForOneOff(getActivity(), mOrderInfo.purchase_id, mOrderInfo.need_pay_money,
                            mSelectedBank.unique_id, mSelectedBank.card_type, sms, null,
                            token,
                            thirdType,
                            -1, new AbsHttpResponse<BooleanResultModel>() {
                                @Override
                                public void onSuccess(@NonNull BooleanResultModel model, int param) {
                                    oneOffDNotice.setVisibility(View.GONE);
                                    if (getActivity() != null) ((IStepListener) getActivity()).onStepFinished(ACTION_PAY, model.isSuccess, model.code, model.msg);
                                }

                                @Override
                                public void onFailed(@NonNull HttpResponseError error, int param) {
                                    oneOffDNotice.setVisibility(View.GONE);
                                    if (getActivity() != null) ((IStepListener) getActivity()).onStepFinished(ACTION_PAY, false, error.getCode(), error.getReason());
                                }
                            });
                }
            }
        });

        // The panel is chosen only after every listener above is attached, because refreshPayView
        // reads mTvOneOffC and mTvOneOffD, which are assigned earlier in this method.
        refreshPayView();
    }

    /**
     * Rebuilds the bank row and decides which payment panel is visible from mSelectedBank,
     * mHasPayPwd and mCanChangeBankCard. It must run after the view exists, because getView() is
     * dereferenced. With no bank it logs and leaves the inflated layout untouched.
     */
    public void refreshPayView() {
        if (mSelectedBank == null) {
            Log.e(TAG, "select bank is null");
            return;
        }
        View view = getView();
        ImageView iv = (ImageView) view.findViewById(R.id.dialog_pay_sdk_do_pay_iv_bank);
        TextView tv = (TextView) view.findViewById(R.id.dialog_pay_sdk_do_pay_tv_name);
        View ivChange = view.findViewById(R.id.dialog_pay_sdk_do_pay_iv_select);
        ImageLoader.displayImage(mSelectedBank.icon_url, iv);
        tv.setText(mSelectedBank.title);
        if (mCanChangeBankCard) {
            ivChange.setVisibility(View.VISIBLE);
            view.findViewById(R.id.dialog_pay_sdk_do_pay_ll_select_bank).setOnClickListener(this);
        } else {
            ivChange.setVisibility(View.GONE);
            view.findViewById(R.id.dialog_pay_sdk_do_pay_ll_select_bank).setOnClickListener(null);
        }

        View oneKeyWithPwd = view.findViewById(R.id.dialog_pay_sdk_do_pay_ll_one_key_with_pwd);
        View oneKeyWithOutPwd = view.findViewById(R.id.dialog_pay_sdk_do_pay_ll_one_key_without_pwd);
        View oneKeyOffC = view.findViewById(R.id.dialog_pay_sdk_do_pay_ll_one_off_c);
        View oneKeyOffD = view.findViewById(R.id.dialog_pay_sdk_do_pay_ll_one_off_d);

        // Both "SMS sent" hints are reset to hidden and filled with the card owner's mobile
        // number, ready to appear after a successful send.
        mTvOneOffC.setVisibility(View.GONE);
        mTvOneOffC.setText(String.format(getString(R.string.pay_sdk_sms_send_success), mSelectedBank.owner_mobile));

        mTvOneOffD.setVisibility(View.GONE);
        mTvOneOffD.setText(String.format(getString(R.string.pay_sdk_sms_send_success), mSelectedBank.owner_mobile));

        // All four panels are hidden first so that at most one is visible afterwards. For example,
        // pay_flag 0 with card_type "C" shows only the CVV panel, and pay_flag 1 with no password
        // shows only the set-password prompt.
        oneKeyWithPwd.setVisibility(View.GONE);
        oneKeyWithOutPwd.setVisibility(View.GONE);
        oneKeyOffC.setVisibility(View.GONE);
        oneKeyOffD.setVisibility(View.GONE);

        // pay_flag 1: one-key payment, 0: one-off (quick) payment
        if (mSelectedBank.pay_flag == 1) {
            if (mHasPayPwd) {
                oneKeyWithPwd.setVisibility(View.VISIBLE);
            } else {
                oneKeyWithOutPwd.setVisibility(View.VISIBLE);
                final View setPwd = view.findViewById(R.id.dialog_pay_sdk_do_pay_btn_set_pwd);
                setPwd.setOnClickListener(this);
            }
        } else if (mSelectedBank.pay_flag == 0) {
            // Any card_type other than "C", including null, falls through to the no-CVV panel.
            if ("C".equals(mSelectedBank.card_type)) {
                oneKeyOffC.setVisibility(View.VISIBLE);
            } else {
                oneKeyOffD.setVisibility(View.VISIBLE);
            }
        } else {
            // For any other pay_flag value no panel is shown; the method only logs an error.
            Log.e(TAG, "没开通快捷也没开通一键支付！！");
        }
    }

    /**
     * Clears any half-entered password and tells the host the step was cancelled; the host
     * receives onStepCancel, and this method itself does not dismiss the dialog.
     */
    private void closeDialog() {
        if (mGpOneKeyPay != null) {
            mGpOneKeyPay.clearPassword();
        }
        ((IStepListener) getActivity()).onStepCancel();
    }

    @Override
    public void onCancel(final DialogInterface dialog) {
        // Back presses and outside touches that cancel the dialog go through the same path as the
        // close icon.
        closeDialog();
        super.onCancel(dialog);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.dialog_pay_sdk_do_pay_iv_close) {
            closeDialog();
        } else if (v.getId() == R.id.dialog_pay_sdk_do_pay_ll_select_bank) {
            ((IStepListener) getActivity()).onStepFinished(ACTION_SELECT_OTHER);
        } else if (v.getId() == R.id.dialog_pay_sdk_do_pay_btn_set_pwd) {
            ((IStepListener) getActivity()).onStepFinished(ACTION_BIND_NEW_CARD);
        } else if (v.getId() == R.id.pay_sdk_do_pay_iv_one_key_passwd_help
                || v.getId() == R.id.pay_sdk_do_pay_iv_one_key_passwd_help2) {
            // Both help icons open the same web page in PayWebViewActivity.
            PayWebViewActivity.launch(getActivity(), Constants.API_H5_ONE_KEY);
        }
    }
}
