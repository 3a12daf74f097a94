/*
 * Shows one purchase order's summary and lets the user pick either an hour count ("temporary"
 * time) or one of the order's scheduled lesson slots, then asks the server for a confirmation URL
 * for that choice. The order arrives as a serialized argument and is drawn at once. A detail
 * request then fills the hour wheel and the slot radio buttons, refreshes the remaining-time
 * figures and enables the create button. Selection state is kept in mSelectedData and mTime, which
 * the radio listener, the wheel's OK button and updateTempTime all write. The create button sends
 * that state to one of two endpoints and passes the returned URL, subject text and time text to
 * the hosting activity's IStepListener.
 */
package com.dralania.org.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.baijiahulian.common.image.CommonImageView;
import com.baijiahulian.common.image.ImageLoader;
import com.baijiahulian.common.image.ImageOptions;
import com.baijiahulian.common.utils.TimeUtils;
import com.dralania.common.api.ApiErrorUtils;
import com.dralania.common.network.AsyncHttpInterface;
import com.dralania.common.network.HttpResponseError;
import com.dralania.org.App;
import com.dralania.org.R;
import com.dralania.org.adapter.TextWheelAdapter;
import com.dralania.org.api.PurchaseApi;
import com.dralania.org.api.model.ConfirmTimeOrderDetailModel;
import com.dralania.org.api.model.ConfirmTimeOrderListModel;
import com.dralania.org.api.model.CreateConfirmTimeUrlModel;
import com.dralania.org.dialog.LoadingDialog;
import com.dralania.org.listener.IStepListener;
import com.dralania.org.utils.ToastUtils;
import com.dralania.org.views.wheel.OnWheelChangedListener;
import com.dralania.org.views.wheel.WheelView;

import java.util.Date;
import java.util.LinkedList;
import java.util.List;

/**
 * 确认创建二维码
 *
 */
public class CCTCreateUrl extends BaseFragment implements View.OnClickListener {
    private static final String TAG = CCTCreateUrl.class.getSimpleName();

    /**
     * Argument key under which the caller must put a serializable ConfirmTimeOrderListModel.Data;
     * onActivityCreated reads mOrder without a null check.
     */
    public static final String INTENT_IN_SERIAL_ORDER = "order";

    private CommonImageView mIvUserHead;
    private TextView mTvUserName;
    private TextView mTvSubjectInfo;
    private TextView mTvPrice;
    private TextView mTvFinishTime;
    private ProgressBar mPbFinishTime;
    private TextView mTvLeftTimeInfo;
    private RadioGroup mRgOrderList;
    private RadioButton mRbTime;
    private TextView mTvTempTime;
    private View mViewSelectHour;
    private WheelView mWheelHour;
    private View mTvCreateUrl;

    private LoadingDialog mDialog;

    /**
     * Order from the arguments; its last_length and last_pay_money are overwritten with fresher
     * values once the detail request succeeds.
     */
    private ConfirmTimeOrderListModel.Data mOrder;

    private TextWheelAdapter mWheelHourAdapter;
    /**
     * Current choice sent on create: a new object for the hour option, or the very object stored
     * in a slot button's tag when a slot is checked.
     */
    private SelectedData mSelectedData;
    /**
     * Hour shown on the wheel while the picker is open; it is copied into mSelectedData only when
     * OK is pressed.
     */
    private float mTempSelectedHour;
    /**
     * Display text of the current choice, passed on to the next step after the URL is created.
     */
    private String mTime;
    private String mSubjectInfo;
    /**
     * When false, the "_close" string variants are used and money amounts are left out of the
     * texts.
     */
    private boolean mUsePlat;
    /**
     * Hour count preselected for the temporary option; lowered to the allowed lesson length when
     * that is shorter.
     */
    private float mDefaultHour = 1.0f;
    private ConfirmTimeOrderDetailModel mOrderDetail;
    /**
     * Order price divided by total hours; used to price any temporary hour choice.
     */
    private float mPricePerHour;
    /**
     * Slot buttons at indexes 0 to n-1 followed by the temporary button at index n, so the
     * listener can uncheck all of them together.
     */
    private RadioButton[] mRadioBtns;

    public CCTCreateUrl() {
        // The loading dialog is created once per fragment and reused for both the detail request
        // and URL creation.
        mDialog = LoadingDialog.getInstance();
    }

