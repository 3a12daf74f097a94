/*
 * Shows a dialog that pays an order from the account balance using the payment password. The
 * arguments supply the order info and whether a payment password already exists, and
 * refreshPayView shows either the password entry block or the set-password block. A completed
 * entry calls PayApi.payForThird with the purchase id, amount, the "balancepay" channel and the
 * password, showing a checking indicator while the request runs. The result reaches the host
 * through IStepListener.onStepFinished(ACTION_PAY, success, code, message). The close button and
 * dialog cancel call onStepCancel, and both the set-password and forgot-password clicks report
 * ACTION_BIND_NEW_CARD.
 */
package com.baijiahulian.pay.sdk.fragment;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import com.baijiahulian.pay.sdk.R;
import com.baijiahulian.pay.sdk.api.PayApi;
import com.baijiahulian.pay.sdk.api.model.OrderInfoModel;
import com.baijiahulian.pay.sdk.api.model.ThirdPayModel;
import com.baijiahulian.pay.sdk.api.utils.AbsHttpResponse;
import com.baijiahulian.pay.sdk.api.utils.HttpResponseError;
import com.baijiahulian.pay.sdk.listener.IStepListener;
import com.baijiahulian.pay.sdk.view.gridpasswordview.GridPasswordView;

/**
 * Description : 支付
 */
public class PayBalanceFragment extends DialogFragment implements View.OnClickListener {
    private static final String TAG = PayBalanceFragment.class.getSimpleName();

    /**
     * Argument keys: order_info must hold a Serializable OrderInfo, because mOrderInfo is
     * dereferenced when the price is shown and when paying.
     */
    public static final String INTENT_IN_SERIAL_ORDER_INFO = "order_info";
    public static final String INTENT_IN_BOOL_HAS_PWD = "has_pwd";

    /**
     * Passed as the first argument of onStepFinished so the host can tell which action finished.
     */
    public static final int ACTION_PAY = 1;
    public static final int ACTION_BIND_NEW_CARD = 3;

    /**
     * Defaults to false and is overwritten from the arguments in onActivityCreated;
     * Bundle.getBoolean also yields false when the key is absent.
     */
    private boolean mHasPayPwd;

    private GridPasswordView mGpOneKeyPay;

    private OrderInfoModel.OrderInfo mOrderInfo;

