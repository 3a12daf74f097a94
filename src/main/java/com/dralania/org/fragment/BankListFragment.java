/*
 * Shows a list of banks. Any cached JSON is shown at once, then the list is fetched again from the
 * network one second later. Each successful fetch rewrites the cache and replaces the list
 * contents, and a failed fetch shows the list's error view. Tapping a row looks up the bank's
 * lowercase code in the fragment arguments. If a bound bank is stored under that code, the cash
 * withdrawal screen opens; otherwise the bind-bank screen opens. Both screens also receive the
 * maximum amount from the arguments.
 */
package com.dralania.org.fragment;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.baijiahulian.common.cache.disk.DiskCache;
import com.baijiahulian.common.image.CommonImageView;
import com.baijiahulian.common.image.ImageLoader;
import com.baijiahulian.common.image.ImageOptions;
import com.baijiahulian.common.utils.JsonUtils;
import com.dralania.common.api.AbsHttpResponse;
import com.dralania.common.app.views.abslistview.AbsListDataAdapter;
import com.dralania.common.network.HttpResponseError;
import com.dralania.org.App;
import com.dralania.org.R;
import com.dralania.org.activity.BindBankActivity;
import com.dralania.org.activity.DrawCashActivity;
import com.dralania.org.api.BalanceApi;
import com.dralania.org.api.model.BalanceInfoModel;
import com.dralania.org.api.model.BankListModel;
import com.dralania.org.utils.ImageOptionsFactory;

public class BankListFragment extends BaseListDataFragment {

    private static final String TAG = BankListFragment.class.getSimpleName();

    private Bundle mBundle;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Read once here and used later in onClick, which expects bound banks under their
        // lowercase codes plus a "max_money" double.
        mBundle = getArguments();
    }

    @Override
    protected AbsListDataAdapter getAdapter(Context context) {
        return new MyAdapter(getActivity());
    }


    @Override
    protected void loadFirstPage() {
        // This key is shared with the write in loadBankList, so the cache always holds the last
        // successful response.
        String cache = DiskCache.getString("bank_list");
        if (!TextUtils.isEmpty(cache)) {
            try {
                BankListModel model = JsonUtils.parseString(cache, BankListModel.class);
                mAdapter.clearData();
                mAdapter.addAll(model.data.list);
            } catch (Exception e) {
                // A cache that fails to parse is deleted so later loads do not hit it again, and
                // the delayed network load below still runs.
                Log.e(TAG, "parse json for bank list error, e:" + e.getLocalizedMessage());
                DiskCache.delete("bank_list");
            }
            //延迟1秒刷新
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    loadBankList();
                }
            }, 1000);
        } else {
            loadBankList();
        }
    }

    @Override
    public void onListRefresh() {
        loadBankList();
    }

    private void loadBankList() {
        BalanceApi.getBankList(getActivity(), App.getInstance().getUserToken(), new AbsHttpResponse<BankListModel>() {
            @Override
            public void onSuccess(@NonNull BankListModel o, Object param) {
                // The response is stored as JSON before the list is refilled, so the next first
                // load can show it straight away.
                DiskCache.put("bank_list", JsonUtils.toString(o));
                mAdapter.clearData();
                mAdapter.addAll(o.data.list);
            }

            @Override
            public void onFailed(@NonNull HttpResponseError error, Object param) {
                // On failure the items already shown are kept, and only the error view is shown.
                mRecyclerListView.showErrorView();
            }
        });
    }

    private class MyAdapter extends AbsListDataAdapter implements View.OnClickListener{

        public MyAdapter(Context context) {
            super(context);
        }

        /**
         * One options object serves every row the adapter binds.
         */
        ImageOptions options = ImageOptionsFactory.getSmallImageOptions();

        @Override
        protected void setData(ViewHolder viewHolder, int position, Object data) {
            BankViewHolder vh = (BankViewHolder) viewHolder;
            BankListModel.Data d = (BankListModel.Data) data;
            ImageLoader.displayImage(d.icon_url, vh.ivLogo, options);
            vh.tvName.setText(d.name);
            // The default tag holds the lowercase code and a keyed tag holds the name, so onClick
            // can read both from the clicked view.
            vh.itemView.setTag(d.code.toLowerCase());
            vh.itemView.setTag(R.id.item_bank_list_tv_name,d.name);
            vh.itemView.setOnClickListener(this);
        }

        @Override
        protected ViewHolder getItemViewHolder(ViewGroup viewGroup, int type) {
            View view = LayoutInflater.from(mContext).inflate(R.layout.item_bank_list, viewGroup, false);
            return new BankViewHolder(view);
        }

        @Override
        public void onClick(View view) {
            String bankNo = (String) view.getTag();
            String bankName = (String) view.getTag(R.id.item_bank_list_tv_name);
            // Example: code "ABC" becomes tag "abc", and getSerializable("abc") decides the
            // branch; a non-null result opens withdrawal. getDouble gives 0.0 when "max_money" is
            // absent.
            BalanceInfoModel.BindBank bank = (BalanceInfoModel.BindBank) mBundle.getSerializable(bankNo);
            double mMaxMoney = mBundle.getDouble("max_money");
            if (bank != null) {
                DrawCashActivity.launch(mContext, bankNo, App.getInstance().getUserPhone(), mMaxMoney);
            } else {
                BindBankActivity.launch(mContext, bankNo, bankName, mMaxMoney);
            }
        }
    }

    /**
     * Holds the logo and name views, looked up once per inflated row.
     */
    private class BankViewHolder extends AbsListDataAdapter.ViewHolder {
        public CommonImageView ivLogo;
        public TextView tvName;

        public BankViewHolder(View itemView) {
            super(itemView);
            ivLogo = (CommonImageView) itemView.findViewById(R.id.item_bank_list_iv_logo);
            tvName = (TextView) itemView.findViewById(R.id.item_bank_list_tv_name);
        }
    }
}