    @Override
    public String getTAG() {
        return TAG;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mOrder = (ConfirmTimeOrderListModel.Data) getArguments().getSerializable(INTENT_IN_SERIAL_ORDER);
        if(mOrder != null){
            // Any nonzero use_plat_ensure turns the money-showing mode on; with no order the mode
            // defaults to on.
            mUsePlat = mOrder.use_plat_ensure == 0? false : true;
        }
        else{
            mUsePlat = true;
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_cct_create_url, container, false);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        //init view
        mIvUserHead = (CommonImageView) getView().findViewById(R.id.cct_create_url_iv_user_head);
        mTvUserName = (TextView) getView().findViewById(R.id.cct_create_url_tv_name);
        mTvSubjectInfo = (TextView) getView().findViewById(R.id.cct_create_url_tv_subject);
        mTvPrice = (TextView) getView().findViewById(R.id.cct_create_url_tv_price);
        mTvFinishTime = (TextView) getView().findViewById(R.id.cct_create_url_tv_use_time);
        mPbFinishTime = (ProgressBar) getView().findViewById(R.id.cct_create_url_pb);
        mTvLeftTimeInfo = (TextView) getView().findViewById(R.id.cct_create_url_tv_left_time);
        mRgOrderList = (RadioGroup) getView().findViewById(R.id.cct_create_url_rg);
        mRbTime = (RadioButton) getView().findViewById(R.id.cct_create_url_rb_temp);
        mTvTempTime = (TextView) getView().findViewById(R.id.cct_create_url_tv_temp_time);
        mTvTempTime.setOnClickListener(this);

        mViewSelectHour = getView().findViewById(R.id.cct_create_url_ll_set_time);
        mWheelHour = (WheelView)getView().findViewById(R.id.cct_create_url_wheel_hour);
        //create and set wheel adapter
        mWheelHourAdapter = new TextWheelAdapter(getActivity(), mWheelHour, 0);
        // Keeps mTempSelectedHour in step with the wheel, including the animated scroll started
        // when the picker opens.
        mWheelHour.addChangingListener(new OnWheelChangedListener() {
            @Override
            public void onChanged(WheelView wheel, int oldValue, int newValue) {
                mTempSelectedHour = (float)mWheelHourAdapter.getSelectedValue(newValue);
            }
        });

        getView().findViewById(R.id.cct_create_url_tv_select_time_cancel).setOnClickListener(this);
        getView().findViewById(R.id.cct_create_url_tv_select_time_ok).setOnClickListener(this);

        mTvCreateUrl = getView().findViewById(R.id.cct_create_url_tv_create);
        // Stays disabled until the order detail has loaded and the selection state has been built.
        mTvCreateUrl.setEnabled(false);
        mTvCreateUrl.setOnClickListener(this);

        //show order list, before get order detail info
        refreshView(mOrder);

        // The dialog is dismissed from both callbacks; if the fragment is no longer added when the
        // reply comes, the callback returns before doing so.
        mDialog.show(getChildFragmentManager(), TAG);
        // Fetches slots, allowed lesson length and current remaining time for this purchase.
        PurchaseApi.getConfirmTimeOrderDetail(getActivity(), App.getInstance().getUserToken(),
                mOrder.purchase_id, new AsyncHttpInterface<ConfirmTimeOrderDetailModel>() {
                    @Override
                    public void onSuccess(ConfirmTimeOrderDetailModel confirmTimeOrderDetailModel, Object o) {
                        // The reply can come after the fragment has been detached; returning early
                        // avoids touching views and getActivity() when they may no longer exist.
                        if(!isAdded())
                            return;
                        mDialog.dismiss();
                        mOrderDetail = confirmTimeOrderDetailModel;
                        refreshView(confirmTimeOrderDetailModel);
                        mTvCreateUrl.setEnabled(true);
                    }

                    @Override
                    public void onFailed(HttpResponseError httpResponseError, Object o) {
                        if(!isAdded())
                            return;
                        mDialog.dismiss();
                        ApiErrorUtils.showSimpleApiErrorMsg(getActivity(), httpResponseError);
                    }
                });
    }

    /**
     * With null, builds a fresh default choice of mDefaultHour hours priced at mPricePerHour each
     * and stores it in mSelectedData; with a value, only redraws the text from it.
     */
    private void updateTempTime(SelectedData data){
        if(data == null){
            mSelectedData = new SelectedData();
            mSelectedData.hour = mDefaultHour;
            // Example: 60 per hour and a 1.0-hour default give a pay of 60.
            mSelectedData.pay = mPricePerHour * mSelectedData.hour;
            data = mSelectedData;
        }
        if(mUsePlat) {
            mTime = String.format(getString(R.string.confirm_class_time_confirm_time_temp_time), data.hour, data.pay);
        }
        else{
            mTime = String.format(getString(R.string.confirm_class_time_confirm_time_temp_time_close), data.hour);
        }
        mTvTempTime.setText(mTime);
    }

