/*
 * Shows a QR code for one order and polls the server every two seconds until the order is
 * confirmed, then passes the returned detail URL to the hosting activity through IStepListener.
 * onCreate reads the QR URL, subject text, time text and order from the arguments, and mUsePlat
 * chooses which set of hint strings is shown. Polling has two phases carried by a Handler:
 * mCheckListener repeats until open_status is 1, then mUpdateListener repeats until status is 1,
 * and a failure shows an error and retries the same phase. onDestroyView removes queued messages
 * so no new request is started after the view is gone.
 */
package com.dralania.org.fragment;

import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.TextView;

import com.baijiahulian.common.image.CommonImageView;
import com.baijiahulian.common.image.ImageLoader;
import com.baijiahulian.common.image.ImageOptions;
import com.dralania.common.api.AbsHttpResponse;
import com.dralania.common.api.ApiErrorUtils;
import com.dralania.common.network.HttpResponseError;
import com.dralania.common.network.IHttpResponse;
import com.dralania.org.App;
import com.dralania.org.R;
import com.dralania.org.api.Constants;
import com.dralania.org.api.PurchaseApi;
import com.dralania.org.api.model.ConfirmTimeCheckStatusModel;
import com.dralania.org.api.model.ConfirmTimeOrderListModel;
import com.dralania.org.listener.IStepListener;
import com.dralania.org.listener.ITouchListener;
import com.dralania.org.utils.ImageOptionsFactory;
import com.dralania.org.utils.QrUtils;

public class CCTQrCode extends BaseFragment implements View.OnClickListener, ITouchListener {
    private static final String TAG = CCTQrCode.class.getSimpleName();
    public static final String INTENT_IN_STR_URL = "url";
    public static final String INTENT_IN_STR_SUBJECT_INFO = "subject_info";
    public static final String INTENT_IN_STR_TIME = "time";
    public static final String INTENT_IN_SERIAL_ORDER = "order";
    /**
     * Message codes that pick the next request's listener: HANDLE_CHECK_STATUS for the open check,
     * HANDLE_UPDATE_STATUS for the confirmation check.
     */
    private static final int HANDLE_CHECK_STATUS = 1;
    private static final int HANDLE_UPDATE_STATUS = 2;

    private TextView mTvSubjectInfo;
    private TextView mTvTime;
    private TextView mTvStatus;
    private ImageView mIvQr;
    private CommonImageView mUserHead1;
    private CommonImageView mUserHead2;
    private TextView mTvUserName1;
    private TextView mTvUserName2;
    private View mViewConfirming;
    private View mViewHelp;
    private TextView mTvHelpHint;
    private TextView mTvScanHint;

    private String mUrl;
    private String mSubjectInfo;
    private String mTime;
    private ConfirmTimeOrderListModel.Data mOrder;
    private boolean mUsePlat;

    ImageOptions options = ImageOptionsFactory.getUserHeadOptions();

    private Handler mHandler;

    @Override
    public String getTAG() {
        return TAG;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mUrl = getArguments().getString(INTENT_IN_STR_URL);
        mSubjectInfo = getArguments().getString(INTENT_IN_STR_SUBJECT_INFO);
        mTime = getArguments().getString(INTENT_IN_STR_TIME);
        // The order arrives as a Serializable argument; the same model type is what the order list
        // passes on when a row is tapped.
        mOrder = (ConfirmTimeOrderListModel.Data) getArguments().getSerializable(INTENT_IN_SERIAL_ORDER);
        // With an order, use_plat_ensure 0 gives false and any other value, such as 2, gives true;
        // with no order it defaults to true.
        if (mOrder != null)
            mUsePlat = mOrder.use_plat_ensure != 0;
        else
            mUsePlat = true;
    }

