/*
 * Loads a purchase's order details from the server, shows them with a balance option and two
 * grouped lists of payment methods, and hands the user's choice to the hosting activity.
 * onActivityCreated binds the views, reads the purchase id and optional preset pay type, then
 * calls PayApi.getOrderInfo. On success, createView fills the screen and stores mOrderInfo,
 * mHasPayPwd and mBankList, which every later call to IStepListener.onStepFinished reuses. A
 * preset pay type skips the user's choice. Otherwise onClick routes taps on help icons,
 * drop-downs, pay-way rows, balance and the phone link.
 */
package com.baijiahulian.pay.sdk.fragment;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.baijiahulian.pay.sdk.BJPay;
import com.baijiahulian.pay.sdk.R;
import com.baijiahulian.pay.sdk.api.Constants;
import com.baijiahulian.pay.sdk.api.PayApi;
import com.baijiahulian.pay.sdk.api.model.OrderInfoModel;
import com.baijiahulian.pay.sdk.api.utils.AbsHttpResponse;
import com.baijiahulian.pay.sdk.api.utils.HttpResponseError;
import com.baijiahulian.pay.sdk.dialog.CommonDialog;
import com.baijiahulian.pay.sdk.dialog.LoadingDialog;
import com.baijiahulian.pay.sdk.image.ImageLoader;
import com.baijiahulian.pay.sdk.listener.IStepListener;
import com.baijiahulian.pay.sdk.utils.CommonUtils;

import java.text.DecimalFormat;

/**
 * The host activity must implement IStepListener, because results are passed on by casting
 * getActivity() to it.
 */
