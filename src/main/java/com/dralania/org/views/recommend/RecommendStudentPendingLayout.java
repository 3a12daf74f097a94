/*
 * Card that shows a recommended student's details with a countdown to expiry and accept and refuse
 * buttons, reporting actions through OnActionListener. setModel fills the views and posts
 * startTime; the countdown then runs on a Handler, rescheduling itself every second and
 * decrementing the model's remaining time in place. setModel keeps the caller's model object, so
 * the caller sees those decrements. At zero the card marks itself timed out, shows an expired
 * label and calls onRefuse with isTimeOut true.
 */
package com.dralania.org.views.recommend;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dralania.org.R;
import com.dralania.org.api.model.RecommendStudentModel;

public class RecommendStudentPendingLayout extends FrameLayout implements View.OnClickListener {
    private ResourceImageView mAvatarImageView;
    private TextView mNameTextView;
    private TextView mSubjectTextView;
    private TextView mPriceTextView;
    private TextView mClassTimeTextView;
    private TextView mClassLocationTextView;
    private TextView mClassWayTextView;
    private TextView mIntroductionTextView;
    private LinearLayout mContentLayout;
    private TextView mRefuseTextView;
    private TextView mAcceptTextView;

    private TextView mTimeTipTextView;

    /**
     * Created with no arguments, so it runs ticks on the Looper of the thread that builds the
     * view, which lets the tick update TextViews there.
     */
    private Handler mHandler = new Handler();

    private View mContentView;

    /**
     * Set by the tick at expiry, reset by startTime, read through isTimeOut.
     */
    private volatile boolean isTimeout = false;

    private RecommendStudentModel mModel;
    private OnActionListener mListener;

    public RecommendStudentPendingLayout(Context context) {
        super(context);
        initView();
        initData();
    }

