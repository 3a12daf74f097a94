/*
 * Shows a QR code built from a URL argument and polls the server about who has scanned it and
 * whether each student's class payment is confirmed. The first poll is sent 2000 ms after setup,
 * and each response, success or failure, schedules the next one 2000 ms later through mHandler, so
 * only one request runs at a time. Each response replaces the status list, and the first student
 * not seen before gets a card that shrinks and flies toward the list. The balance button opens a
 * password dialog, and a verified password opens the money screen. A help hint is toggled by a
 * button and closed by any touch outside it.
 */
package com.dralania.org.fragment;

import android.content.Context;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.text.TextUtils;
import android.util.Log;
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
import com.dralania.common.app.views.abslistview.AbsListDataAdapter;
import com.dralania.common.app.views.abslistview.AbsListView;
import com.dralania.common.network.AsyncHttpInterface;
import com.dralania.common.network.HttpResponseError;
import com.dralania.common.network.IHttpResponse;
import com.dralania.org.App;
import com.dralania.org.R;
import com.dralania.org.activity.MyMoneyActivity;
import com.dralania.org.api.Constants;
import com.dralania.org.api.MainConfigApi;
import com.dralania.org.api.PurchaseApi;
import com.dralania.org.api.model.ConfirmMoneyCheckStatusModel;
import com.dralania.org.api.model.SubLoginModel;
import com.dralania.org.api.model.VerifyPasswordModel;
import com.dralania.org.dialog.CommonDialog;
import com.dralania.org.dialog.LoadingDialog;
import com.dralania.org.listener.ITouchListener;
import com.dralania.org.utils.ImageOptionsFactory;
import com.dralania.org.utils.QrUtils;
import com.dralania.org.views.PasswordDialogView;
import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.AnimatorSet;
import com.nineoldandroids.animation.ObjectAnimator;
import com.nineoldandroids.view.ViewHelper;

import java.util.HashSet;
import java.util.Set;

/**
 * 扫码确认上课消费 学员扫描显示的二维码
 */
public class CCMQrCode extends BaseFragment implements View.OnClickListener, ITouchListener{

    /**
     * Used for logging, returned by getTAG and passed as the tag when the password and loading
     * dialogs are shown.
     */
    private static final String TAG = CCMQrCode.class.getSimpleName();

    /**
     * Argument keys read in onCreate; the caller has to put them into the fragment's arguments
     * bundle before the fragment is created.
     */
    public final static String INTENT_IN_STR_URL = "url";
    public final static String INTENT_IN_STR_TEACHER_NAME = "teacher_name";
    public final static String INTENT_IN_STR_TEACHER_AVATAR = "teacher_avatar";
    public final static String INTENT_IN_STR_SUBJECT_NAME = "subject_name";
    public final static String INTENT_IN_STR_LESSON_WAY = "lesson_way";
    public final static String INTENT_IN_FLOAT_PRICE = "price";

    /**
     * The what code of the poll message; the handler acts on no other code.
     */
    private final static int HANDLE_CHECK_STATUS = 1;

    private ImageView mIvQr;

    private TextView mTvUserName1;
    private TextView mTvSubjectInfo;
    private CommonImageView mIvTeacherHead;
    private View mViewSeeBalance;

    private View mViewStudentInfo;
    private CommonImageView mIvStudentHead;
    private TextView mTvStudentPay;

    private View mViewHelp;
    private View mViewHelpHint;

    protected AbsListView mRecyclerListView;
    protected AbsListDataAdapter mAdapter;

    private Handler mHandler;

    private String mTeacherName;
    private String mTeacherAvatar;
    private String mSubjectName;
    private String mLessonWay;
    /**
     * Filled from getFloat, so a missing price argument becomes 0f; the same price is shown for
     * the new-student card and for every confirmed row.
     */
    private Float mPrice;
    /**
     * Appended to Constants.CONFIRM_MONEY_QR_SHOW to form the QR content, and sent with every
     * status poll to identify the lesson.
     */
    private String mUrl;

    //管理资金
    private boolean mManageMoneyHasFailed = false;
    /**
     * Holds the last completed password entry so button 1 can send it again after a failed
     * attempt.
     */
    private String mManageMoneyPwd;
    private PasswordDialogView mManageMoneyPwdDialogView;
    private CommonDialog mManageMoneyPwdDialog;
    /**
     * True only while the entered password is complete and not yet rejected; button 1 verifies
     * only when this is set.
     */
    private boolean mManageMoneyInputFinished = false;

