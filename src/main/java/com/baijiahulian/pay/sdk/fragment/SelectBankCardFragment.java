/*
 * Shows a dialog where the user picks a bank card to pay an order, or chooses to add a new card.
 * The order, the currently selected card and the card list arrive as serialized fragment
 * arguments. The list is stored one entry per index plus a count. onActivityCreated rebuilds one
 * row per card, ticks the row whose card id matches the selected card, and disables rows whose
 * pay_each is below need_pay_money. Choices go to the host Activity through IStepListener: close
 * or cancel call onStepCancel, add-card calls onStepFinished(), and a card row passes its
 * BankInfo.
 */
package com.baijiahulian.pay.sdk.fragment;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baijiahulian.pay.sdk.R;
import com.baijiahulian.pay.sdk.api.model.OrderInfoModel;
import com.baijiahulian.pay.sdk.image.ImageLoader;
import com.baijiahulian.pay.sdk.listener.IStepListener;

import java.text.DecimalFormat;

/**
 * 选择支付银行卡
 */
public class SelectBankCardFragment extends DialogFragment implements View.OnClickListener {

    private static final String TAG = SelectBankCardFragment.class.getSimpleName();

    //order_info:OrderInfo
    //bank_info:BankInfo
    //bank_info_list
    //bank_info_list_size

    public static final String INTENT_IN_SERIAL_ORDER_INFO = "order_info";
    public static final String INTENT_IN_SERIAL_BANK_INFO = "bank_info";
    /**
     * Each card is read from this prefix plus its index, e.g. "bank_info_list0",
     * "bank_info_list1", for as many entries as the size argument gives.
     */
    public static final String INTENT_IN_ARRAY_SERIAL_BANK_INFO = "bank_info_list";
    public static final String INTENT_IN_INT_ARRAY_SIZE = "bank_info_list_size";
    private OrderInfoModel.OrderInfo mOrderInfo;
    private OrderInfoModel.BankInfo mSelectedBank;
    /**
     * Filled in index order from the arguments, so row order matches the order the caller stored
     * them in.
     */
    private OrderInfoModel.BankInfo[] mBankList;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.v(TAG, "onCreateView");
        if (getDialog() != null) {
            getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
            getDialog().getWindow().setBackgroundDrawableResource(R.drawable.shape_pay_sdk_transparent_corner);
        }
        setStyle(DialogFragment.STYLE_NO_TITLE, R.style.PaySdkAppDialog);
        View v = inflater.inflate(R.layout.dialog_pay_sdk_select_pay_card, container);
        return v;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        mOrderInfo = (OrderInfoModel.OrderInfo) getArguments().getSerializable(INTENT_IN_SERIAL_ORDER_INFO);
        mSelectedBank = (OrderInfoModel.BankInfo) getArguments().getSerializable(INTENT_IN_SERIAL_BANK_INFO);
        // A missing size reads as 0, which gives an empty array and no card rows.
        int count = getArguments().getInt(INTENT_IN_INT_ARRAY_SIZE);
        mBankList = new OrderInfoModel.BankInfo[count];

        for (int i = 0; i < count; i++)
            mBankList[i] = (OrderInfoModel.BankInfo) getArguments().getSerializable(INTENT_IN_ARRAY_SERIAL_BANK_INFO + i);

        View v = getView();

        TextView tvPrice = (TextView) v.findViewById(R.id.dialog_pay_sdk_select_pay_tv_price);
        DecimalFormat df = new DecimalFormat("0.00");
        // Always shows two decimals, e.g. 12.5 becomes "12.50".
        tvPrice.setText(df.format(mOrderInfo.need_pay_money));
        v.findViewById(R.id.dialog_pay_sdk_select_pay_iv_close).setOnClickListener(this);
        v.findViewById(R.id.pay_sdk_select_pay_card_ll_add_card).setOnClickListener(this);

        //在此刷新bank_info
        LinearLayout layoutCardList = (LinearLayout) v.findViewById(R.id.pay_sdk_select_pay_card_ll_card_list);
        // Cleared first so rows are not appended twice if this runs again on the same view.
        layoutCardList.removeAllViews();
        if (null != mBankList && mBankList.length > 0) {
            for (OrderInfoModel.BankInfo bi : mBankList) {
                View child = LayoutInflater.from(getActivity()).inflate(R.layout.item_pay_sdk_pay_bank, layoutCardList, false);
                ImageView ivIcon = (ImageView) child.findViewById(R.id.item_pay_sdk_pay_bank_icon);
                TextView tvBankName = (TextView) child.findViewById(R.id.item_pay_sdk_pay_bank_tv);
                CheckBox cb = (CheckBox) child.findViewById(R.id.item_pay_sdk_pay_bank_cb);
                // refreshSelectPayCardView compares this tag against the selected card id to set
                // the check state.
                cb.setTag(bi.card_id);
                ImageLoader.displayImage(bi.icon_url, ivIcon);
                tvBankName.setText(bi.title);

                // The selected-bank argument must be present with a non-null card_id, or this
                // comparison throws for every row.
                if (bi.card_id.equals(mSelectedBank.card_id)) {
                    cb.setChecked(true);
                } else {
                    cb.setChecked(false);
                }
                // The row's tag carries the whole BankInfo that onClick hands back to the host.
                child.setTag(bi);
                // E.g. pay_each 100 against need_pay_money 150 disables the row with no listener,
                // while equal amounts stay enabled.
                if (bi.pay_each < mOrderInfo.need_pay_money) {
                    child.setEnabled(false);
                } else {
                    child.setEnabled(true);
                    child.setOnClickListener(this);
                }
                layoutCardList.addView(child);
            }
        }

        refreshSelectPayCardView();

    }

    /**
     * Walks the existing rows and re-derives each checkbox from its card-id tag and mSelectedBank,
     * without re-inflating anything.
     */
    private void refreshSelectPayCardView() {
        View v = getView();
        LinearLayout layoutCardList = (LinearLayout) v.findViewById(R.id.pay_sdk_select_pay_card_ll_card_list);
        int count = layoutCardList.getChildCount();
        for (int i = 0; i < count; i++) {
            View child = layoutCardList.getChildAt(i);
            CheckBox cb = (CheckBox) child.findViewById(R.id.item_pay_sdk_pay_bank_cb);
            String tag = (String) cb.getTag();
            // A row with a null or empty tag is unchecked without comparing ids.
            if (TextUtils.isEmpty(tag)) {
                cb.setChecked(false);
                continue;
            }
            if (tag.equals(mSelectedBank.card_id)) {
                cb.setChecked(true);
            } else {
                cb.setChecked(false);
            }
        }
    }


    /**
     * The host Activity must implement IStepListener, or this cast throws ClassCastException.
     */
    private void closeDialog() {
        ((IStepListener) getActivity()).onStepCancel();
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        // Tells the host first, then lets DialogFragment finish its normal cancel handling.
        closeDialog();
        super.onCancel(dialog);
    }


    @Override
    public void onClick(View v) {
        // Dispatches on the clicked view's id. Card rows reach the last branch only if the
        // inflated row's id is item_pay_sdk_pay_bank_view.
        if (v.getId() == R.id.pay_sdk_select_pay_card_ll_add_card) {
            ((IStepListener) getActivity()).onStepFinished();
        } else if (v.getId() == R.id.dialog_pay_sdk_select_pay_iv_close) {
            closeDialog();
        } else if (v.getId() == R.id.item_pay_sdk_pay_bank_view) {
            ((IStepListener) getActivity()).onStepFinished((OrderInfoModel.BankInfo) v.getTag());
        }
    }
}
