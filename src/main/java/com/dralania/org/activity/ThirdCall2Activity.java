/*
 * Requests a phone call through the business API and shows an in-call screen, switching to a
 * failure screen if the request fails. onCreate binds the views, reads the intent extras,
 * registers a call-state listener and sends the request; the listener closes the screen once the
 * phone starts ringing. The failure screen offers to leave a message, which opens a chat using the
 * TEACHER_NUMBER extra, or to call again. Calling again re-sends the request or opens the dialer,
 * depending on the code of the last failure. onDestroy removes the listener and cancels requests
 * tied to this activity.
 */
package com.dralania.org.activity;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.baijiahulian.common.network.RequestCall;
import com.baijiahulian.hermes.IMConstants;
import com.baijiahulian.hermes.kit.utils.BJToast;
import com.dralania.common.api.AbsHttpResponse;
import com.dralania.common.api.ApiUtils;
import com.dralania.common.network.HttpResponseError;
import com.dralania.org.App;
import com.dralania.org.R;
import com.dralania.org.api.BusinessApi;
import com.dralania.org.api.model.ThirdCallModel;
import com.dralania.org.im.IMChatActivity;
import com.dralania.org.views.recommend.ResourceImageView;

/**
 * 作用：三方电话拨号
 */
public class ThirdCall2Activity extends BaseActivity implements View.OnClickListener{


    /**
     * Intent extra keys. STUDENT_PHONE, KEY, TEACHER_NAME and TEACHER_AVATAR are read as strings,
     * and TEACHER_NUMBER is read as a long.
     */
    public static final String STUDENT_PHONE ="student_phone";
    // 头像
    public static final String TEACHER_AVATAR = "avatar";

    // 老师姓名
    public static final String TEACHER_NAME = "name";

    public static final String TEACHER_NUMBER = "number";

    /**
     * Decimal text of the TEACHER_NUMBER extra. A missing extra gives "0", which intentToChat
     * parses back to 0.
     */
    private String mNumber = null;

    private String mAvatar = null;
    private String mName = null;
    private String mPhone = null;


    private RequestCall mCall;

    /**
     * Value of the KEY extra, passed unchanged to the call request.
     */
    private String key;
    public static final String KEY = "KEY";

    private ImageView mCloseImageView; //close按钮

    private ResourceImageView mAvatarImageView; //avatar

    private TextView mNameTextView; //老师姓名

    private TextView mCallStatusTextView; //电话状态

    private View mOnCallLayout; //onCall

    private View mOnFailedLayout; //onFailed

    private TextView mOnFailedLabelTextView; //onFailed label

    private View mCanOnlyLeaveMsgLayout; // server error layout 只能留言的情况

    private View mCallAndLeaveMsgLayout; // server error layout 能留言或能继续拨打电话的情况

    private ImageView mHangUpImageView; //挂断电话

    private ImageView mCanOnlyLeaveMsgImageView; //留言按钮

    private ImageView mContinueCallImageView; //继续拨打电话按钮

    private ImageView mLeaveMsgImageView; //留言按钮

    private TelephonyManager mTelephonyManager;