    public PayBalanceFragment() {
        mHasPayPwd = false;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // getDialog() is null when this DialogFragment is used as an ordinary embedded fragment,
        // so the window setup is skipped then.
        if (getDialog() != null) {
            getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
            getDialog().getWindow().setBackgroundDrawableResource(R.drawable.shape_pay_sdk_transparent_corner);
        }
        setStyle(DialogFragment.STYLE_NO_TITLE, R.style.PaySdkAppDialog);
        return inflater.inflate(R.layout.dialog_pay_sdk_do_pay_by_balance, container);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        mOrderInfo = (OrderInfoModel.OrderInfo) getArguments().getSerializable(INTENT_IN_SERIAL_ORDER_INFO);
        mHasPayPwd = getArguments().getBoolean(INTENT_IN_BOOL_HAS_PWD);

        final View view = getView();

        view.findViewById(R.id.dialog_pay_sdk_do_pay_iv_close).setOnClickListener(this);

        final View forgetView = view.findViewById(R.id.pay_sdk_do_pay_iv_one_key_passwd_forget_ll);
        forgetView.setOnClickListener(this);

        final View checkingView = view.findViewById(R.id.pay_sdk_do_pay_iv_one_key_passwd_tv_checking);
        // Hidden until a full password has been submitted.
        checkingView.setVisibility(View.GONE);

        // 支付密码
        mGpOneKeyPay = (GridPasswordView) view.findViewById(R.id.pay_sdk_do_pay_iv_one_key_passwd_gpv);
        mGpOneKeyPay.setOnPasswordChangedListener(new GridPasswordView.OnPasswordChangedListener() {
            @Override
            public void onChanged(String psw) {

            }

            @Override
            public void onMaxLength(String psw) {
                checkingView.setVisibility(View.VISIBLE);
                // The amount sent is need_pay_money, the same value shown in the price text. The
                // tag -1 is not read by either callback.
                PayApi.payForThird(getActivity(), mOrderInfo.purchase_id, mOrderInfo.need_pay_money, "balancepay", psw, -1, new AbsHttpResponse<ThirdPayModel>() {
                    @Override
                    public void onSuccess(@NonNull ThirdPayModel thirdPayModel, int tag) {
                        // The grid is cleared before the activity check, so the entry is wiped
                        // even if the response arrives after the dialog is detached. The checking
                        // indicator is left visible on success.
                        mGpOneKeyPay.clearPassword();
                        // getActivity() returns null once the fragment is detached; this check
                        // keeps a late response from dereferencing it.
                        if (getActivity() == null)
                            return;
                        ((IStepListener) getActivity()).onStepFinished(ACTION_PAY, true, thirdPayModel.code, thirdPayModel.msg);
                    }

                    @Override
                    public void onFailed(@NonNull HttpResponseError error, int tag) {
                        mGpOneKeyPay.clearPassword();
                        // Hides the indicator again so the user can retry after a failed payment.
                        checkingView.setVisibility(View.GONE);
                        if (getActivity() == null)
                            return;
                        ((IStepListener) getActivity()).onStepFinished(ACTION_PAY, false, error.getCode(), error.getReason());
                    }
                });
            }
        });

        final TextView priceTv = (TextView) view.findViewById(R.id.dialog_pay_sdk_do_pay_tv_price);
        priceTv.setText(String.format(getString(R.string.pay_sdk_rmb), mOrderInfo.need_pay_money));
        // Runs after mHasPayPwd has been read from the arguments, so the matching block is chosen.
        refreshPayView();
    }

    /**
     * Both blocks are hidden first, then one is shown. For example, with has_pwd true only the
     * with-password block appears and the set-password button gets no listener; with false the
     * without-password block appears and its button is wired. getView() must be non-null, so this
     * method only works after the view is created.
     */
    public void refreshPayView() {
        final View view = getView();
        final View oneKeyView1 = view.findViewById(R.id.dialog_pay_sdk_do_pay_ll_one_key_with_pwd);
        final View oneKeyView2 = view.findViewById(R.id.dialog_pay_sdk_do_pay_ll_one_key_without_pwd);
        oneKeyView1.setVisibility(View.GONE);
        oneKeyView2.setVisibility(View.GONE);
        if (mHasPayPwd)
            oneKeyView1.setVisibility(View.VISIBLE);
        else {
            oneKeyView2.setVisibility(View.VISIBLE);
            View btnSetPwd = view.findViewById(R.id.dialog_pay_sdk_do_pay_btn_set_pwd);
            btnSetPwd.setOnClickListener(this);
        }
    }

    /**
     * mGpOneKeyPay is null until onActivityCreated has run, so it is only cleared when it exists.
     * The host is then told the step was cancelled.
     */
    private void closeDialog() {
        if (mGpOneKeyPay != null)
            mGpOneKeyPay.clearPassword();

        ((IStepListener) getActivity()).onStepCancel();
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        // The host is notified before the base DialogFragment handles the cancel.
        closeDialog();
        super.onCancel(dialog);
    }

    @Override
    public void onClick(View view) {
        // Dispatches by view id. The close button only notifies the host and does not call dismiss
        // here. The set-password button and the forgot-password row both report
        // ACTION_BIND_NEW_CARD (3) with no other data.
        if (view.getId() == R.id.dialog_pay_sdk_do_pay_iv_close)
            closeDialog();
        else if (view.getId() == R.id.dialog_pay_sdk_do_pay_btn_set_pwd)
            ((IStepListener) getActivity()).onStepFinished(ACTION_BIND_NEW_CARD);
        else if (view.getId() == R.id.pay_sdk_do_pay_iv_one_key_passwd_forget_ll)
            ((IStepListener) getActivity()).onStepFinished(ACTION_BIND_NEW_CARD);
    }
}