public class SelectPayWayFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Argument key for the purchase id, read as a long; a missing key gives 0.
     */
    public final static String INTENT_IN_LONG_PURCHASE_ID = "purchase_id";
    /**
     * Optional argument key holding a BJPay.PayType; when present, the matching pay way is chosen
     * automatically after the order loads.
     */
    public final static String INTENT_IN_SERIAL_PAY_TYPE = "pay_type";
    private static final String TAG = SelectPayWayFragment.class.getSimpleName();
    private TextView mTvAlert;
    private TextView mTvOrderId;
    private TextView mTvPurchaseName;
    private TextView mTvOrderName;
    private TextView mTvOrderPrice;
    private ViewGroup mViewBalance;
    private ImageView mViewBalanceIcon;
    private TextView mViewBalanceTitle;
    private TextView mViewBalanceDescription;
    private ViewGroup mViewBalanceLow;
    private ImageView mViewBalanceLowIcon;
    private TextView mViewBalanceLowTitle;
    private TextView mViewBalanceLowDescription;
    private ViewGroup mViewMaster;
    private View mViewMasterTitle;
    private TextView mTvMasterTitle;
    private ImageView mIvMasterHelp;
    private ImageView mIvMasterDropDown;
    private ViewGroup mVgMasterList;
    private ViewGroup mViewOther;
    private View mViewOtherTitle;
    private TextView mTvOtherTitle;
    private ImageView mIvOtherHelp;
    private ImageView mIvOtherDropDown;
    private ViewGroup mVgOtherList;

    /**
     * Created lazily by showHelpView and then kept for the fragment's lifetime.
     */
    private CommonDialog mHelpDialog;

    /**
     * Set by createView only when the response has an order; until then it is null and is passed
     * on as null.
     */
    private OrderInfoModel.OrderInfo mOrderInfo;
    // 有无支付密码
    private boolean mHasPayPwd = false;
    /**
     * Stays null unless the arguments carry INTENT_IN_SERIAL_PAY_TYPE.
     */
    private BJPay.PayType mDefaultType;

    // 银行信息列表
    private OrderInfoModel.BankInfo[] mBankList;

    @Override
    public String getTAG() {
        return TAG;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.fragment_pay_sdk_select_pay_way, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // Views are looked up here rather than in onCreateView, since getView() is only non-null
        // after onCreateView returns.
        super.onActivityCreated(savedInstanceState);
        mTvAlert = (TextView) getView().findViewById(R.id.pay_sdk_select_pay_way_tv_alert);
        mTvOrderId = (TextView) getView().findViewById(R.id.pay_sdk_select_pay_way_tv_order_number);
        mTvPurchaseName = (TextView) getView().findViewById(R.id.pay_sdk_select_pay_way_tv_name_pre);
        mTvOrderName = (TextView) getView().findViewById(R.id.pay_sdk_select_pay_way_tv_order_name);
        mTvOrderPrice = (TextView) getView().findViewById(R.id.pay_sdk_select_pay_way_tv_order_price);

        mViewBalance = (ViewGroup) getView().findViewById(R.id.pay_sdk_select_pay_way_ll_balance);
        mViewBalanceIcon = (ImageView) getView().findViewById(R.id.pay_sdk_select_pay_way_iv_balance_icon);
        mViewBalanceTitle = (TextView) getView().findViewById(R.id.pay_sdk_select_pay_way_tv_balance_title);
        mViewBalanceDescription = (TextView) getView().findViewById(R.id.pay_sdk_select_pay_way_tv_balance_description);

        mViewBalanceLow = (ViewGroup) getView().findViewById(R.id.pay_sdk_select_pay_way_ll_balance_low);
        mViewBalanceLowIcon = (ImageView) getView().findViewById(R.id.pay_sdk_select_pay_way_iv_balance_low_icon);
        mViewBalanceLowTitle = (TextView) getView().findViewById(R.id.pay_sdk_select_pay_way_tv_balance_low_title);
        mViewBalanceLowDescription = (TextView) getView().findViewById(R.id.pay_sdk_select_pay_way_tv_balance_low_description);

        mViewMaster = (ViewGroup) getView().findViewById(R.id.pay_sdk_select_pay_way_ll_master);
        mViewMasterTitle = getView().findViewById(R.id.pay_sdk_select_pay_way_ll_master_title);
        mTvMasterTitle = (TextView) getView().findViewById(R.id.pay_sdk_select_pay_way_tv_master_title);
        mIvMasterHelp = (ImageView) getView().findViewById(R.id.pay_sdk_select_pay_way_iv_master_help);
        mIvMasterDropDown = (ImageView) getView().findViewById(R.id.pay_sdk_select_pay_way_iv_master_drop_down);
        mVgMasterList = (ViewGroup) getView().findViewById(R.id.pay_sdk_select_pay_way_ll_master_list);

        mViewOther = (ViewGroup) getView().findViewById(R.id.pay_sdk_select_pay_way_ll_other);
        mViewOtherTitle = getView().findViewById(R.id.pay_sdk_select_pay_way_ll_other_title);
        mTvOtherTitle = (TextView) getView().findViewById(R.id.pay_sdk_select_pay_way_tv_other_title);
        mIvOtherHelp = (ImageView) getView().findViewById(R.id.pay_sdk_select_pay_way_iv_other_help);
        mIvOtherDropDown = (ImageView) getView().findViewById(R.id.pay_sdk_select_pay_way_iv_other_drop_down);
        mVgOtherList = (ViewGroup) getView().findViewById(R.id.pay_sdk_select_pay_way_ll_other_list);
        getView().findViewById(R.id.pay_sdk_select_pay_way_tv_custom_phone).setOnClickListener(this);

        // Tapping a section header is passed on to its drop-down icon. The header's tag holds the
        // icon, and the icon's tag is the list it toggles (set in createView).
        mViewOther.setTag(mIvOtherDropDown);
        mViewOther.setOnClickListener(this);
        mViewMaster.setTag(mIvMasterDropDown);
        mViewMaster.setOnClickListener(this);

        // getArguments() must be non-null, so the fragment has to be created with an argument
        // Bundle.
        long purchaseId = getArguments().getLong(INTENT_IN_LONG_PURCHASE_ID, 0);
        if (getArguments().containsKey(INTENT_IN_SERIAL_PAY_TYPE)) {
            mDefaultType = (BJPay.PayType) getArguments().getSerializable(INTENT_IN_SERIAL_PAY_TYPE);
        }
        // The loading dialog is shown before the request and dismissed in both the success and
        // failure callbacks.
        final LoadingDialog dialog = LoadingDialog.getInstance();
        dialog.show(getChildFragmentManager(), TAG);
        PayApi.getOrderInfo(getActivity(),
                purchaseId,
                -1,
                new AbsHttpResponse<OrderInfoModel>() {
                    @Override
                    public void onSuccess(@NonNull OrderInfoModel orderInfoModel, int code) {
                        // user_info is reached through a chain of nullable objects; the static
                        // Constants user fields keep their old values when any link is missing.
                        if (orderInfoModel.data != null && orderInfoModel.data.additional != null && orderInfoModel.data.additional.user_info != null) {
                            Constants.USER_NAME = orderInfoModel.data.additional.user_info.name;
                            Constants.USER_ID = orderInfoModel.data.additional.user_info.owner_id;
                        }
                        if (orderInfoModel.data != null && orderInfoModel.data.balance != null) {
                            // When balance can be used, only the clickable balance row is shown,
                            // with the balance object as its tag. Otherwise the non-clickable
                            // "low" row is shown with the same icon and texts and no click
                            // listener.
                            if (orderInfoModel.data.balance.can_use_balance) {
                                mViewBalance.setVisibility(View.VISIBLE);
                                mViewBalanceLow.setVisibility(View.GONE);
                                ImageLoader.displayImage(orderInfoModel.data.balance.icon, mViewBalanceIcon);
                                mViewBalanceTitle.setText(orderInfoModel.data.balance.title);
                                mViewBalanceDescription.setText(orderInfoModel.data.balance.help);
                                mViewBalance.setTag(orderInfoModel.data.balance);
                                mViewBalance.setOnClickListener(SelectPayWayFragment.this);
                            } else {
                                mViewBalance.setVisibility(View.GONE);
                                mViewBalanceLow.setVisibility(View.VISIBLE);
                                ImageLoader.displayImage(orderInfoModel.data.balance.icon, mViewBalanceLowIcon);
                                mViewBalanceLowTitle.setText(orderInfoModel.data.balance.title);
                                mViewBalanceLowDescription.setText(orderInfoModel.data.balance.help);
                            }
                        }
                        // createView runs before the auto-select below, because it fills
                        // mOrderInfo, mHasPayPwd and mBankList, which the auto-select passes on.
                        createView(orderInfoModel);
                        dialog.dismiss();
                        // With a preset pay type the user makes no choice. A PayWay is built with
                        // only its action string set and is reported straight away, whether or not
                        // that way appeared in the server lists.
                        if (mDefaultType != null) {
                            OrderInfoModel.PayWay way = new OrderInfoModel.PayWay();
                            switch (mDefaultType) {
                                case TYPE_WXPAY:
                                    way.action = "weixinpay";
                                    break;
                                case TYPE_ALIPAY:
                                    way.action = "alipay";
                                    break;
                                case TYPE_UNION:
                                    way.action = "unionpay";
                                    break;
                                case TYPE_BALANCE:
                                    way.action = "balancepay";
                                    break;
                                // Any other PayType yields a null way, so nothing is reported and
                                // the screen waits for a tap.
                                default:
                                    way = null;
                                    break;
                            }
                            try {
                                // isAdded guards against the response arriving after the fragment
                                // is detached, when getActivity() would be null. The catch also
                                // absorbs a ClassCastException if the activity does not implement
                                // IStepListener.
                                if (way == null || !isAdded())
                                    return;
                                ((IStepListener) getActivity()).onStepFinished(way,
                                        mOrderInfo,
                                        mHasPayPwd,
                                        mBankList);
                            } catch (Exception e) {
                                Log.e(TAG, "select pay way success e:" + e.getLocalizedMessage());
                            }
                        }
                    }

                    @Override
                    public void onFailed(@NonNull HttpResponseError caught, int code) {
                        dialog.dismiss();
                        try {
                            if (!isAdded())
                                return;
                            IStepListener listener = (IStepListener) getActivity();
                            listener.onStepFinished(caught.getCode(), caught.getReason());
                        } catch (Exception e) {
                            Log.e(TAG, "select pay way fail e:" + e.getLocalizedMessage());
                        }
                    }
                });
    }

    /**
     * Null data only logs and returns, which leaves all sections in their layout-default
     * visibility. Each section (order, master list, other list) is filled only when its part of
     * the response is present.
     */
    private void createView(OrderInfoModel orderInfoModel) {
        if (orderInfoModel == null || orderInfoModel.data == null) {
            Log.e(TAG, "server data order info is null");
            return;
        }
        // has_pay_password and the two web URLs are copied here; the URLs go into static Constants
        // fields that outlive this fragment.
        if (orderInfoModel.data.additional != null) {
            mHasPayPwd = orderInfoModel.data.additional.has_pay_password;
            Constants.API_H5_ONE_KEY = orderInfoModel.data.additional.pay_key_web_url;
            Constants.API_H5_ONE_OFF = orderInfoModel.data.additional.agreement_web_url;
        }
        if (orderInfoModel.data.order != null) {
            // The notice banner is hidden when the notice is null or empty; TextUtils.isEmpty is
            // true for both.
            if (!TextUtils.isEmpty(orderInfoModel.data.order.notice))
                mTvAlert.setText(orderInfoModel.data.order.notice);
            else
                mTvAlert.setVisibility(View.GONE);
            mOrderInfo = orderInfoModel.data.order;
            mTvOrderId.setText(String.valueOf(mOrderInfo.purchase_id));
            if (!TextUtils.isEmpty(mOrderInfo.purchase_name))
                mTvPurchaseName.setText(mOrderInfo.purchase_name);
            else {
                mTvPurchaseName.setVisibility(View.GONE);
                getView().findViewById(R.id.pay_sdk_select_pay_way_tv_colon).setVisibility(View.GONE);
            }
            if (!TextUtils.isEmpty(mOrderInfo.course_name))
                mTvOrderName.setText(mOrderInfo.course_name);
            else {
                mTvPurchaseName.setVisibility(View.GONE);
                getView().findViewById(R.id.pay_sdk_select_pay_way_tv_colon).setVisibility(View.GONE);
                mTvOrderName.setVisibility(View.GONE);
            }
            // need_pay_money is shown with exactly two decimals, so 12.5 becomes "12.50" and 3
            // becomes "3.00".
            mTvOrderPrice.setText(new DecimalFormat("0.00").format(mOrderInfo.need_pay_money));
        } else {
            mTvAlert.setVisibility(View.GONE);
        }

        OrderInfoModel.SupportPayWays master = orderInfoModel.data.master;
        // The master section is filled only when its list has at least one entry; otherwise its
        // visibility is left as set in the layout.
        if (master != null && master.list != null && master.list.length > 0) {
            mViewMaster.setVisibility(View.VISIBLE);
            // With a title, the header is shown and may add a help icon and a drop-down. Without a
            // title, the header is hidden and the list is forced visible, because nothing would be
            // there to expand it.
            if (!TextUtils.isEmpty(master.title)) {
                mViewMasterTitle.setVisibility(View.VISIBLE);
                mTvMasterTitle.setText(master.title);
                if (master.help != null) {
                    mIvMasterHelp.setVisibility(View.VISIBLE);
                    mIvMasterHelp.setTag(master.help);
                    mIvMasterHelp.setOnClickListener(this);
                } else {
                    mIvMasterHelp.setVisibility(View.GONE);
                }
                // The help text label next to the icon takes the icon's visibility, so both appear
                // or disappear together.
                mViewMasterTitle.findViewById(R.id.pay_sdk_select_pay_way_tv_master_help).setVisibility(mIvMasterHelp.getVisibility());
                // close means the list starts collapsed. Only then does the drop-down icon get the
                // list as its tag and a click listener, so without close a header tap forwarded to
                // the icon does nothing.
                if (master.close) {
                    mIvMasterDropDown.setVisibility(View.VISIBLE);
                    mVgMasterList.setVisibility(View.GONE);
                    mIvMasterDropDown.setTag(mVgMasterList);
                    mIvMasterDropDown.setOnClickListener(this);
                } else {
                    mIvMasterDropDown.setVisibility(View.GONE);
                }
            } else {
                mViewMasterTitle.setVisibility(View.GONE);
                mVgMasterList.setVisibility(View.VISIBLE);
            }

            createPayWayList(mVgMasterList, master.list);
        }

        // Same rules as the master section, applied to the other group's views.
        OrderInfoModel.SupportPayWays other = orderInfoModel.data.other;
        if (other != null && other.list != null && other.list.length > 0) {
            mViewOther.setVisibility(View.VISIBLE);
            if (!TextUtils.isEmpty(other.title)) {
                mViewOtherTitle.setVisibility(View.VISIBLE);
                mTvOtherTitle.setText(other.title);
                if (other.help != null) {
                    mIvOtherHelp.setVisibility(View.VISIBLE);
                    mIvOtherHelp.setTag(other.help);
                    mIvOtherHelp.setOnClickListener(this);
                } else {
                    mIvOtherHelp.setVisibility(View.GONE);
                }
                mViewOtherTitle.findViewById(R.id.pay_sdk_select_pay_way_tv_other_help).setVisibility(mIvOtherHelp.getVisibility());
                if (other.close) {
                    mIvOtherDropDown.setVisibility(View.VISIBLE);
                    mVgOtherList.setVisibility(View.GONE);
                    mIvOtherDropDown.setTag(mVgOtherList);
                    mIvOtherDropDown.setOnClickListener(this);
                } else {
                    mIvOtherDropDown.setVisibility(View.GONE);
                }
            } else {
                mViewOtherTitle.setVisibility(View.GONE);
                mVgOtherList.setVisibility(View.VISIBLE);
            }

            createPayWayList(mVgOtherList, other.list);
        }

        // Kept for onStepFinished; null here when the response has no bank list.
        mBankList = orderInfoModel.data.bank_list;
    }

    /**
     * The dialog and its texts are built on the first call only; later calls show the same dialog
     * again without updating the title or content.
     */
    private void showHelpView(OrderInfoModel.PayWayHelp help) {
        if (help == null)
            return;
        if (mHelpDialog == null) {
            View helpView = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_pay_sdk_pay_help, null);
            final TextView tvTitle = (TextView) helpView.findViewById(R.id.dialog_pay_sdk_pay_help_tv_title);
            final TextView tvContent = (TextView) helpView.findViewById(R.id.dialog_pay_sdk_pay_help_tv_content);
            final View closeView = helpView.findViewById(R.id.dialog_pay_sdk_pay_help_tv_close);

            if (!TextUtils.isEmpty(help.title))
                tvTitle.setText(help.title);
            else
                tvTitle.setText("");
            if (!TextUtils.isEmpty(help.content))
                tvContent.setText(help.content);
            else
                tvContent.setText("");

            // The dialog is not cancelable (below), so this close view is the only way to dismiss
            // it.
            closeView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mHelpDialog != null)
                        mHelpDialog.dismiss();
                }
            });

            mHelpDialog = new CommonDialog.Builder(getActivity())
                    .setCancelable(false)
                    .setCustomView(helpView)
                    .build();
        }
        // A distinct tag keeps it apart from the loading dialog, which uses TAG in the same child
        // fragment manager.
        mHelpDialog.show(getChildFragmentManager(), TAG + "_help");
    }

    private void createPayWayList(ViewGroup vg, OrderInfoModel.PayWay[] ways) {
        // Existing rows are removed first, so calling this again replaces the list instead of
        // adding to it.
        vg.removeAllViews();
        if (ways == null || ways.length == 0)
            return;
        for (OrderInfoModel.PayWay payWay : ways) {
            View v = LayoutInflater.from(getActivity()).inflate(R.layout.item_pay_sdk_pay_way, vg, false);
            ImageView iv = (ImageView) v.findViewById(R.id.item_pay_sdk_pay_way_icon);
            TextView tv = (TextView) v.findViewById(R.id.item_pay_sdk_pay_way_tv);
            TextView tvTips = (TextView) v.findViewById(R.id.item_pay_sdk_pay_way_tv_tips);

            ImageLoader.displayImage(payWay.icon, iv);
            if (!TextUtils.isEmpty(payWay.name))
                tv.setText(payWay.name);
            else
                tv.setText("");

            if (!TextUtils.isEmpty(payWay.tips)) {
                tvTips.setText(payWay.tips);
                tvTips.setVisibility(View.VISIBLE);
            } else {
                tvTips.setText("");
                tvTips.setVisibility(View.GONE);
            }

            if (payWay.recommend)
                v.findViewById(R.id.item_pay_sdk_pay_way_icon_recommend).setVisibility(View.VISIBLE);
            else
                v.findViewById(R.id.item_pay_sdk_pay_way_icon_recommend).setVisibility(View.GONE);

            // The row's tag carries its PayWay; onClick reads it back when the row id matches
            // item_pay_sdk_pay_way_view.
            v.setTag(payWay);
            v.setOnClickListener(this);
            vg.addView(v);
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.pay_sdk_select_pay_way_iv_master_help
                || v.getId() == R.id.pay_sdk_select_pay_way_iv_other_help) {
            OrderInfoModel.PayWayHelp help = (OrderInfoModel.PayWayHelp) v.getTag();
            showHelpView(help);
        } else if (v.getId() == R.id.pay_sdk_select_pay_way_iv_master_drop_down
                || v.getId() == R.id.pay_sdk_select_pay_way_iv_other_drop_down) {
            // Toggles the list and swaps the arrow image: a collapsed (GONE) list is opened and
            // shows the up arrow, any other state is collapsed and shows the down arrow.
            View anchor = (View) v.getTag();
            if (anchor.getVisibility() == View.GONE) {
                ((ImageView) v).setImageResource(R.drawable.ic_pay_dropup_gray);
                anchor.setVisibility(View.VISIBLE);
            } else {
                ((ImageView) v).setImageResource(R.drawable.ic_pay_dropdown_gray);
                anchor.setVisibility(View.GONE);
            }
        } else if (v.getId() == R.id.pay_sdk_select_pay_way_ll_other
                || v.getId() == R.id.pay_sdk_select_pay_way_ll_master) {
            // Section headers do nothing themselves and just replay the tap on their drop-down
            // icon.
            View anchor = (View) v.getTag();
            anchor.performClick();
        } else if (v.getId() == R.id.item_pay_sdk_pay_way_view) {
            // Unlike the auto-select and failure paths, this call has no isAdded check or catch;
            // it relies on the activity implementing IStepListener.
            OrderInfoModel.PayWay way = (OrderInfoModel.PayWay) v.getTag();
            ((IStepListener) getActivity()).onStepFinished(way, mOrderInfo, mHasPayPwd, mBankList);
        } else if (v.getId() == R.id.pay_sdk_select_pay_way_tv_custom_phone) {
            CommonUtils.callPhone(getActivity(), "4000000000");
        } else if (v.getId() == R.id.pay_sdk_select_pay_way_ll_balance) {
            // Balance is sent as a new PayWay with only the action set, and null is passed for the
            // bank list here.
            OrderInfoModel.PayWay way = new OrderInfoModel.PayWay();
            way.action = "balancepay";
            ((IStepListener) getActivity()).onStepFinished(way, mOrderInfo, mHasPayPwd, null);
        }
    }
}