    private IHttpResponse<ConfirmTimeCheckStatusModel> mCheckListener;
    private IHttpResponse<ConfirmTimeCheckStatusModel> mUpdateListener;

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_cct_qr_code, container, false);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        mTvUserName1 = (TextView) getView().findViewById(R.id.cct_qr_code_tv_name);
        mTvUserName1.setText(mOrder.teacher_user_name);
        mTvSubjectInfo = (TextView) getView().findViewById(R.id.cct_qr_code_tv_subject_info);
        mTvSubjectInfo.setText(mSubjectInfo);
        mTvTime = (TextView) getView().findViewById(R.id.cct_qr_code_tv_time);
        mTvTime.setText(mTime);
        mIvQr = (ImageView) getView().findViewById(R.id.cct_qr_code_iv_qr);
        mUserHead1 = (CommonImageView) getView().findViewById(R.id.cct_qr_code_iv_user_head);
        ImageLoader.displayImage(mOrder.teacher_avatar_url, mUserHead1, options);

        mViewHelp = getView().findViewById(R.id.cct_qr_code_tv_help);
        mTvHelpHint = (TextView) getView().findViewById(R.id.cct_qr_code_tv_help_hint);
        mViewConfirming = getView().findViewById(R.id.ccr_qr_code_ll_confirming);
        mTvUserName2 = (TextView) getView().findViewById(R.id.cct_qr_code_tv_name2);
        mTvUserName2.setText(mOrder.user_name);
        mUserHead2 = (CommonImageView) getView().findViewById(R.id.cct_qr_code_iv_user_head2);
        ImageLoader.displayImage(mOrder.user_avatar_url, mUserHead2, options);
        mTvStatus = (TextView) getView().findViewById(R.id.cct_qr_code_tv_confirm_hint);

        mTvScanHint = (TextView) getView().findViewById(R.id.cct_qr_code_tv_scan_hint);
        // mUsePlat picks between the two sets of scan and help wording, and the check callback
        // later makes the same choice for the confirming text.
        if (mUsePlat) {
            mTvScanHint.setText(getString(R.string.confirm_class_time_qr_hint));
            mTvHelpHint.setText(getString(R.string.confirm_class_time_qr_help_hint));
        } else {
            mTvScanHint.setText(getString(R.string.confirm_class_time_qr_hint_close));
            mTvHelpHint.setText(getString(R.string.confirm_class_time_qr_help_hint_close));
        }
        mViewHelp.setOnClickListener(this);

        // Drawing waits for the first global layout pass, when the image view has been laid out.
        ViewTreeObserver observer = mIvQr.getViewTreeObserver();
        if (observer.isAlive()) {
            observer.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    // The listener removes itself so the QR is drawn only once; the method was
                    // renamed in Jelly Bean, so older releases use the earlier name.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                        mIvQr.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    } else {
                        mIvQr.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                    }
                    // The encoded content is the fixed Constants prefix followed by the URL
                    // argument.
                    QrUtils.createQrImage(Constants.CONFIRM_CLASS_QR_SHOW + mUrl, mIvQr);
                }
            });
        }

        // First phase: waits until the server reports open_status 1.
        mCheckListener = new AbsHttpResponse<ConfirmTimeCheckStatusModel>() {
            @Override
            public void onSuccess(@NonNull ConfirmTimeCheckStatusModel result, Object extra) {
                if (CCTQrCode.this.isAdded()) {
                    if (result.data.open_status == 1) {
                        if (mUsePlat)
                            mTvStatus.setText(getString(R.string.confirm_class_time_qr_confirming));
                        else
                            mTvStatus.setText(getString(R.string.confirm_class_time_qr_confirming_close));
                        // Once open, the confirming text is shown and polling moves to the second
                        // phase after 2000 ms.
                        mHandler.sendMessageDelayed(mHandler.obtainMessage(HANDLE_UPDATE_STATUS), 2000);
                    } else {
                        mHandler.sendMessageDelayed(mHandler.obtainMessage(HANDLE_CHECK_STATUS), 2000);
                    }
                }
            }

            @Override
            public void onFailed(@NonNull HttpResponseError error, Object extra) {
                if (CCTQrCode.this.isAdded()) {
                    ApiErrorUtils.showSimpleApiErrorMsg(getActivity(), error);
                    mHandler.sendMessageDelayed(mHandler.obtainMessage(HANDLE_CHECK_STATUS), 2000);
                }
            }
        };
        // Second phase: waits until status is 1.
        mUpdateListener = new AbsHttpResponse<ConfirmTimeCheckStatusModel>() {
            @Override
            public void onSuccess(@NonNull ConfirmTimeCheckStatusModel result, Object extra) {
                if (CCTQrCode.this.isAdded()) {
                    // Status 1 ends the polling because no further message is sent; the activity
                    // receives detail_url.
                    if (result.data.status == 1) {
                        ((IStepListener)getActivity()).onStepFinished(result.data.detail_url);
                    } else {
                        mHandler.sendMessageDelayed(mHandler.obtainMessage(HANDLE_UPDATE_STATUS), 2000);
                    }
                }
            }

            @Override
            public void onFailed(@NonNull HttpResponseError error, Object extra) {
                if (CCTQrCode.this.isAdded()) {
                    ApiErrorUtils.showSimpleApiErrorMsg(getActivity(), error);
                    mHandler.sendMessageDelayed(mHandler.obtainMessage(HANDLE_UPDATE_STATUS), 2000);
                }
            }
        };

        // The listeners read mHandler only when a response arrives, which can happen only after
        // the first message below is sent, so creating the Handler after them is enough. The
        // Handler binds to the looper of the thread that runs onActivityCreated.
        mHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case HANDLE_CHECK_STATUS: {
                        // Both phases call the same endpoint with the same URL; only the listener,
                        // and so what the response leads to, differs.
                        PurchaseApi.checkStatus(getActivity(), App.getInstance().getUserToken(), mUrl, mCheckListener);
                        break;
                    }
                    case HANDLE_UPDATE_STATUS: {
                        PurchaseApi.checkStatus(getActivity(), App.getInstance().getUserToken(), mUrl, mUpdateListener);
                        break;
                    }
                    default: {
                        break;
                    }
                }
            }
        };
        // Starts the first phase two seconds after the view is set up.
        mHandler.sendMessageDelayed(mHandler.obtainMessage(HANDLE_CHECK_STATUS), 2000);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Removing both codes drops any queued poll so that no request is started for a destroyed
        // view. A request already in flight still delivers its callback.
        if (mHandler != null) {
            mHandler.removeMessages(HANDLE_CHECK_STATUS);
            mHandler.removeMessages(HANDLE_UPDATE_STATUS);
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.cct_qr_code_tv_help:
                // Each tap flips the help hint between visible and gone.
                if (mTvHelpHint.getVisibility() == View.VISIBLE)
                    mTvHelpHint.setVisibility(View.GONE);
                else
                    mTvHelpHint.setVisibility(View.VISIBLE);
                break;
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Same outside-touch dismissal as the order list: a visible hint is hidden and the touch
        // consumed when it falls outside the hint's hit rectangle. Otherwise the method returns
        // false.
        boolean isConsumed = false;
        float x = ev.getX();
        float y = ev.getY();
        Rect rectHelpHint = new Rect();
        mTvHelpHint.getHitRect(rectHelpHint);
        if (mTvHelpHint.getVisibility() == View.VISIBLE &&
                !rectHelpHint.contains((int) x, (int) y)) {
            mTvHelpHint.setVisibility(View.GONE);
            isConsumed = true;
        }
        return isConsumed;
    }
}