    /**
     * Shared by the teacher avatar and the new-student card avatar.
     */
    ImageOptions options = ImageOptionsFactory.getUserHeadOptions();

    /**
     * User ids already seen in any poll of this instance; ids are never removed, so each student
     * gets the fly-in card at most once.
     */
    private Set<String> mScannedStudents = new HashSet<>();

    @Override
    public String getTAG() {
        return TAG;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getArguments() is dereferenced without a check, so the fragment must be created with an
        // arguments bundle.
        mUrl = getArguments().getString(INTENT_IN_STR_URL);
        mTeacherName = getArguments().getString(INTENT_IN_STR_TEACHER_NAME);
        mTeacherAvatar = getArguments().getString(INTENT_IN_STR_TEACHER_AVATAR);
        mSubjectName = getArguments().getString(INTENT_IN_STR_SUBJECT_NAME);
        mLessonWay = getArguments().getString(INTENT_IN_STR_LESSON_WAY);
        mPrice = getArguments().getFloat(INTENT_IN_FLOAT_PRICE);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_ccm_qr_code, container, false);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        mTvUserName1 = (TextView) getView().findViewById(R.id.ccm_qr_code_tv_name);
        mTvUserName1.setText(mTeacherName);

        mTvSubjectInfo = (TextView) getView().findViewById(R.id.ccm_qr_code_tv_subject_info);
        // The format string takes the subject name first and the lesson way second.
        mTvSubjectInfo.setText(String.format(getString(R.string.confirm_class_money_subject_info), mSubjectName, mLessonWay));

        mIvQr = (ImageView)getView().findViewById(R.id.ccm_qr_code_iv_qr);

        mIvTeacherHead = (CommonImageView) getView().findViewById(R.id.ccm_qr_code_iv_user_head);
        // A null or empty avatar URL falls back to the default head drawable instead of loading.
        if (TextUtils.isEmpty(mTeacherAvatar)) {
            mIvTeacherHead.setImageResource(R.drawable.ic_default_custom_head);
        } else {
            ImageLoader.displayImage(mTeacherAvatar, mIvTeacherHead, options);
        }

        mViewSeeBalance = getView().findViewById(R.id.ccm_qr_code_tv_see_balance);
        mViewSeeBalance.setOnClickListener(this);

        mViewHelp = getView().findViewById(R.id.ccm_qr_code_tv_help);
        mViewHelpHint = getView().findViewById(R.id.ccm_qr_code_tv_help_hint);

        mRecyclerListView = (AbsListView)getView().findViewById(R.id.ccm_qr_code_lv);
        mRecyclerListView.setLayoutManager(new LinearLayoutManager(getActivity()));
        mAdapter = new MyAdapter(getActivity());
        mRecyclerListView.setAdapter(mAdapter);
        // Kept hidden until a poll returns a non-empty list.
        mRecyclerListView.setVisibility(View.INVISIBLE);

        mViewStudentInfo = getView().findViewById(R.id.ccm_qr_code_rl_student_info);
        mIvStudentHead = (CommonImageView) getView().findViewById(R.id.ccm_qr_code_iv_student_head);
        mTvStudentPay = (TextView) getView().findViewById(R.id.ccm_qr_code_tv_student_pay);

        mViewHelp.setOnClickListener(this);

