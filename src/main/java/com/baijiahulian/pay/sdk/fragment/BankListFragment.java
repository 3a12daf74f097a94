/*
 * Shows a list of banks in a RecyclerView and reports which one the user picks. The price to pay
 * comes from the fragment arguments; notifyData then supplies the banks and the listener, hides
 * the loading view and installs an adapter. A bank can be picked only if its per-payment limit
 * covers that price, and a pick returns the bank's ItemBankInfo through the listener.
 */
package com.baijiahulian.pay.sdk.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.baijiahulian.pay.sdk.R;
import com.baijiahulian.pay.sdk.api.model.ItemBankInfo;
import com.baijiahulian.pay.sdk.image.ImageLoader;
import com.baijiahulian.pay.sdk.listener.IReturnResultListener;

public class BankListFragment extends BaseFragment {


    public static final String INTENT_IN_FLOAT_PRICE = "price";
    private static final String TAG = BankListFragment.class.getSimpleName();
    private RecyclerView mRecyclerView;
    private float mPrice;
    private View mLoadingView;
    private IReturnResultListener mReturnResultListener;

    @Override
    public String getTAG() {
        return TAG;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_pay_sdk_bank_list, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // getFloat yields 0 when the argument is missing, which every non-negative limit covers.
        mPrice = getArguments().getFloat(INTENT_IN_FLOAT_PRICE);
        mRecyclerView = (RecyclerView) getView().findViewById(R.id.pay_sdk_bank_list_lv);
        mLoadingView = getView().findViewById(R.id.pay_sdk_bank_list_loading);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
    }


    /**
     * Must be called after onActivityCreated, since it uses the views found there; with a null
     * listener the rows are shown but none reacts to taps.
     */
    public void notifyData(ItemBankInfo[] list, IReturnResultListener listener) {
        this.mReturnResultListener = listener;
        mLoadingView.setVisibility(View.GONE);
        mRecyclerView.setAdapter(new MyAdapter(list));
    }


    public class BankViewHolder extends RecyclerView.ViewHolder{
        public ImageView ivBankIcon;
        public TextView tvBankName;
        public ImageView ivSelected;
        public BankViewHolder(View itemView) {
            super(itemView);
            ivBankIcon = (ImageView) itemView.findViewById(R.id.item_pay_sdk_bank_list_iv);
            tvBankName = (TextView) itemView.findViewById(R.id.item_pay_sdk_bank_list_tv);
            ivSelected = (ImageView) itemView.findViewById(R.id.item_pay_sdk_bank_list_iv_selected);
        }
    }

    private class MyAdapter extends RecyclerView.Adapter<BankViewHolder> implements View.OnClickListener {

        ItemBankInfo[] data;

        public MyAdapter(ItemBankInfo[] list) {
            data = list;
        }

        @Override
        public BankViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(getActivity()).inflate(R.layout.item_pay_sdk_bank_list, parent, false);
            return new BankViewHolder(view);
        }


        @Override
        public void onBindViewHolder(BankViewHolder holder, int position) {
            ItemBankInfo bankInfo = data[position];
            ImageLoader.displayImage(bankInfo.icon_url, holder.ivBankIcon);
            holder.tvBankName.setText(bankInfo.name);
            // The bank is stored on the row view under the icon's id so the shared click handler
            // can read it back.
            holder.itemView.setTag(R.id.item_pay_sdk_bank_list_iv, bankInfo);
            // a negative pay_each means no per-payment limit
            if (mPrice <= bankInfo.pay_each || bankInfo.pay_each < 0){
                // A bank is enabled when its limit is at least the price: with a price of 100, a
                // pay_each of 100 is enabled and one of 50 is disabled.
                holder.itemView.setEnabled(true);
                if (mReturnResultListener != null){
                    holder.itemView.setOnClickListener(this);
                }
            } else {
                holder.itemView.setEnabled(false);
            }
        }

        @Override
        public int getItemCount() {
            // A null list counts as empty.
            return data == null ? 0 : data.length;
        }

        @Override
        public void onClick(View v) {
            // Returns the ItemBankInfo stored on the row in onBindViewHolder; only enabled rows
            // are given this listener.
            mReturnResultListener.returnResult(v.getTag(R.id.item_pay_sdk_bank_list_iv));
        }
    }

}