    public RecommendStudentPendingLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
        initData();
    }

    public void initView() {
        // Inflated without a parent and then added below with MATCH_PARENT so it fills this
        // FrameLayout.
        mContentView = LayoutInflater.from(getContext()).inflate(R.layout.layout_recommend_student_content, null);
        mAvatarImageView = (ResourceImageView) mContentView.findViewById(R.id.student_avatar_imageView);
        mNameTextView = (TextView) mContentView.findViewById(R.id.student_name_textView);
        mPriceTextView = (TextView) mContentView.findViewById(R.id.accept_price_textView);
        mContentLayout = (LinearLayout) mContentView.findViewById(R.id.recommend_student_item_content_layout);
        mSubjectTextView = (TextView) mContentView.findViewById(R.id.student_subject_textView);
        mClassTimeTextView = (TextView) mContentView.findViewById(R.id.student_class_time_textView);
        mClassLocationTextView = (TextView) mContentView.findViewById(R.id.student_class_location_textView);
        mClassWayTextView = (TextView) mContentView.findViewById(R.id.student_class_way_textView);
        mIntroductionTextView = (TextView) mContentView.findViewById(R.id.student_introduction_textView);
        mRefuseTextView = (TextView) mContentView.findViewById(R.id.refuse_recommend_student_textView);
        mAcceptTextView = (TextView) mContentView.findViewById(R.id.accept_recommend_student_textView);
        mTimeTipTextView = (TextView) mContentView.findViewById(R.id.time_tip_textView);
        FrameLayout.LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT,
            LayoutParams.MATCH_PARENT);
        addView(mContentView, params);
    }

    private void initData() {
        mAcceptTextView.setOnClickListener(this);
        mRefuseTextView.setOnClickListener(this);
    }

    /**
     * A null model leaves the views and any running countdown unchanged.
     */
    public void setModel(RecommendStudentModel model) {
        mModel = model;
        updateUI();
    }

    public void setActionListener(OnActionListener listener) {
        mListener = listener;
    }

    private void updateUI() {
        if (mModel != null) {
            mAvatarImageView.setImageUrl(mModel.getAvatar());
            mNameTextView.setText(mModel.getName());
            mPriceTextView.setText(mModel.getPrice());
            mSubjectTextView.setText(mModel.getSubject());
            mClassTimeTextView.setText(mModel.getLessonTime());
            mClassLocationTextView.setText(mModel.getLessonAddress());
            mClassWayTextView.setText(mModel.getLessonWay());
            mIntroductionTextView.setText(mModel.getDescription());

            // Posting to the label defers the first countdown step instead of running it inside
            // setModel.
            mTimeTipTextView.post(new Runnable() {
                @Override
                public void run() {
                    startTime();
                }
            });
        }
    }

    /**
     * Cancels any queued tick first so at most one tick is pending, then shows the current time
     * and schedules the next tick in 1000 ms.
     */
    public void startTime() {
        if(mModel != null) {
            cancelTime();
            isTimeout = false;
            mTimeTipTextView.setText(getTimeString());
            mHandler.postDelayed(mTimeRunnable, 1000);
        }
    }

    public void cancelTime() {
        mHandler.removeCallbacks(mTimeRunnable);
    }

    /**
     * Trace with 3 seconds left: startTime shows 00分 : 03秒; one second later the tick shows it
     * again, drops it to 2 and startTime shows 02秒; this repeats to 00秒, and the next tick finds 0
     * and expires.
     */
    private Runnable mTimeRunnable = new Runnable() {
        @Override
        public void run() {
            if (mModel == null) {
                cancelTime();
                return;
            }

            if (mModel.getRemainTime() > 0) {
                final String timeStr = getTimeString();
                mTimeTipTextView.setText(timeStr);
                // Writes back into the model, so the remaining time survives rebinding the same
                // model.
                mModel.setRemainTime(mModel.getRemainTime() - 1);
                startTime();
            } else {
                isTimeout = true;
                cancelTime();
                mTimeTipTextView.setText("已过期");
                if (mListener != null) {
                    // Expiry is reported as a refusal with isTimeOut true, which the listener can
                    // tell apart from a tapped refusal.
                    mListener.onRefuse(mModel, true);
                }
            }
        }
    };

    /**
     * Needs a non-null model; every shown caller checks first. 125 seconds gives minute 2, seconds
     * 5, and so 02分 : 05秒; minutes of 100 or more print every digit.
     */
    public String getTimeString() {
        final int totalSeconds = mModel.getRemainTime();
        final int minute = totalSeconds / 60;
        final int seconds = totalSeconds - minute * 60;

        final String minuteStr = (minute == 0)
            ?
            "00分"
            : (minute < 10) ? "0" + minute + "分"
            : minute + "分";

        final String secondsStr = (seconds == 0) ? "00秒" : (seconds < 10) ? "0" + seconds
            + "秒"
            : seconds + "秒";

        final String timeStr = minuteStr + " : " + secondsStr;
        return timeStr;
    }

    public RecommendStudentModel getModel() {
        return mModel;
    }

    @Override
    public void onClick(View view) {
        // Compares by identity with the two buttons wired in initData; other views are ignored.
        if (mRefuseTextView == view) {
            if (mListener != null) {
                mListener.onRefuse(mModel, false);
            }
        } else if (mAcceptTextView == view) {
            if (mListener != null) {
                mListener.onAccept(mModel);
            }
        }
    }

    public boolean isTimeOut() {
        return isTimeout;
    }

    /**
     * Exposes inner views so callers can work on them directly.
     */
    public ResourceImageView getAvatarView() {
        return mAvatarImageView;
    }

    public TextView getAcceptTextView() {
        return mAcceptTextView;
    }

    public LinearLayout getContentLayout() {
        return mContentLayout;
    }

    public interface OnActionListener {

        void onRefuse(RecommendStudentModel model, boolean isTimeOut);

        void onAccept(RecommendStudentModel model);
    }
}
