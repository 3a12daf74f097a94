/*
 * Places a server-brokered phone call for the user and shows its progress. onCreate reads the
 * callee name, avatar, chat number, student phone and dispatch id from the launching Intent, binds
 * the views, registers a call-state listener and then calls call(). call() sends the user token,
 * student phone and dispatch id through BusinessApi.getPhoneCall. Success only shows a toast,
 * while failure swaps the calling layout for a failure layout with the server's reason and buttons
 * to retry or dial, or to open a chat. A ringing phone closes the page, and onDestroy unregisters
 * the listener and cancels requests tagged with this activity.
 */
package com.dralania.org.activity;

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

public class ThirdCallActivity extends BaseActivity implements View.OnClickListener {
    public static final String STUDENT_PHONE = "student_phone";
    public static final String TEACHER_AVATAR = "avatar";
    public static final String TEACHER_NAME = "name";
    public static final String TEACHER_NUMBER = "number";
    public static final String DISPATCH_ID = "dispatchId";
    private ImageView mCloseImageView;
    private ResourceImageView mAvatarImageView;
    private TextView mNameTextView;
    private TextView mCallStatusTextView;
    private View mOnCallLayout;
    private View mOnFailedLayout;
    private ImageView mHangUpImageView;
    private TextView mOnFailedLabelTextView;
    private View mCanOnlyLeaveMsgLayout;
    private View mCallAndLeaveMsgLayout;
    private ImageView mCanOnlyLeaveMsgImageView;
    private ImageView mContinueCallImageView;
    private ImageView mLeaveMsgImageView;
    private String mNumber = null;//号码
    private String mAvatar = null;//头像
    private String mName = null;//姓名
    private String mPhone = null;//学生电话
    /**
     * Read with a default of 0 when the Intent has no dispatch id extra.
     */
    private Long dispatchId;
    private RequestCall mCall;
    /**
     * Set on each failed call(): true only for the one server error code checked in onFailed. It
     * decides whether the continue button opens the dialer or resends the request.
     */
    private boolean isNeedCallPhoneNumber = false;//是否需要联系学生电话
    /**
     * Kept so onDestroy can unregister the same listener that addPhoneStateListener registered.
     */
    private TelephonyManager mTelephonyManager;

    @Override
    protected int getLayoutResource() {
        return R.layout.activity_third_call;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // init binds the views and getIntentParams fills the fields, so both must run before the
        // name and avatar are put into the views below.
        init();
        getIntentParams();
        // Starts in the calling state. call() sets the same visibility again, so a retry resets
        // the screen the same way.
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
        // The listener is registered before the request goes out, so a ringing state that arrives
        // after the request already finds it in place.
        addPhoneStateListener();
        call();
    }

    /**
     * 添加监听器，监听电话状态，如果有电话来触发，关闭页面
     */
    private void addPhoneStateListener() {
        mTelephonyManager = (TelephonyManager) super.getSystemService(TELEPHONY_SERVICE);
        // LISTEN_CALL_STATE makes the system deliver only call-state changes to
        // onCallStateChanged.
        mTelephonyManager.listen(mPhoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);
    }

    /**
     * 删除电话状态监听器
     */
    private void removePhoneStateListener() {
        // LISTEN_NONE stops all callbacks to this listener. Without it the anonymous listener,
        // which holds this activity, would keep being called after the page is gone.
        mTelephonyManager.listen(mPhoneStateListener, PhoneStateListener.LISTEN_NONE);
    }

    /**
     * 电话状态监听器
     */
    private PhoneStateListener mPhoneStateListener = new PhoneStateListener() {
        @Override
        public void onCallStateChanged(int state, String incomingNumber) {
            // Only RINGING is handled; idle and off-hook states match no case and do nothing. The
            // isFinishing check skips finish when the page is already closing.
            switch (state) {
                case TelephonyManager.CALL_STATE_RINGING: //来电
                    if (!isFinishing()) {
                        finish();
                    }
                    break;
            }
        }
    };

