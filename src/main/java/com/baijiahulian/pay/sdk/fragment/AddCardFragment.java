/*
 * Collects a bank card number, keeps it grouped in blocks of four digits as the user types, and
 * checks it with BankApi before handing the result to the host activity. The activity must
 * implement IStepListener, and the fragment needs arguments that say whether to show an order
 * price. A TextWatcher regroups the field and enables the Next button once the digits pass its
 * checks. A tap on Next strips the spaces, shows a loading dialog, disables the button until the
 * request answers, and passes either the returned bank data or the bare number to onStepFinished.
 */
package com.baijiahulian.pay.sdk.fragment;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.baijiahulian.pay.sdk.R;
import com.baijiahulian.pay.sdk.activity.SelectBankActivity;
import com.baijiahulian.pay.sdk.api.BankApi;
import com.baijiahulian.pay.sdk.api.model.CheckBankResultModel;
import com.baijiahulian.pay.sdk.api.utils.AbsHttpResponse;
import com.baijiahulian.pay.sdk.api.utils.ApiErrorUtils;
import com.baijiahulian.pay.sdk.api.utils.HttpResponseError;
import com.baijiahulian.pay.sdk.dialog.LoadingDialog;
import com.baijiahulian.pay.sdk.listener.IStepListener;
import com.baijiahulian.pay.sdk.listener.ITitleBarClickListener;
import com.baijiahulian.pay.sdk.utils.CommonUtils;
import com.baijiahulian.pay.sdk.utils.ToastUtils;

public class AddCardFragment extends BaseFragment implements ITitleBarClickListener, View.OnClickListener {

    public static final String INTENT_IN_FLOAT_PRICE = "pay_price";
    public static final String INTENT_IN_BOOL_HAS_PRICE = "has_price";

    private static final String TAG = AddCardFragment.class.getSimpleName();

    /**
     * Loading dialog shown while the card number is being checked.
     */
    private LoadingDialog mDialog = LoadingDialog.getInstance();
    private EditText mEtCardNumber;
    private View mViewNext;

