/*
 * Collects a cardholder's details for paying an order by bank card, and runs a two-step exchange
 * with BankApi: bind first, then pay. The bank and card type come from the arguments, from a card
 * fetched by id, or from a bank picked in SelectBankActivity. refreshBankInfo then chooses whether
 * the credit or the debit field group is shown, and points the shared phone, SMS and send-SMS
 * references at that group. Text watchers enable the send-SMS views and the submit button from
 * what has been typed. The submit button's tag holds the current step, and the final result goes
 * to the host activity through IStepListener.
 */
package com.baijiahulian.pay.sdk.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.baijiahulian.pay.sdk.PayErrorCode;
import com.baijiahulian.pay.sdk.R;
import com.baijiahulian.pay.sdk.activity.PayWebViewActivity;
import com.baijiahulian.pay.sdk.activity.SelectBankActivity;
import com.baijiahulian.pay.sdk.api.BankApi;
import com.baijiahulian.pay.sdk.api.Constants;
import com.baijiahulian.pay.sdk.api.model.BindCardPayResultModel;
import com.baijiahulian.pay.sdk.api.model.CardInfoModel;
import com.baijiahulian.pay.sdk.api.model.ItemBankInfo;
import com.baijiahulian.pay.sdk.api.model.OneOffVerifyResultModel;
import com.baijiahulian.pay.sdk.api.model.OrderInfoModel;
import com.baijiahulian.pay.sdk.api.utils.AbsHttpResponse;
import com.baijiahulian.pay.sdk.api.utils.ApiErrorUtils;
import com.baijiahulian.pay.sdk.api.utils.HttpResponseError;
import com.baijiahulian.pay.sdk.dialog.CommonDialog;
import com.baijiahulian.pay.sdk.dialog.LoadingDialog;
import com.baijiahulian.pay.sdk.image.ImageLoader;
import com.baijiahulian.pay.sdk.listener.IStepListener;
import com.baijiahulian.pay.sdk.listener.ITitleBarClickListener;
import com.baijiahulian.pay.sdk.utils.CommonUtils;
import com.baijiahulian.pay.sdk.utils.ToastUtils;
import com.baijiahulian.pay.sdk.view.GetSmsCodeTextView;

public class FillCardInfoFragment extends BaseFragment implements ITitleBarClickListener, View.OnClickListener {
    private static final String TAG = FillCardInfoFragment.class.getSimpleName();
    /**
     * Request code for SelectBankActivity; onActivityResult reads the picked bank only for this
     * code.
     */
    private static final int CODE_SELECT_BANK = 200;
    /**
     * Argument keys read in onActivityCreated. Card number and card id are strings; order info and
     * bank info are Serializable objects.
     */
    public static final String INTENT_IN_STR_CARD_NUM = "card_num";
    public static final String INTENT_IN_STR_CARD_ID = "card_id";
    public static final String INTENT_IN_SERIAL_ORDER_INFO = "order_info";
    public static final String INTENT_IN_SERIAL_BANK_INFO = "bank_info";

    /**
     * Values stored as the submit button's tag. bindAndPay reads the tag to decide whether to send
     * the bind request or the pay request.
     */
    private static final int SUBMIT_STEP_BIND = 1;
    private static final int SUBMIT_STEP_PAY = 2;

    private View mViewSelectBank;
    private ImageView mIvBankIcon;
    private TextView mTvBankName;
    private ImageView mIvSelectBank;
    View mViewCreditCard;
    View mViewDebitCard;
    private EditText mEtUserName;
    private EditText mEtUserID;
    private EditText mEtPhoneC;
    private EditText mEtSmsC;
    private EditText mEtPhoneD;
    private EditText mEtSmsD;

    private EditText mEtCreditCVV;
    private EditText mEtPeriod;
    private CheckBox mCbAgreement;
    private View mViewSubmit;
    private GetSmsCodeTextView mViewSendSms;
    private GetSmsCodeTextView mViewSendSmsC;
    private GetSmsCodeTextView mViewSendSmsD;