    public void init() {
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

    /**
     * 解析传进来的数据
     */
    private void getIntentParams() {
        mNumber = getIntent().getStringExtra(TEACHER_NUMBER);
        mAvatar = getIntent().getStringExtra(TEACHER_AVATAR);
        mName = getIntent().getStringExtra(TEACHER_NAME);
        mPhone = getIntent().getStringExtra(STUDENT_PHONE);
        dispatchId = getIntent().getLongExtra(DISPATCH_ID, 0);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        removePhoneStateListener();
        // Hands this activity to ApiUtils.cancel, the same object passed to
        // BusinessApi.getPhoneCall as its first argument.
        ApiUtils.cancel(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Both leave-message buttons open the chat, and intentToChat finishes the page.
            case R.id.activity_third_call_onServerFail_can_only_leaveMess_imageView:
            case R.id.activity_third_call_onServerFail_leaveMess_imageView:
                intentToChat(mNumber);
                break;
            // There is no break here: after hangUp cancels the pending request, control falls into
            // the close case and the page finishes.
            case R.id.activity_third_call_onCall_hang_up_imageView:
                hangUp();
            case R.id.activity_third_call_close_imageView:
                finish();
                break;
            case R.id.activity_third_call_onServerFail_continueCall_imageView:
                // The flag comes from the last failure. For the special error code, the system
                // dialer opens with the student phone prefilled; ACTION_DIAL does not place the
                // call by itself. Otherwise the server request is sent again.
                if (isNeedCallPhoneNumber) {
                    Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + mPhone));
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                } else {
                    call();
                }
                break;
        }
    }

    private void intentToChat(String studentNumber) {
        // The number extra must parse as a long, because it becomes the chat peer id opened with
        // the student role. The page finishes right after launching the chat.
        IMChatActivity.launch(ThirdCallActivity.this, Long.parseLong(studentNumber), IMConstants.IMMessageUserRole.STUDENT, null);
        finish();
    }

    private void hangUp() {
        // Hanging up only cancels this page's requests; nothing is sent to the server.
        ApiUtils.cancel(this);
    }

    private void call() {
        // Resets to the calling layout so that a retry from the failure buttons shows the calling
        // state again.
        mOnCallLayout.setVisibility(View.VISIBLE);
        mOnFailedLayout.setVisibility(View.GONE);
        mOnFailedLabelTextView.setVisibility(View.GONE);
        BusinessApi.getPhoneCall(this
                , App.getInstance().getUserToken()
                , mPhone
                , dispatchId
                , new AbsHttpResponse<ThirdCallModel>() {
                    @Override
                    public void onSuccess(@NonNull ThirdCallModel model, Object param) {
                        // Success only shows a toast. The page stays on the calling layout until
                        // the user closes it or a ringing call closes it.
                        BJToast.makeToastAndShow(ThirdCallActivity.this, "请注意接听启明学堂回拨来电");
                    }

                    @Override
                    public void onFailed(@NonNull HttpResponseError error, Object param) {
                        // The response can arrive after the page has begun closing, and in that
                        // case the views are not touched.
                        if (isFinishing()) {
                            return;
                        }
                        mOnCallLayout.setVisibility(View.GONE);
                        mOnFailedLayout.setVisibility(View.VISIBLE);
                        mOnFailedLabelTextView.setVisibility(View.VISIBLE);
                        mOnFailedLabelTextView.setText(error.getReason());
                        // Every failure shows the two-button layout (continue and leave message)
                        // and hides the leave-message-only layout.
                        mCanOnlyLeaveMsgLayout.setVisibility(View.GONE);
                        mCallAndLeaveMsgLayout.setVisibility(View.VISIBLE);
                        // Example: code 2012000023 sets the flag, so continue opens the dialer.
                        // Any other code makes continue resend the request.
                        if (error.getCode() == 2012000023) {
                            isNeedCallPhoneNumber = true;
                        } else {
                            isNeedCallPhoneNumber = false;
                        }
                        BJToast.makeToastAndShow(ThirdCallActivity.this, error.getReason());
                    }
                });
    }
}