    /**
     * Fills the summary views; the price, progress and remaining-time fields are read from mOrder
     * rather than the parameter, so both must be the same object for the detail refresh to show.
     */
    private void refreshView(ConfirmTimeOrderListModel.Data order){
        ImageOptions.Builder builder = new ImageOptions.Builder();
        ImageOptions options = builder.setImageOnLoading(R.drawable.ic_default_user_head)
                .setImageOnFail(R.drawable.ic_default_user_head).build();

        ImageLoader.displayImage(order.user_avatar_url, mIvUserHead, options);
        mTvUserName.setText(order.user_name);
        mSubjectInfo = String.format(getString(R.string.confirm_class_time_subject_info),
                order.subject_name,
                order.lesson_way, order.last_length);
        mTvSubjectInfo.setText(mSubjectInfo);
        mTvPrice.setText(String.format(getString(R.string.confirm_class_time_price_info), mOrder.pay_money));
        // Time used so far is total length minus remaining length.
        mTvFinishTime.setText(String.format(getString(R.string.confirm_class_time_finish_time), mOrder.total_length - mOrder.last_length));
        // Progress is the used share in percent; e.g. 3 of 10 hours left gives 100 - 30 = 70.
        mPbFinishTime.setProgress(100 - (int)(100.f * mOrder.last_length / mOrder.total_length));
        if(mUsePlat) {
            mTvLeftTimeInfo.setText(String.format(getString(R.string.confirm_class_time_left_time_info), mOrder.last_length, mOrder.last_pay_money));
        }
        else{
            mTvLeftTimeInfo.setText(String.format(getString(R.string.confirm_class_time_left_time_info_close), mOrder.last_length));
        }
        // Example: pay_money 600 over total_length 10 gives 60 per hour; the float cast keeps the
        // fraction.
        mPricePerHour = (float)mOrder.pay_money / mOrder.total_length;
        // Resets the temporary choice and its text to the default hour, so any earlier temporary
        // selection is replaced on each refresh.
        updateTempTime(null);
    }