    @Override
    public String getTAG() {
        return TAG;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_pay_sdk_add_card, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        mEtCardNumber = (EditText) getView().findViewById(R.id.pay_sdk_add_card_et_card);

        View priceView = getView().findViewById(R.id.pay_sdk_add_card_ll_order_price);
        TextView tv = (TextView) getView().findViewById(R.id.pay_sdk_add_card_tv_order_price);
        // getArguments must be non-null here; without a price the row is made INVISIBLE, so it
        // still takes up its space in the layout.
        if (getArguments().getBoolean(INTENT_IN_BOOL_HAS_PRICE, false)) {
            priceView.setVisibility(View.VISIBLE);
            float price = getArguments().getFloat(INTENT_IN_FLOAT_PRICE, 0f);
            tv.setText(String.format(getString(R.string.pay_sdk_rmb), price));
        } else {
            priceView.setVisibility(View.INVISIBLE);
        }

        mViewNext = getView().findViewById(R.id.pay_sdk_add_card_btn_next);
        mViewNext.setOnClickListener(this);
        mViewNext.setEnabled(false);
        getView().findViewById(R.id.pay_sdk_add_card_tv_view_support_card).setOnClickListener(this);
        getView().findViewById(R.id.pay_sdk_add_card_tv_custom_phone).setOnClickListener(this);

        mEtCardNumber.addTextChangedListener(new TextWatcher() {

            // Guards against re-entry: setText below fires onTextChanged again, and those nested
            // calls must not regroup the text a second time.
            private boolean isChanging = false;


            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if(!isChanging) {
                    isChanging = true;
                    if (count == 1) {
                        // A digit typed in the middle shifts every later group, so the whole
                        // number is regrouped and the cursor is put after the same digit: with 5
                        // digits before it, the cursor goes to 5 + (5 - 1) / 4 = 6, just past the
                        // 5 in "1234 5".
                        if (start != s.length() - 1) {
                            String cardNo = getRealCardNo(s.toString());
                            String newNo = getFormatCardNo(cardNo);
                            mEtCardNumber.setText(newNo);
                            int digits = getRealCardNo(s.subSequence(0, start + 1).toString()).length();
                            mEtCardNumber.setSelection(digits + (digits - 1) / 4);
                        } else {
                            // When typing at the end, a space is appended at lengths 4, 9 and 14,
                            // so "1234" becomes "1234 " with the cursor at 5.
                            if ((s.length() + 1) % 5 == 0) {
                                mEtCardNumber.setText(String.format("%s ", s));
                                mEtCardNumber.setSelection(s.length()+1);
                            } else if (s.length() % 5 == 0 && s.length() > 0) {
                                // A fifth character with no space before it, such as "12345", gets
                                // a space inserted before its last digit, giving "1234 5" with the
                                // cursor at 6.
                                String num = s.toString();
                                mEtCardNumber.setText(num.substring(0, num.length() - 1) + " " + num.substring(num.length() - 1, num.length()));
                                mEtCardNumber.setSelection(s.length()+1);
                            }
                        }
                    } else if (count == 0 && start == s.length()) {
                        // Deleting the last character so that a group's space is left at the end
                        // drops that space too: "1234 5" minus the 5 is "1234 ", which becomes
                        // "1234" with the cursor at 4.
                        if (s.length() > 0 && s.length() % 5 == 0) {
                            mEtCardNumber.setText(s.subSequence(0, s.length() - 1));
                            mEtCardNumber.setSelection(s.length() - 1);
                        }
                    } else {

                        // Any other edit, such as a paste or a deletion in the middle, regroups
                        // the whole number and puts the cursor at the edit's start.
                        String cardNo = getRealCardNo(s.toString());
                        String newNo = getFormatCardNo(cardNo);
                        mEtCardNumber.setText(newNo);
                        mEtCardNumber.setSelection(start);
                    }
                    isChanging = false;
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {
                String text = editable.toString();
                String cardNo = getRealCardNo(text);
                // Next is enabled only for at least 14 digits that neither
                // CommonUtils.checkSerialNum nor CommonUtils.checkSameChars accepts; this runs
                // after every change, including the nested ones caused by setText.
                if (!TextUtils.isEmpty(cardNo) && cardNo.length() >= 14 && !CommonUtils.checkSerialNum(cardNo) && !CommonUtils.checkSameChars(cardNo)) {
                    mViewNext.setEnabled(true);
                } else {
                    mViewNext.setEnabled(false);
                }
            }

            private String getRealCardNo(String s) {
                StringBuilder cardNoBuilder = new StringBuilder();
                for (int i = 0; i < s.length(); i++) {
                    if (s.charAt(i) != ' ') {
                        cardNoBuilder.append(s.charAt(i));
                    }
                }
                return cardNoBuilder.toString();
            }

            // Appends a space after every fourth digit and trims the last one: "12345678" gives
            // "1234 5678" and "123456789" gives "1234 5678 9".
            private String getFormatCardNo(String cardNo) {
                StringBuilder cardNoBuilderNew = new StringBuilder();
                for (int i = 0; i < cardNo.length(); i++) {
                    if (i % 4 == 3) {
                        cardNoBuilderNew.append(cardNo.charAt(i)).append(' ');
                    } else {
                        cardNoBuilderNew.append(cardNo.charAt(i));
                    }
                }
                return (cardNoBuilderNew.toString()).trim();
            }


        });

    }

    @Override
    public boolean onBackButtonClick() {
        return false;
    }

    @Override
    public void onFinishClick() {

    }


    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.pay_sdk_add_card_btn_next) {
            // The text still holds the grouping spaces, which are stripped below before the number
            // is sent.
            String cardNo = mEtCardNumber.getText().toString().trim();
            if (TextUtils.isEmpty(cardNo)) {
                ToastUtils.showMessage(getActivity(), getString(R.string.pay_sdk_bind_new_card_card_no_empty));
            } else {
                StringBuilder cardNoBuilder = new StringBuilder();
                for (int i = 0; i < cardNo.length(); i++) {
                    if (cardNo.charAt(i) != ' ') {
                        cardNoBuilder.append(cardNo.charAt(i));
                    }
                }
                mDialog.show(getChildFragmentManager(), TAG);
                // Keeping Next disabled until a callback runs stops a second tap from starting
                // another check; both callbacks enable it again.
                mViewNext.setEnabled(false);
                final String cardNoNew = cardNoBuilder.toString();
                BankApi.checkBankCardNo(getActivity(), cardNoNew, -1, new AbsHttpResponse<CheckBankResultModel>() {
                    @Override
                    public void onSuccess(@NonNull CheckBankResultModel model, int param) {
                        mViewNext.setEnabled(true);
                        mDialog.dismiss();
                        // When the server returns data, the plain card number is attached to it so
                        // the next step gets both; otherwise only the number string is passed on.
                        if (model.data != null) {
                            model.data.cardNo = cardNoNew;
                            ((IStepListener) getActivity()).onStepFinished(model.data);
                        } else {
                            Log.v(TAG, "check bank return null");
                            ((IStepListener) getActivity()).onStepFinished(cardNoNew);
                        }

                    }

                    @Override
                    public void onFailed(@NonNull HttpResponseError error, int param) {
                        mViewNext.setEnabled(true);
                        mDialog.dismiss();
                        ApiErrorUtils.showSimpleApiErrorMsg(getActivity(), error);
                    }
                });
            }
        } else if (v.getId() == R.id.pay_sdk_add_card_tv_view_support_card) {
            SelectBankActivity.launch(getActivity());
        } else if (v.getId() == R.id.pay_sdk_add_card_tv_custom_phone) {
            // Dials a fixed support number through CommonUtils.
            CommonUtils.callPhone(getActivity(), "4001234567");
        }
    }
}
