/*
 * Final step of the confirmation flow: shows the chosen order and time with a success hint, and on
 * the finish button tells the hosting IStepListener activity that the step is done, then opens the
 * order detail page in a web view and records an analytics event. All inputs come from fragment
 * arguments read in onCreate.
 */
package com.dralania.org.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dralania.org.R;
import com.dralania.org.activity.WebViewWithJockeyActivity;
import com.dralania.org.api.Constants;
import com.dralania.org.api.model.ConfirmTimeOrderListModel;
import com.dralania.org.listener.IStepListener;
import com.umeng.analytics.MobclickAgent;

public class CCTFinish extends BaseFragment implements View.OnClickListener {

    private static final String TAG = CCTFinish.class.getSimpleName();

    public static final String INTENT_IN_SERIAL_ORDER = "order";
    public static final String INTENT_IN_STR_TIME = "time";

    private ConfirmTimeOrderListModel.Data mOrder;
    private String mTime;
    private boolean mUsePlat;
    public static final String INTENT_IN_STR_ORDER_URL = "order_url";
    public static final String INTENT_IN_STR_TEACHER_ID = "teacher_id";
    private String mOrderUrl;
    /**
     * Stays 0 when the teacher id argument is missing or not a number, since parsing failures are
     * only logged.
     */
    private long mTeacherId;
    @Override
    public String getTAG() {
        return TAG;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mOrder = (ConfirmTimeOrderListModel.Data) getArguments().getSerializable(INTENT_IN_SERIAL_ORDER);
        mTime = getArguments().getString(INTENT_IN_STR_TIME);
        mOrderUrl = getArguments().getString(INTENT_IN_STR_ORDER_URL);
        String tid = getArguments().getString(INTENT_IN_STR_TEACHER_ID);
        // Long.parseLong throws on null or non-numeric text, and the catch covers both cases.
        try {
            mTeacherId = Long.parseLong(tid);
        }catch (Exception e){
            Log.e(TAG, "parse teacher id to long error, e:" + e.getLocalizedMessage());
        }
        // Any nonzero use_plat_ensure selects the hint that mentions the platform guarantee;
        // otherwise the "_close" hint is used.
        if (mOrder != null) {
            mUsePlat = mOrder.use_plat_ensure == 0 ? false : true;
        } else {
            mUsePlat = true;
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_cct_finish, container, false);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        ((TextView)getView().findViewById(R.id.cct_finish_tv_subject_info))
                .setText(mOrder.user_name + " " + mOrder.subject_name + " " + mOrder.lesson_way);
        ((TextView)getView().findViewById(R.id.cct_finish_tv_time)).setText(mTime);
        TextView tvHint = (TextView)getView().findViewById(R.id.cct_finish_tv_finish_hint);
        if (mUsePlat) {
            tvHint.setText(getString(R.string.confirm_class_time_qr_confirm_success));
        } else {
            tvHint.setText(getString(R.string.confirm_class_time_qr_confirm_success_close));
        }
        getView().findViewById(R.id.cct_finish_tv_finish).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.cct_finish_tv_finish:{
                ((IStepListener)getActivity()).onStepFinished();
                // The order detail address is built from the purchase id and the teacher id parsed
                // in onCreate.
                String customUrl = Constants.gotoOrderDetail(mOrder.purchase_id, mTeacherId);

                // Empty strings are passed for the remaining launch arguments.
                WebViewWithJockeyActivity.launch(getActivity(), customUrl, "", "");
                MobclickAgent.onEvent(getActivity(), "action_cct_click_confirm");
                break;
            }
        }
    }
}