    /**
     * Builds "start-end" with the prefix 今天 when the start is today and a formatted day otherwise;
     * the end time is assumed to fall on the same day.
     */
    private String getFormatTime(Date d1, Date d2){
        String time;
        if(TimeUtils.isToday(d1)){
            time = "今天 " + TimeUtils.formatTime1(d1) + "-" + TimeUtils.formatTime1(d2);
        }
        else{
            time = TimeUtils.getFormatDay(d1) + " " + TimeUtils.formatTime1(d1) + "-" + TimeUtils.formatTime1(d2);
        }
        return time;
    }
    /**
     * Runs once per successful detail request: sets up the wheel, updates remaining-time figures,
     * then builds one radio button per scheduled slot and checks the first.
     */
    private void refreshView(ConfirmTimeOrderDetailModel model){
        setTimeLenData(mWheelHourAdapter, model.data.detail.allow_lesson_length);
        mWheelHour.setViewAdapter(mWheelHourAdapter);

        // With no allowed lesson length, the temporary-time row is hidden entirely.
        if(model.data.detail.allow_lesson_length == 0) {
            getView().findViewById(R.id.cct_create_url_rl_temp).setVisibility(View.GONE);
        }
        // Example: allow_lesson_length 0.5 lowers the default from 1.0 to 0.5 so the default stays
        // within the allowed range.
        if(model.data.detail.allow_lesson_length < mDefaultHour){
            mDefaultHour = model.data.detail.allow_lesson_length;
        }
        //更新正在上课的剩余时间数据 因为这里网络请求到的详情有最新的剩余时长
        mOrder.last_length = model.data.detail.last_length;
        mOrder.last_pay_money = model.data.detail.last_pay_money;
        // Redraws with the fresher values and recalculates the price per hour, after mDefaultHour
        // has been adjusted.
        refreshView(mOrder);

        // Without slots only the temporary option exists; its listener is not attached on this
        // path, so the choice already built by updateTempTime stays in effect.
        if(model.data.order == null || model.data.order.length == 0){
            mRbTime.setChecked(true);
            //no other order time
            return;
        }

        CompoundButton.OnCheckedChangeListener checkListener = new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                // Unchecking also fires this listener; only the newly checked button is handled.
                if(!b) return;
                int checkId = compoundButton.getId();
                //清除所有checkbox
                for(RadioButton b0 : mRadioBtns){
                    // Unchecks every other button by hand so only one stays selected across the
                    // slots and the temporary button.
                    if(b0.getId() != checkId)
                        b0.setChecked(false);
                }
                // Choosing the temporary option again resets it to the default hour.
                if(checkId == R.id.cct_create_url_rb_temp){
                    //temp time 临时日期
                    updateTempTime(null);
                }
                else{
                    if(checkId < 0 || mOrderDetail == null || mOrderDetail.data == null || mOrderDetail.data.order == null){
                        Log.e(TAG, "order list is empty");
                        return;
                    }
                    // Slot buttons get ids offset from the temporary button's id; e.g. id temp+3
                    // gives index 2.
                    int index = checkId - R.id.cct_create_url_rb_temp - 1;
                    Log.v(TAG, "index:" + index);
                    if(index < 0 || index >= mOrderDetail.data.order.length){
                        Log.e(TAG, "index out of bound of order list");
                        return;
                    }
                    // Takes the slot's preformatted time text and its prepared SelectedData from
                    // the button's tags instead of rebuilding them.
                    mTime = (String)compoundButton.getTag();
                    mSelectedData = (SelectedData)compoundButton.getTag(R.id.cct_create_url_rb_temp);
                    Log.v(TAG, "select time:" + mTime + " hour:" + mSelectedData.hour);
                }
            }
        };

        // One extra entry for the temporary button, which is placed last.
        mRadioBtns = new RadioButton[model.data.order.length + 1];
        //set other order time and call back
        for(int i = 0; i < model.data.order.length; ++i){
            String time = getFormatTime(model.data.order[i].start_time, model.data.order[i].end_time);
            View v = LayoutInflater.from(getActivity()).inflate(R.layout.item_cct_create_url, mRgOrderList, false);
            RadioButton rb = (RadioButton)v.findViewById(R.id.item_cct_create_url_rb);
            TextView tv = (TextView)v.findViewById(R.id.item_cct_create_url_tv);
            // The id encodes the slot index so the listener can recover it; see the index
            // computation in the listener.
            int id = R.id.cct_create_url_rb_temp + i + 1;
            rb.setId(id);
            if(mUsePlat) {
                tv.setText(String.format(getString(R.string.confirm_class_time_confirm_order_time), time, model.data.order[i].money));
            }
            else{
                tv.setText(String.format(getString(R.string.confirm_class_time_confirm_order_time_close), time));
            }
            // The untagged slot holds the time text and the keyed tag holds the SelectedData, both
            // read back when the button is checked.
            rb.setTag(time);
            SelectedData d = new SelectedData();
            d.hour = model.data.order[i].length;
            d.start = model.data.order[i].start_time;
            d.end = model.data.order[i].end_time;
            d.pay = model.data.order[i].money;
            d.sn = model.data.order[i].serial_number;
            // Slot choices carry their own hour count, price and serial number, which the create
            // request sends.
            rb.setTag(R.id.cct_create_url_rb_temp, d);
            rb.setOnCheckedChangeListener(checkListener);
            mRadioBtns[i] = rb;
            mRgOrderList.addView(v, i);
        }
        mRbTime.setOnCheckedChangeListener(checkListener);
        mRadioBtns[model.data.order.length] = mRbTime;
        // Checking the first slot runs the listener, so a slot, not the temporary option, is
        // selected by default.
        mRadioBtns[0].setChecked(true);
    }

    /**
     * Fills the wheel with half-hour steps from 0.5 up to a limit of 6 hours, or up to leftHour
     * when it is nonzero and smaller.
     */
    private void setTimeLenData(TextWheelAdapter adapter, float leftHour){
        List<TextWheelAdapter.WheelObject> list = new LinkedList<>();
        float i = 0.5f;
        float allowLen = 6;
        // Example: leftHour 2 gives 0.5, 1.0, 1.5, 2.0; leftHour 0 keeps the 6-hour limit and
        // gives 12 items.
        if(leftHour != 0 && leftHour < allowLen){
            allowLen = leftHour;
        }
        // Steps of 0.5 are exact in float, so the last step equal to the limit is included.
        for(; i <= allowLen; i+=0.5){
            list.add(new TextWheelAdapter.WheelObject(String.valueOf(i), i));
        }
        adapter.setData(list);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.cct_create_url_tv_temp_time:{
                //click temp time textview to select time, rather than click radio button
                mRbTime.setChecked(true);
                mViewSelectHour.setVisibility(View.VISIBLE);
                // Reads the current item first so OK still has a value if the delayed scroll does
                // not change the item.
                if(mWheelHourAdapter.getItemsCount() > 0)
                    mTempSelectedHour = (float)mWheelHourAdapter.getSelectedValue(mWheelHour.getCurrentItem());
                //make animation of selecting time
                //select the second item (or the first if only one) after 500ms
                new Handler(){}.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // The delayed scroll moves to the second item when there is one, and the
                        // change listener then updates mTempSelectedHour.
                        if(mWheelHourAdapter.getItemsCount() > 1)
                            mWheelHour.setCurrentItem(1, true);
                        else
                            mWheelHour.setCurrentItem(0, true);
                    }
                }, 500);
                break;
            }
            // Prices the hour chosen on the wheel at the per-hour rate and shows it as the
            // temporary choice.
            case R.id.cct_create_url_tv_select_time_ok:{
                if(mSelectedData == null){
                    mSelectedData = new SelectedData();
                }
                // When the temporary button is already checked, mSelectedData is the object built
                // for it, and this overwrites its hour and pay.
                mSelectedData.hour = mTempSelectedHour;
                mSelectedData.pay = mPricePerHour * mSelectedData.hour;
                updateTempTime(mSelectedData);
            }
            // OK has no break and falls through here, so both OK and cancel hide the picker.
            case R.id.cct_create_url_tv_select_time_cancel:{
                mViewSelectHour.setVisibility(View.GONE);
                break;
            }
            case R.id.cct_create_url_tv_create:{
                // Guards against creating a URL before any choice exists.
                if(mSelectedData == null){
                    ToastUtils.showMessage(getActivity(), getString(R.string.confirm_class_time_create_url_empty));
                    return;
                }
                mDialog.show(getChildFragmentManager(), TAG, getString(R.string.confirm_class_time_creating_url));
                // The temporary option is sent as hours and pay; a slot is sent by its serial
                // number and pay.
                if(mRbTime.isChecked()){
                    //create temp time order url
                    PurchaseApi.createConfirmTimeTempUrl(getActivity(), App.getInstance().getUserToken(),
                            mOrder.purchase_id, mSelectedData.hour, mSelectedData.pay, new AsyncHttpInterface<CreateConfirmTimeUrlModel>() {
                                @Override
                                public void onSuccess(CreateConfirmTimeUrlModel createConfirmTimeUrlModel, Object o) {
                                    if(!isAdded())
                                        return;
                                    mDialog.dismiss();
                                    String url = createConfirmTimeUrlModel.data.url;
                                    //go to next step
                                    ((IStepListener)getActivity()).onStepFinished(url, mSubjectInfo, mTime);
                                }

                                @Override
                                public void onFailed(HttpResponseError httpResponseError, Object o) {
                                    if(!isAdded())
                                        return;
                                    mDialog.dismiss();
                                    ApiErrorUtils.showSimpleApiErrorMsg(getActivity(), httpResponseError);
                                }
                            });
                }
                else{
                    //create normal order url
                    PurchaseApi.createConfirmTimeOrderUrl(getActivity(), App.getInstance().getUserToken(),
                            mOrder.purchase_id, mSelectedData.sn, mSelectedData.pay, new AsyncHttpInterface<CreateConfirmTimeUrlModel>() {
                                @Override
                                public void onSuccess(CreateConfirmTimeUrlModel createConfirmTimeUrlModel, Object o) {
                                    if(!isAdded())
                                        return;
                                    mDialog.dismiss();
                                    String url = createConfirmTimeUrlModel.data.url;
                                    //go to next step
                                    ((IStepListener)getActivity()).onStepFinished(url, mSubjectInfo, mTime);
                                }

                                @Override
                                public void onFailed(HttpResponseError httpResponseError, Object o) {
                                    if(!isAdded())
                                        return;
                                    mDialog.dismiss();
                                    ApiErrorUtils.showSimpleApiErrorMsg(getActivity(), httpResponseError);
                                }
                            });
                }
                break;
            }
        }
    }

    /**
     * One selectable choice; start, end and sn are set only for scheduled slots, while temporary
     * choices use hour and pay.
     */
    private class SelectedData{
        public float hour;
        public Date start;
        public Date end;
        public String sn;
        public float pay;
    }
}