        // One AnimatorSet is reused for every fly-in; its end listener hides the card and restores
        // scale and translation, so the next time the card is made visible it appears at its
        // layout position and full size.
        final AnimatorSet set = new AnimatorSet();
        set.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                mViewStudentInfo.setVisibility(View.GONE);
                ViewHelper.setScaleX(mViewStudentInfo, 1f);
                ViewHelper.setScaleY(mViewStudentInfo, 1f);
                ViewHelper.setTranslationX(mViewStudentInfo, 0f);
                ViewHelper.setTranslationY(mViewStudentInfo, 0f);
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });

        // Builds the QR once the image view has been laid out; the listener removes itself on its
        // first call so the image is created only once.
        final ViewTreeObserver observer = mIvQr.getViewTreeObserver();
        if (observer.isAlive()) {
            observer.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                // Ensure you call it only once :
                @SuppressWarnings("deprecation")
                @Override
                public void onGlobalLayout() {
                    // API 16 added removeOnGlobalLayoutListener; older devices only have the
                    // deprecated removeGlobalOnLayoutListener, hence the warning suppression.
                    if(android.os.Build.VERSION.SDK_INT>= 16)
                        mIvQr.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    else
                        mIvQr.getViewTreeObserver().removeGlobalOnLayoutListener(this);

                    QrUtils.createQrImage(Constants.CONFIRM_MONEY_QR_SHOW +mUrl, mIvQr);
                }
            });
        }

        // One listener serves every poll; both callbacks reschedule the next poll, so polling is a
        // chain that keeps going while the fragment has its view.
        final IHttpResponse<ConfirmMoneyCheckStatusModel> listener = new AbsHttpResponse<ConfirmMoneyCheckStatusModel>() {
            @Override
            public void onSuccess(@NonNull ConfirmMoneyCheckStatusModel o, Object param) {
                // Responses that arrive after the fragment is detached or its view is gone are
                // ignored and schedule nothing, which ends the polling chain.
                if (isAdded() && getView() != null) {

                    if (o.data.list != null && o.data.list.length > 0) {

                        boolean isSetViewInfo = false;
                        for (ConfirmMoneyCheckStatusModel.Data d : o.data.list) {

                            // Only the first unseen id per response gets the card. Example: ids A
                            // (seen), B and C (both new): B is animated, C is added to the set
                            // without animation, and C will never get a card later.
                            if (!mScannedStudents.contains(d.user_id) && !isSetViewInfo) {
                                isSetViewInfo = true;
                                mViewStudentInfo.setVisibility(View.VISIBLE);

                                // The card shows the fragment's own price argument, not a
                                // per-student amount.
                                mTvStudentPay.setText(String.format(getString(R.string.confirm_class_money_price_info), mPrice));
                                ImageLoader.displayImage(d.user_avatar_url, mIvStudentHead, options);

                                // The card stays in place for one second before the animation
                                // starts.
                                new Handler().postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        // The offset moves the card's top-left to the list's right
                                        // edge and 100 px below the list's top; for example left
                                        // 40 and list right 1040 give translationX 1000.
                                        int startX = mViewStudentInfo.getLeft();
                                        int endX = mRecyclerListView.getRight();

                                        int startY = mViewStudentInfo.getTop();
                                        int endY = mRecyclerListView.getTop() + 100;

                                        Log.v(TAG, "x:" + startX + " " + endX + " y:" + startY + " " + endY);

                                        // Over 800 ms the card shrinks to a tenth of its size
                                        // while its alpha dips to 0.25 and returns to 1.
                                        set.playTogether(ObjectAnimator.ofFloat(mViewStudentInfo, "scaleX", 1f, 0.1f),
                                                ObjectAnimator.ofFloat(mViewStudentInfo, "scaleY", 1f, 0.1f),
                                                ObjectAnimator.ofFloat(mViewStudentInfo, "translationX", endX - startX),
                                                ObjectAnimator.ofFloat(mViewStudentInfo, "translationY", endY - startY),
                                                ObjectAnimator.ofFloat(mViewStudentInfo, "alpha", 1f, 0.25f, 1f));
                                        set.setDuration(800).start();
                                    }
                                }, 1000);
                            }
                            // Every id in the response is recorded, whether or not it was
                            // animated.
                            mScannedStudents.add(d.user_id);
                        }

                    }

                    // The server list replaces the adapter data on every poll instead of being
                    // merged.
                    mAdapter.clearData();
                    mAdapter.addAll(o.data.list);
                    if (o.data.list != null && o.data.list.length > 0) {
                        mRecyclerListView.setVisibility(View.VISIBLE);
                        mViewHelp.setVisibility(View.INVISIBLE);

                        // Shown only when the first entry's status is 1 and the user holds
                        // AUTH_MY_MONEY; in the non-empty branch the button is never hidden again,
                        // only an empty list hides it.
                        if (o.data.list[0].status == 1 && App.getInstance().hasAuth(SubLoginModel.UserAuth.AUTH_MY_MONEY)) {
                            mViewSeeBalance.setVisibility(View.VISIBLE);
                        }

                    } else {
                        mRecyclerListView.setVisibility(View.INVISIBLE);
                        mViewSeeBalance.setVisibility(View.INVISIBLE);
                        mViewHelp.setVisibility(View.VISIBLE);
                    }

                    // Removing any pending message first keeps at most one queued poll.
                    mHandler.removeMessages(HANDLE_CHECK_STATUS);
                    mHandler.sendMessageDelayed(mHandler.obtainMessage(HANDLE_CHECK_STATUS), 2000);
                }
            }

            @Override
            public void onFailed(@NonNull HttpResponseError error, Object param) {
                if (isAdded() && getView() != null) {
                    // A failed poll shows the error but keeps polling at the same interval.
                    ApiErrorUtils.showSimpleApiErrorMsg(getActivity(), error);
                    mHandler.removeMessages(HANDLE_CHECK_STATUS);
                    mHandler.sendMessageDelayed(mHandler.obtainMessage(HANDLE_CHECK_STATUS), 2000);
                }
            }
        };

        // Created after the listener but before any request is sent, so mHandler is set by the
        // time a response calls it.
        mHandler = new Handler(){
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case HANDLE_CHECK_STATUS:
                        // Each poll sends the user token and mUrl; the result goes to the shared
                        // listener above.
                        PurchaseApi.checkStatuses(getActivity(), App.getInstance().getUserToken(), mUrl, listener);
                        break;
                }

            }
        };

        mHandler.sendMessageDelayed(mHandler.obtainMessage(HANDLE_CHECK_STATUS), 2000);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Drops the queued poll when the view is destroyed; a request already in flight is ignored
        // by the isAdded/getView check.
        if (mHandler != null) {
            mHandler.removeMessages(HANDLE_CHECK_STATUS);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ccm_qr_code_tv_see_balance:
                // Disabled until the delayed runnable below re-enables it, so rapid taps cannot
                // open several dialogs.
                getView().findViewById(R.id.ccm_qr_code_tv_see_balance).setClickable(false);
                mManageMoneyPwdDialogView = new PasswordDialogView(getActivity());
                mManageMoneyPwdDialog = new CommonDialog.Builder(getActivity())
                        .setDialogMode(CommonDialog.DialogMode.MODE_CUSTOM)
                        .setCancelable(false)
                        .setCustomView(mManageMoneyPwdDialogView)
                        .build();
                mManageMoneyPwdDialog.show(getActivity().getSupportFragmentManager(), TAG);
                mManageMoneyPwdDialogView.setOnDialogClickListener(new PasswordDialogView.OnDialogClickListener() {
                    @Override
                    public void onClick(int buttonIndex, View v) {
                        // Button 0 closes the dialog; button 1 verifies again only when a complete
                        // password has been entered.
                        if (buttonIndex == 0) {
                            mManageMoneyPwdDialog.dismiss();
                        } else if (buttonIndex == 1) {
                            if (mManageMoneyInputFinished) {
                                verifyPasswordNet(mManageMoneyPwd);
                            }
                        }
                    }
                });
                mManageMoneyPwdDialogView.setOnPasswordChangedListener(new PasswordDialogView.OnPasswordChangedListener() {
                    @Override
                    public void onPasswordChanged(String s, boolean isFinish) {
                        // The first completed entry is verified at once; after a rejection
                        // mManageMoneyHasFailed stays true, so later entries wait for button 1.
                        mManageMoneyInputFinished = isFinish;
                        if (isFinish) {
                            mManageMoneyPwd = s;
                            if (!mManageMoneyHasFailed) {
                                verifyPasswordNet(s);
                            }
                        }
                    }
                });
                // After 500 ms the password input gets focus and the balance button becomes
                // clickable again.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        mManageMoneyPwdDialogView.requestFocusForView();
                        getView().findViewById(R.id.ccm_qr_code_tv_see_balance).setClickable(true);
                    }
                }, 500);
                break;
            case R.id.ccm_qr_code_tv_help:
                // The help button toggles the hint; touches outside it are handled in
                // dispatchTouchEvent.
                if (mViewHelpHint.getVisibility() == View.VISIBLE) {
                    mViewHelpHint.setVisibility(View.GONE);
                } else {
                    mViewHelpHint.setVisibility(View.VISIBLE);
                }

                break;
        }
    }

    //API验证支付密码
    private void verifyPasswordNet(String payPwd) {
        // The loading dialog is dismissed in both callbacks.
        final LoadingDialog loadingDialog = LoadingDialog.getInstance();
        loadingDialog.show(getFragmentManager(), TAG);
        MainConfigApi.verifyPayPassword(getActivity(), App.getInstance().getUserToken(), payPwd, new AsyncHttpInterface<VerifyPasswordModel>() {

            @Override
            public void onSuccess(VerifyPasswordModel verifyPasswordModel, Object o) {
                loadingDialog.dismiss();
                // auth 0 means the password is correct: open the money screen and finish the host
                // activity. auth 1 means it is wrong: show the error and switch off auto-verify.
                // Any other value only dismisses the loading dialog.
                if (verifyPasswordModel.data.auth == 0) {
                    mManageMoneyInputFinished = false;
                    mManageMoneyPwdDialog.dismiss();
                    MyMoneyActivity.launch(getActivity());
                    getActivity().finish();
                } else if (verifyPasswordModel.data.auth == 1) {
                    mManageMoneyHasFailed = true;
                    mManageMoneyInputFinished = false;
                    mManageMoneyPwdDialogView.showErrorMsg(getString(R.string.main_main_verify_password_failure));
                }
            }

            @Override
            public void onFailed(HttpResponseError httpResponseError, Object o) {
                loadingDialog.dismiss();
                // A network failure leaves the flags unchanged, so a complete entry can be retried
                // with button 1.
                ApiErrorUtils.showSimpleApiErrorMsg(getActivity(), httpResponseError);
            }
        });

    }

    /**
     * Caches the status-row views of item_ccm_qr_status for MyAdapter.
     */
    private class StatusViewHolder extends AbsListDataAdapter.ViewHolder{

        public CommonImageView ivHead;
        public TextView tvMoney;
        public TextView tvName;
        public TextView tvConfirming;
        public TextView tvFailed;
        public TextView tvSuccess;
        public View viewSuccess;

        public StatusViewHolder(View itemView) {
            super(itemView);
            ivHead = (CommonImageView) itemView.findViewById(R.id.item_ccm_qr_status_iv_head);
            tvName = (TextView) itemView.findViewById(R.id.item_ccm_qr_status_tv_name);
            tvConfirming = (TextView) itemView.findViewById(R.id.item_ccm_qr_status_tv_confirming);
            tvFailed = (TextView) itemView.findViewById(R.id.item_ccm_qr_status_tv_failed);
            tvSuccess = (TextView) itemView.findViewById(R.id.item_ccm_qr_status_tv_success);
            viewSuccess = itemView.findViewById(R.id.item_ccm_qr_status_ll_success);
            tvMoney = (TextView) itemView.findViewById(R.id.item_ccm_qr_status_tv_money);
        }
    }

    /**
     * Binds ConfirmMoneyCheckStatusModel.Data items to status rows; items are cast, so only that
     * type may be added.
     */
    private class MyAdapter extends AbsListDataAdapter {

        private ImageOptions options = ImageOptionsFactory.getUserHeadOptions();

        public MyAdapter(Context c) {
            super(c);
        }

        @Override
        protected void setData(ViewHolder viewHolder, int position, Object data) {
            ConfirmMoneyCheckStatusModel.Data d = (ConfirmMoneyCheckStatusModel.Data) data;
            StatusViewHolder vh = (StatusViewHolder) viewHolder;

            ImageLoader.displayImage(d.user_avatar_url, vh.ivHead, options);
            vh.tvName.setText(d.user_name);
            // All three state views are hidden first because holders are reused, then exactly one
            // is shown.
            vh.tvConfirming.setVisibility(View.GONE);
            vh.tvFailed.setVisibility(View.GONE);
            vh.viewSuccess.setVisibility(View.GONE);

            // Status 1 shows the success block with the price, and comment_flag 1 picks the
            // comment text. Otherwise open_status 1 shows confirming and any other value shows
            // failed.
            if (d.status == 1) {
                vh.viewSuccess.setVisibility(View.VISIBLE);
                vh.tvMoney.setText(String.format(getString(R.string.confirm_class_money_price_info), mPrice));
                if (d.comment_flag == 1) {
                    vh.tvSuccess.setText(getString(R.string.confirm_class_money_qr_comment));
                } else {
                    vh.tvSuccess.setText(getString(R.string.confirm_class_money_qr_success));
                }
            } else {
                if (d.open_status == 1) {
                    vh.tvConfirming.setVisibility(View.VISIBLE);
                } else {
                    vh.tvFailed.setVisibility(View.VISIBLE);
                }

            }

        }

        @Override
        protected ViewHolder getItemViewHolder(ViewGroup viewGroup, int i) {
            View v = LayoutInflater.from(mContext).inflate(R.layout.item_ccm_qr_status, viewGroup, false);
            StatusViewHolder vh = new StatusViewHolder(v);
            return vh;
        }

    }

    /**
     * Closes the visible help hint on a touch outside its hit rect and returns true to consume
     * that event; otherwise returns false. The event's x and y are compared directly with the
     * hint's hit rect, which is in the hint's parent's coordinates.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {

        float eventDownX,eventDownY;

        eventDownX=ev.getX();
        eventDownY=ev.getY();

        Rect rect = new Rect();
        mViewHelpHint.getHitRect(rect);

        // a touch outside the visible help hint closes it
        if (mViewHelpHint.getVisibility() == View.VISIBLE) {
            if (!rect.contains((int)eventDownX, (int)eventDownY)) {
                mViewHelpHint.setVisibility(View.GONE);
                return true;
            }
        }

        return false;
    }
}