    /**
     * These point at the phone and SMS inputs of the visible group, credit or debit. They are set
     * either in the default branch of onActivityCreated or in refreshBankInfo, before any watcher
     * is registered. checkInput and bindAndPay read them, so they must never be left null.
     */
    private EditText mEtPhoneResult;
    private EditText mEtSmsResult;

    /**
     * Null means no usable bank has been chosen, and bindAndPay stops with a toast in that case.
     */
    private ItemBankInfo mBankInfo;
    private String mCardType;
    private String mCardNo;
    private String mCardId;
    private String mBankCode;
    private OrderInfoModel.OrderInfo mOrderInfo;

    private String mPayToken; // for SUBMIT_STEP_PAY bind and pay
    /**
     * Returned by a successful bind and passed back unchanged in the pay request, together with
     * mPayToken.
     */
    private int mThirdType;

    private LoadingDialog mDialog = LoadingDialog.getInstance();
    /**
     * Built on the first help request and reused afterwards, so the title and content set by that
     * first call stay in place for later calls.
     */
    private CommonDialog mHelpDialog;

    @Override
    public String getTAG() {
        return TAG;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_pay_sdk_fill_card_info, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        mViewSelectBank = getView().findViewById(R.id.pay_sdk_fill_card_info_ll_select_bank);
        mIvBankIcon = (ImageView) getView().findViewById(R.id.pay_sdk_fill_card_info_iv_bank_icon);
        mTvBankName = (TextView) getView().findViewById(R.id.pay_sdk_fill_card_info_tv_bank_name);
        mIvSelectBank = (ImageView) getView().findViewById(R.id.pay_sdk_fill_card_info_iv_select_bank);

        mViewCreditCard = getView().findViewById(R.id.pay_sdk_fill_card_info_ll_credit_card);
        mViewDebitCard = getView().findViewById(R.id.pay_sdk_fill_card_info_ll_debit_card);
        mEtUserName = (EditText) getView().findViewById(R.id.pay_sdk_fill_card_info_et_user_name);
        mEtUserID = (EditText) getView().findViewById(R.id.pay_sdk_fill_card_info_et_user_id);
        mEtPhoneC = (EditText) getView().findViewById(R.id.pay_sdk_fill_card_info_et_phone_number);
        mEtSmsC = (EditText) getView().findViewById(R.id.pay_sdk_fill_card_info_et_sms_code);
        mEtPhoneD = (EditText) getView().findViewById(R.id.pay_sdk_fill_card_info_et_phone_number_debit);
        mEtSmsD = (EditText) getView().findViewById(R.id.pay_sdk_fill_card_info_et_sms_code_debit);

        mEtPeriod = (EditText) getView().findViewById(R.id.pay_sdk_fill_card_info_et_period);
        mEtCreditCVV = (EditText) getView().findViewById(R.id.pay_sdk_fill_card_info_et_cvv);
        mCbAgreement = (CheckBox) getView().findViewById(R.id.pay_sdk_fill_card_info_cb_user_agreement);
        mViewSubmit = getView().findViewById(R.id.pay_sdk_fill_card_info_btn_submit);
        // The button starts at the bind step and disabled. smsWatcher enables it only once an SMS
        // code has been typed.
        mViewSubmit.setTag(SUBMIT_STEP_BIND);
        mViewSubmit.setEnabled(false);
        mViewSubmit.setOnClickListener(this);
        mViewSendSmsC = (GetSmsCodeTextView) getView().findViewById(R.id.pay_sdk_fill_card_info_gsc_get_sms_code);   // credit card
        mViewSendSmsD = (GetSmsCodeTextView) getView().findViewById(R.id.pay_sdk_fill_card_info_gsc_get_sms_code_debit); // debit card
        // Both send-SMS views stay disabled until inputWatcher finds every required field filled
        // for the current group.
        mViewSendSmsC.setEnabled(false);
        mViewSendSmsD.setEnabled(false);
        // Pressing either "get SMS code" view runs the bind step through the submit button, so it
        // first sets the step tag back to the bind step.
        GetSmsCodeTextView.OnClickListener gscClickListener = new GetSmsCodeTextView.OnClickListener() {
            @Override
            public void onClick() {
                mViewSubmit.setTag(SUBMIT_STEP_BIND);
                bindAndPay(mViewSubmit);
            }
        };
        mViewSendSmsC.registerOnClickListener(gscClickListener);
        mViewSendSmsD.registerOnClickListener(gscClickListener);
        // Each send-SMS view gets this check listener, and shouldCountDown answers with
        // checkInput, the same required-field test that inputWatcher uses.
        GetSmsCodeTextView.OnCheckListener gscCheckListener = new GetSmsCodeTextView.OnCheckListener() {
            @Override
            public boolean shouldCountDown() {
                return checkInput();
            }
        };
        mViewSendSmsC.registerCheckListener(gscCheckListener);
        mViewSendSmsD.registerCheckListener(gscCheckListener);


        getView().findViewById(R.id.pay_sdk_fill_card_info_tv_custom_phone).setOnClickListener(this);
        getView().findViewById(R.id.pay_sdk_fill_card_info_tv_agreement).setOnClickListener(this);
        getView().findViewById(R.id.pay_sdk_fill_card_info_iv_phone_number).setOnClickListener(this);
        getView().findViewById(R.id.pay_sdk_fill_card_info_iv_phone_number_debit).setOnClickListener(this);

        // getArguments() is dereferenced without a null check, so this fragment must always be
        // created with an arguments bundle.
        if (getArguments().containsKey(INTENT_IN_SERIAL_ORDER_INFO)) {
            mOrderInfo = (OrderInfoModel.OrderInfo) getArguments().getSerializable(INTENT_IN_SERIAL_ORDER_INFO);
        }
        if (getArguments().containsKey(INTENT_IN_SERIAL_BANK_INFO)) {
            mBankInfo = (ItemBankInfo) getArguments().getSerializable(INTENT_IN_SERIAL_BANK_INFO);
            // The card number is taken before the validity check below, so it is kept even if the
            // bank info is then discarded.
            if (mBankInfo != null && !TextUtils.isEmpty(mBankInfo.cardNo)) {
                mCardNo = mBankInfo.cardNo;
            }
            // Bank info without a code or a card type is dropped. For example, an item with a code
            // but an empty card_type leads to the select-bank branch below.
            if (mBankInfo != null && (TextUtils.isEmpty(mBankInfo.code) || TextUtils.isEmpty(mBankInfo.card_type))) {
                mBankInfo = null;
            }
        }
        // An explicit card number replaces the one from the bank info here. refreshBankInfo then
        // writes mBankInfo.cardNo back over it whenever that value is non-empty.
        if (getArguments().containsKey(INTENT_IN_STR_CARD_NUM)) {
            mCardNo = getArguments().getString(INTENT_IN_STR_CARD_NUM);
        }
        if (getArguments().containsKey(INTENT_IN_STR_CARD_ID)) {
            mCardId = getArguments().getString(INTENT_IN_STR_CARD_ID);
        }
        // init bank info, default debit card
        if (mBankInfo != null) {
            mIvSelectBank.setVisibility(View.GONE);
            refreshBankInfo();
        } else {
            mIvBankIcon.setVisibility(View.GONE);
            mIvSelectBank.setVisibility(View.VISIBLE);
            mViewSelectBank.setOnClickListener(this);
            mViewDebitCard.setVisibility(View.VISIBLE);
            mViewCreditCard.setVisibility(View.GONE);
            mEtPhoneResult = mEtPhoneD;
            mEtSmsResult = mEtSmsD;
            mViewSendSms = mViewSendSmsD;
        }

        // Enables submit whenever the visible SMS field holds any text. inputWatcher can disable
        // it again, but never enables it.
        TextWatcher smsWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                String content = s.toString();
                if (TextUtils.isEmpty(content)) {
                    mViewSubmit.setEnabled(false);
                } else {
                    mViewSubmit.setEnabled(true);
                }
            }
        };
        mEtSmsC.addTextChangedListener(smsWatcher);
        mEtSmsD.addTextChangedListener(smsWatcher);

        // Runs after each edit to the identity, phone, CVV or period fields. It enables only the
        // send-SMS view of the current group, but on failure it disables both that view and
        // submit.
        TextWatcher inputWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (checkInput()) {
                    mViewSendSms.setEnabled(true);
                } else {
                    mViewSubmit.setEnabled(false);
                    mViewSendSms.setEnabled(false);
                }
            }
        };
        mEtUserName.addTextChangedListener(inputWatcher);
        mEtUserID.addTextChangedListener(inputWatcher);
        mEtPhoneC.addTextChangedListener(inputWatcher);
        mEtPhoneD.addTextChangedListener(inputWatcher);
        mEtCreditCVV.addTextChangedListener(inputWatcher);
        mEtPeriod.addTextChangedListener(inputWatcher);


        // Both watchers are registered above, so these prefills already run inputWatcher and
        // update the send-SMS view.
        if (!TextUtils.isEmpty(Constants.USER_NAME)) {
            mEtUserName.setText(Constants.USER_NAME);
        }
        if (!TextUtils.isEmpty(Constants.USER_ID)) {
            mEtUserID.setText(Constants.USER_ID);
        }

        // A card id means an already-known card. The bank row is locked, and the card's details
        // are fetched to fill in the bank, the name, the ID and the phone.
        if (!TextUtils.isEmpty(mCardId)) {
            mIvSelectBank.setVisibility(View.GONE);
            mViewSelectBank.setOnClickListener(null);
            mViewSelectBank.setClickable(false);
            final LoadingDialog dialog = LoadingDialog.getInstance();
            dialog.show(getChildFragmentManager(), TAG + "_card_info");
            BankApi.getCardInfo(getActivity(), mCardId, -1, new AbsHttpResponse<CardInfoModel>() {
                @Override
                public void onSuccess(@NonNull CardInfoModel cardInfoModel, int id) {
                    dialog.dismiss();
                    // A response missing either the card section or the bank section ends the step
                    // with ERROR_RETURN_FAILE.
                    if (cardInfoModel.data.card_info == null || cardInfoModel.data.bank_info == null) {
                        ((IStepListener) getActivity()).onStepFinished(PayErrorCode.ERROR_RETURN_FAILE, "");
                    } else {
                        ImageLoader.displayImage(cardInfoModel.data.bank_info.icon_url, mIvBankIcon);
                        // Only the last four digits are shown. For example, "123456789" (length 9)
                        // gives substring(5) = "6789", while a number of four or fewer characters
                        // is shown whole.
                        String lastNum = "";
                        if (!TextUtils.isEmpty(cardInfoModel.data.card_info.card_no)) {
                            int length = cardInfoModel.data.card_info.card_no.length();
                            if (length > 4) {
                                lastNum = cardInfoModel.data.card_info.card_no.substring(length - 4);
                            } else {
                                lastNum = cardInfoModel.data.card_info.card_no;
                            }
                        }
                        // The label is the bank name, then the credit or debit label chosen by
                        // card_type "C", then the last digits, separated by spaces.
                        String showName = cardInfoModel.data.bank_info.name + " "
                                + (cardInfoModel.data.card_info.card_type.equals("C") ?
                                getString(R.string.pay_sdk_credit_card) : getString(R.string.pay_sdk_debit_card))
                                + " " + lastNum;
                        // A fresh ItemBankInfo is built from the response so that refreshBankInfo
                        // can set the code, card type, card number and visible group, just as for
                        // a picked bank.
                        mBankInfo = new ItemBankInfo();
                        mBankInfo.code = cardInfoModel.data.bank_info.code;
                        mBankInfo.card_type = cardInfoModel.data.card_info.card_type;
                        mBankInfo.cardNo = cardInfoModel.data.card_info.card_no;
                        mBankInfo.show_name = showName;
                        refreshBankInfo();

                        // The name and ID are locked to the stored card. The phone goes into both
                        // groups, so whichever group refreshBankInfo showed is already filled.
                        mEtUserName.setText(cardInfoModel.data.card_info.card_name);
                        mEtUserName.setEnabled(false);
                        mEtUserID.setText(cardInfoModel.data.card_info.card_id_no);
                        mEtUserID.setEnabled(false);
                        mEtPhoneC.setText(cardInfoModel.data.card_info.card_phone);
                        mEtPhoneD.setText(cardInfoModel.data.card_info.card_phone);
                    }
                }

                @Override
                public void onFailed(@NonNull HttpResponseError error, int id) {
                    // On failure the error is shown, and its code and reason are passed to the
                    // host activity as the step result.
                    dialog.dismiss();
                    ApiErrorUtils.showSimpleApiErrorMsg(getActivity(), error);
                    ((IStepListener) getActivity()).onStepFinished(error.getCode(), error.getReason());
                }
            });
        }
    }

    /**
     * Copies mBankInfo into mBankCode and mCardType, and into mCardNo when its cardNo is
     * non-empty. It shows the icon and the name (show_name, else name) and switches the visible
     * group. Card type "C" selects the credit group; any other value, including null, selects
     * debit. The caller must make sure mBankInfo is non-null.
     */
    private void refreshBankInfo() {
        mIvBankIcon.setVisibility(View.VISIBLE);
        mBankCode = mBankInfo.code;
        if (!TextUtils.isEmpty(mBankInfo.cardNo)) {
            mCardNo = mBankInfo.cardNo;
        }
        mCardType = mBankInfo.card_type;
        ImageLoader.displayImage(mBankInfo.icon_url, mIvBankIcon);
        String showName;
        if (TextUtils.isEmpty(mBankInfo.show_name)) {
            showName = mBankInfo.name;
        } else {
            showName = mBankInfo.show_name;
        }
        mTvBankName.setText(showName);

        if ("C".equals(mCardType)) {
            mViewCreditCard.setVisibility(View.VISIBLE);
            mViewDebitCard.setVisibility(View.GONE);

            mEtPhoneResult = mEtPhoneC;
            mEtSmsResult = mEtSmsC;

            mViewSendSms = mViewSendSmsC;
        } else {
            mViewDebitCard.setVisibility(View.VISIBLE);
            mViewCreditCard.setVisibility(View.GONE);

            mEtPhoneResult = mEtPhoneD;
            mEtSmsResult = mEtSmsD;

            mViewSendSms = mViewSendSmsD;
        }
    }

    /**
     * Returns true when the trimmed name, ID and current-group phone are all non-empty, and, for
     * card type "C", also the CVV and period. Only presence is tested here; formats are checked in
     * bindAndPay.
     */
    private boolean checkInput() {
        boolean result = true;
        String userName = mEtUserName.getText().toString().trim();
        String userID = mEtUserID.getText().toString().trim();
        String userPhone = mEtPhoneResult.getText().toString().trim();
        String creditCVV = mEtCreditCVV.getText().toString().trim();
        String creditPeriod = mEtPeriod.getText().toString().trim();
        if (TextUtils.isEmpty(userName) || TextUtils.isEmpty(userID) || TextUtils.isEmpty(userPhone)
                || ("C".equals(mCardType) && (TextUtils.isEmpty(creditCVV) || TextUtils.isEmpty(creditPeriod)))) {
            result = false;
        }
        return result;
    }

    /**
     * Validates in a fixed order: bank chosen, required fields, name, ID, phone, then for credit
     * cards the CVV and period, then the agreement. Each failure shows a toast and resets the
     * current send-SMS view before returning. After that, the tag on v picks the bind request or
     * the pay request.
     */
    private void bindAndPay(View v) {
        if (mBankInfo == null) {
            ToastUtils.showMessage(getActivity(), getString(R.string.pay_sdk_bind_new_card_bank_is_empty));
            return;
        }
        String userName = mEtUserName.getText().toString().trim();
        String userID = mEtUserID.getText().toString().trim();
        String userPhone = mEtPhoneResult.getText().toString().trim();
        String smsCode = mEtSmsResult.getText().toString().trim();
        String creditCVV = mEtCreditCVV.getText().toString().trim();
        String creditPeriod = mEtPeriod.getText().toString().trim();
        if (TextUtils.isEmpty(userName) || TextUtils.isEmpty(userID) || TextUtils.isEmpty(userPhone)) {
            ToastUtils.showMessage(getActivity(), getString(R.string.pay_sdk_bind_new_card_bind_info_empty));
            mViewSendSms.reset();
            return;
        }
        if (!CommonUtils.checkUserName(userName)) {
            ToastUtils.showMessage(getActivity(), getString(R.string.pay_sdk_bind_new_card_user_name_invalid));
            mEtUserName.requestFocus();
            mViewSendSms.reset();
            return;
        }
        if (!CommonUtils.checkUserID(userID)) {
            ToastUtils.showMessage(getActivity(), getString(R.string.pay_sdk_bind_new_card_user_id_invalid));
            mEtUserID.requestFocus();
            mViewSendSms.reset();
            return;
        }
        if (!CommonUtils.checkPhone(userPhone)) {
            ToastUtils.showMessage(getActivity(), getString(R.string.pay_sdk_bind_new_card_phone_invalid));
            mEtPhoneResult.requestFocus();
            mViewSendSms.reset();
            return;
        }
        if ("C".equals(mCardType)) {
            if (TextUtils.isEmpty(creditCVV) || TextUtils.isEmpty(creditPeriod)) {
                ToastUtils.showMessage(getActivity(), getString(R.string.pay_sdk_bind_new_card_cvv_or_exp_empty));
                mViewSendSms.reset();
                return;
            }
            // parseInt only checks that the text reads as an int. For example, "12a" fails, while
            // "0123" passes as 123. The range check comes later, in checkCreditCVV.
            try {
                Integer.parseInt(creditCVV);
            } catch (Exception e) {
                ToastUtils.showMessage(getActivity(), getString(R.string.pay_sdk_bind_new_card_cvv_not_right));
                mViewSendSms.reset();
                return;
            }
            try {
                Integer.parseInt(creditPeriod);
            } catch (Exception e) {
                ToastUtils.showMessage(getActivity(), getString(R.string.pay_sdk_bind_new_card_exp_not_right));
                mViewSendSms.reset();
                return;
            }
            // The period is checked for numeric form first, then by checkCreditPeriod, and the CVV
            // only after that.
            if (!CommonUtils.checkCreditPeriod(creditPeriod)) {
                ToastUtils.showMessage(getActivity(), getString(R.string.pay_sdk_bind_new_period_invalid));
                mEtPeriod.requestFocus();
                mViewSendSms.reset();
                return;
            }
            if (!CommonUtils.checkCreditCVV(creditCVV)) {
                ToastUtils.showMessage(getActivity(), getString(R.string.pay_sdk_bind_new_cvv_invalid));
                mEtCreditCVV.requestFocus();
                mViewSendSms.reset();
                return;
            }
        }

        // The agreement box is checked last, so every field error is reported before this one.
        if (!mCbAgreement.isChecked()) {
            ToastUtils.showMessage(getActivity(), getString(R.string.pay_sdk_bind_new_card_not_agree));
            mViewSendSms.reset();
        } else {
            // The tag is always an Integer, because it is set in onActivityCreated before any
            // click listener can fire.
            int step = (Integer) v.getTag();
            if (step == SUBMIT_STEP_BIND) {
                mDialog.show(getChildFragmentManager(), TAG, getString(R.string.pay_sdk_bind_new_card_loading_binding));
                mViewSubmit.setEnabled(false);
                // The purchase id and the amount come from mOrderInfo, which is only ever set from
                // the arguments, so the order info must have been passed in.
                BankApi.bindBankCard(getActivity(), mOrderInfo.purchase_id, userName, userID, userPhone, mCardType,
                        mBankCode, mCardNo, mOrderInfo.need_pay_money, creditCVV, creditPeriod, -1, new AbsHttpResponse<OneOffVerifyResultModel>() {
                            @Override
                            public void onSuccess(@NonNull OneOffVerifyResultModel model, int id) {
                                mDialog.dismiss();
                                mViewSubmit.setEnabled(true);
                                // The token and third type are saved for the pay request, and the
                                // tag moves to the pay step, so the next submit sends the SMS code
                                // instead of binding again.
                                mPayToken = model.data.token;
                                mThirdType = model.data.third_type;
                                mViewSubmit.setTag(SUBMIT_STEP_PAY);
                                // The success message is built by formatting the SMS-sent string
                                // with the phone that was just validated.
                                String smsMsg = String.format(getString(R.string.pay_sdk_sms_send_success), userPhone);
                                ToastUtils.showMessage(getActivity(), smsMsg);
                                mEtSmsResult.requestFocus();
                            }

                            @Override
                            public void onFailed(@NonNull HttpResponseError error, int id) {
                                mDialog.dismiss();
                                mViewSubmit.setEnabled(true);
                                ApiErrorUtils.showSimpleApiErrorMsg(getActivity(), error);
                            }
                        });
            } else {
                // The pay step requires an SMS code. An empty code only shows a toast, without
                // resetting the send-SMS view.
                if (TextUtils.isEmpty(smsCode)) {
                    ToastUtils.showMessage(getActivity(), getString(R.string.pay_sdk_bind_new_card_sms_empty));
                } else {
                    mDialog.show(getChildFragmentManager(), TAG, getString(R.string.pay_sdk_bind_new_card_loading_paying));
                    mViewSubmit.setEnabled(false);
                    BankApi.bindBankPay(getActivity(), mOrderInfo.purchase_id, userName, userID, userPhone, mCardType,
                            mBankCode, mCardNo, mOrderInfo.need_pay_money, creditCVV, creditPeriod, smsCode, mPayToken,
                            mThirdType, -1, new AbsHttpResponse<BindCardPayResultModel>() {
                                @Override
                                public void onSuccess(@NonNull BindCardPayResultModel model, int id) {
                                    mDialog.dismiss();
                                    mViewSubmit.setEnabled(true);
                                    ToastUtils.showMessage(getActivity(), getString(R.string.pay_sdk_bind_new_card_pay_success));
                                    // A pay_flag of 0 is reported to the host as success; any
                                    // other value is reported as failure.
                                    boolean result = model.data.pay_flag == 0;
                                    ((IStepListener) getActivity()).onStepFinished(result);
                                }

                                @Override
                                public void onFailed(@NonNull HttpResponseError error, int id) {
                                    mDialog.dismiss();
                                    // After a failed payment, the SMS code is cleared and the tag
                                    // goes back to bind, so the next attempt binds again and sends
                                    // a new code before paying.
                                    mViewSubmit.setEnabled(false);
                                    mEtSmsResult.setText("");
                                    mViewSubmit.setTag(SUBMIT_STEP_BIND);
                                    ApiErrorUtils.showSimpleApiErrorMsg(getActivity(), error);
                                }
                            });
                }
            }
        }
    }

    /**
     * The title and its divider are hidden when the title is empty, and the content line is hidden
     * when the content is empty. The dialog is shown under a child fragment tag.
     */
    private void showHelpView(String title, String content) {
        if (mHelpDialog == null) {
            View viewContent = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_pay_sdk_pay_help, null);
            TextView tvTitle = (TextView) viewContent.findViewById(R.id.dialog_pay_sdk_pay_help_tv_title);
            View lineTitle = viewContent.findViewById(R.id.dialog_pay_sdk_pay_help_line);
            TextView tvContent = (TextView) viewContent.findViewById(R.id.dialog_pay_sdk_pay_help_tv_content);
            View tvClose = viewContent.findViewById(R.id.dialog_pay_sdk_pay_help_tv_close);
            if (!TextUtils.isEmpty(title)) {
                tvTitle.setVisibility(View.VISIBLE);
                tvTitle.setText(title);
                lineTitle.setVisibility(View.VISIBLE);
            } else {
                tvTitle.setVisibility(View.GONE);
                lineTitle.setVisibility(View.GONE);
            }
            if (!TextUtils.isEmpty(content)) {
                tvContent.setVisibility(View.VISIBLE);
                tvContent.setText(content);
            } else {
                tvContent.setVisibility(View.GONE);
            }
            tvClose.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mHelpDialog != null) {
                        mHelpDialog.dismiss();
                    }
                }
            });
            mHelpDialog = new CommonDialog.Builder(getActivity()).setCancelable(true).setCustomView(viewContent).build();
        }
        mHelpDialog.show(getChildFragmentManager(), TAG + "_help");
    }

    @Override
    public void onFinishClick() {

    }

    @Override
    public boolean onBackButtonClick() {
        return false;
    }

    /**
     * Sends each click to its action by comparing the view id.
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.pay_sdk_fill_card_info_btn_submit) {
            bindAndPay(v);
        } else if (v.getId() == R.id.pay_sdk_fill_card_info_ll_select_bank) {
            Intent intent = SelectBankActivity.createIntent(getActivity(), true);
            startActivityForResult(intent, CODE_SELECT_BANK);
        } else if (v.getId() == R.id.pay_sdk_add_card_tv_custom_phone) {
            CommonUtils.callPhone(getActivity(), "0000000000");
        } else if (v.getId() == R.id.pay_sdk_fill_card_info_tv_agreement) {
            // Opens the one-off payment agreement page in PayWebViewActivity.
            PayWebViewActivity.launch(getActivity(), Constants.API_H5_ONE_OFF);
        } else if (v.getId() == R.id.pay_sdk_fill_card_info_gsc_get_sms_code || v.getId() == R.id.pay_sdk_fill_card_info_gsc_get_sms_code_debit) {
            if (mBankInfo == null) {
                ToastUtils.showMessage(getActivity(), getString(R.string.pay_sdk_bind_new_card_bank_is_empty));
            } else {
                bindAndPay(mViewSubmit);
            }
        } else if (v.getId() == R.id.pay_sdk_fill_card_info_iv_phone_number || v.getId() == R.id.pay_sdk_fill_card_info_iv_phone_number_debit) {
            showHelpView("", getString(R.string.pay_sdk_bind_new_card_phone_help));
        } else if (v.getId() == R.id.pay_sdk_fill_card_info_tv_custom_phone) {
            CommonUtils.callPhone(getActivity(), "0000000000");
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a RESULT_OK from the bank picker replaces mBankInfo and refreshes the view, which
        // reads the "out_bank_info" extra. Other result codes leave the current selection
        // unchanged.
        switch (requestCode) {
            case CODE_SELECT_BANK:
                if (resultCode == Activity.RESULT_OK) {
                    mBankInfo = (ItemBankInfo) data.getSerializableExtra("out_bank_info");
                    refreshBankInfo();
                }
                break;
            default:
                break;
        }
    }
}