    /**
     * Only the ringing state acts: it finishes the screen unless it is already finishing. All
     * other states are ignored.
     */
    private PhoneStateListener mPhoneStateListener = new PhoneStateListener(){
        @Override
        public void onCallStateChanged(int state, String incomingNumber) {
            switch (state){
                case TelephonyManager.CALL_STATE_RINGING:
                    if(!ThirdCall2Activity.this.isFinishing()){
                        ThirdCall2Activity.this.finish();
                    }
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Recomputed on every failure; it decides whether the continue-call button dials directly or
     * re-sends the request.
     */
    private boolean isNeedCallPhoneNumber = false;

    @Override
    protected int getLayoutResource() {
        return R.layout.activity_third_call;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // init must run first because every later line in onCreate touches the views it binds.
        // getIntentParams must run before the name and avatar are set.
        init();
        getIntentParams();
        mOnCallLayout.setVisibility(View.VISIBLE);
        mOnFailedLayout.setVisibility(View.GONE);
        mOnFailedLabelTextView.setVisibility(View.GONE);
        mNameTextView.setText(mName);
        mAvatarImageView.setImageUrl(mAvatar);

        mCloseImageView.setOnClickListener(this);
        mHangUpImageView.setOnClickListener(this);
        mCanOnlyLeaveMsgImageView.setOnClickListener(this);
        mContinueCallImageView.setOnClickListener(this);
        mLeaveMsgImageView.setOnClickListener(this);
        // The listener is registered before the request is sent, so a ringing state that comes
        // right after the request is still seen.
        addPhoneStateListener();
        call();



    }

    private void addPhoneStateListener(){
        mTelephonyManager = (TelephonyManager) super.getSystemService(Context.TELEPHONY_SERVICE);
        mTelephonyManager.listen(mPhoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);
    }

    private void removePhoneStateListener(){
        // LISTEN_NONE stops callbacks. It relies on mTelephonyManager having been set by
        // addPhoneStateListener in onCreate.
        mTelephonyManager.listen(mPhoneStateListener,PhoneStateListener.LISTEN_NONE);
    }


    public void init(){
        // findViewbyId
        mCloseImageView = (ImageView) findViewById(R.id.activity_third_call_close_imageView);
        mAvatarImageView = (ResourceImageView) findViewById(R.id.activity_third_call_avatar_imageView);
        mNameTextView = (TextView) findViewById(R.id.activity_third_call_name_textView);
        mCallStatusTextView = (TextView) findViewById(R.id.activity_third_call_status_textView);
        mOnCallLayout = findViewById(R.id.activity_third_call_onCall_layout);
        mOnFailedLayout = findViewById(R.id.activity_third_call_onServerFail_layout);
        mHangUpImageView = (ImageView) findViewById(R.id.activity_third_call_onCall_hang_up_imageView);
        mOnFailedLabelTextView = (TextView) findViewById(R.id.activity_third_call_onServerFail_label_textView);
        mCanOnlyLeaveMsgLayout = findViewById(R.id.activity_third_call_onServerFail_can_only_leaveMess_layout);
        mCallAndLeaveMsgLayout = findViewById(R.id.activity_third_call_onServerFail_call_and_leaveMess_layout);
        mCanOnlyLeaveMsgImageView = (ImageView) findViewById(R.id.activity_third_call_onServerFail_can_only_leaveMess_imageView);
        mContinueCallImageView = (ImageView) findViewById(R.id.activity_third_call_onServerFail_continueCall_imageView);
        mLeaveMsgImageView = (ImageView) findViewById(R.id.activity_third_call_onServerFail_leaveMess_imageView);
    }

    private void getIntentParams(){
        mNumber = String.valueOf(getIntent().getLongExtra(TEACHER_NUMBER, 0));
        mAvatar = getIntent().getStringExtra(TEACHER_AVATAR);
        mName = getIntent().getStringExtra(TEACHER_NAME);
        mPhone = getIntent().getStringExtra(STUDENT_PHONE);
        key = getIntent().getStringExtra(KEY);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        removePhoneStateListener();
        // Cancels requests made with this activity. onFailed still checks isFinishing so that a
        // late callback skips the view changes.
        ApiUtils.cancel(this);
    }

    private void intentToChat(String studentNumber){
        IMChatActivity.launch(this, Long.parseLong(studentNumber), IMConstants.IMMessageUserRole.STUDENT, null);
        finish();
    }

    private void hangUp(){
        // Only cancels the pending request; onClick reaches finish because this case falls
        // through.
        ApiUtils.cancel(this);
    }


    private void call(){
        // Resets to the in-call layout, so a retry from the failure screen shows the in-call view
        // again.
        mOnCallLayout.setVisibility(View.VISIBLE);
        mOnFailedLayout.setVisibility(View.GONE);
        mOnFailedLabelTextView.setVisibility(View.GONE);
        BusinessApi.getPhoneCall2(this,
                App.getInstance().getUserToken(),
                mPhone,
                key, new AbsHttpResponse<ThirdCallModel>() {
                    @Override
                    public void onSuccess(@NonNull ThirdCallModel o, Object param) {
                        // A successful request only shows a toast. The screen stays until the
                        // phone rings or the user closes it.
                        BJToast.makeToastAndShow(ThirdCall2Activity.this,
                                "\u8bf7\u6ce8\u610f\u63a5\u542c\u8ddf\u8c01\u5b66\u56de\u62e8\u6765\u7535");

                    }

                    @Override
                    public void onFailed(@NonNull HttpResponseError error, Object param) {
                        if(!ThirdCall2Activity.this.isFinishing()){
                            mOnCallLayout.setVisibility(View.GONE);
                            mOnFailedLayout.setVisibility(View.VISIBLE);
                            mOnFailedLabelTextView.setVisibility(View.VISIBLE);
                            mOnFailedLabelTextView.setText(error.getReason());
                            // Every failure shows the call-and-leave-message layout and hides the
                            // leave-message-only one.
                            mCanOnlyLeaveMsgLayout.setVisibility(View.GONE);
                            mCallAndLeaveMsgLayout.setVisibility(View.VISIBLE);
                            // Only this exact error code makes the next continue-call tap open the
                            // dialer; every other code makes it re-send the request.
                            if(error.getCode() == 2012000023)
                                isNeedCallPhoneNumber = true;
                            else
                                isNeedCallPhoneNumber = false;
                            BJToast.makeToastAndShow(ThirdCall2Activity.this, error.getReason());
                        }
                    }
                });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            //点击Close按钮以及挂断电话按钮
            case R.id.activity_third_call_onCall_hang_up_imageView:
                // There is no break here, so hanging up cancels the request and then finishes like
                // the close button.
                hangUp();
            case R.id.activity_third_call_close_imageView:
                finish();
                break;
            case R.id.activity_third_call_onServerFail_can_only_leaveMess_imageView:
            case R.id.activity_third_call_onServerFail_leaveMess_imageView:
                intentToChat(mNumber);
                break;
            case R.id.activity_third_call_onServerFail_continueCall_imageView:

                if(isNeedCallPhoneNumber){
                    // ACTION_DIAL opens the dialer with mPhone filled in and lets the user place
                    // the call.
                    Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:"+mPhone));
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                } else {
                    call();
                }

                break;
        }
    }
}
