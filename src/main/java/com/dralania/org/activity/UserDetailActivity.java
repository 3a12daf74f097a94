/*
 * Shows one contact's details and lets the user set a remark name, dial the contact, open their
 * home page and add or remove them from the blacklist. The launch methods pack the id, role and
 * can-call flag into an Intent, and onCreate unpacks them, wires the rows, presets the blacklist
 * switch from the IM user cache and shows any contact already stored locally. onCreate then asks
 * the server for fresh details, saves them through UserDao and hands the stored User to
 * refreshViews. refreshViews fills the fields that the click handlers read, so the note and call
 * rows stay inert until it has run once. A remark change goes through BJIMManager, and on success
 * it saves the contact and posts a RemarkNameChangedEvent; blacklist toggles ask for confirmation
 * first and put the switch back if the user cancels or the request fails.
 */
package com.dralania.org.activity;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.baijiahulian.common.event.EventUtils;
import com.baijiahulian.common.utils.StringUtils;
import com.baijiahulian.hermes.BJIMManager;
import com.baijiahulian.hermes.IMConstants;
import com.dralania.common.api.ApiErrorUtils;
import com.dralania.common.network.AsyncHttpInterface;
import com.dralania.common.network.HttpResponseError;
import com.dralania.org.App;
import com.dralania.org.R;
import com.dralania.org.api.Constants;
import com.dralania.org.api.UserInfoApi;
import com.dralania.org.api.model.CustomServiceDetailModel;
import com.dralania.org.api.model.UserDetailModel;
import com.dralania.org.dialog.CommonDialog;
import com.dralania.org.dialog.LoadingDialog;
import com.dralania.org.event.RemarkNameChangedEvent;
import com.dralania.org.im.db.UserDao;
import com.dralania.org.im.model.User;
import com.dralania.org.utils.ToastUtils;
import com.dralania.org.views.FakeSwitchButton;

/**
 * One instance listens for clicks on every row it registers and for changes of the blacklist
 * switch, so all input on this screen is routed through onClick and onChange.
 */
public class UserDetailActivity extends BaseActivity implements View.OnClickListener, FakeSwitchButton.OnChangeListener {

    private static final String TAG = UserDetailActivity.class.getSimpleName();

    /**
     * createIntent writes these extra keys and onCreate reads them back, with defaults of 0 for
     * the id, 0 for the role and true for can-call.
     */
    private static final String INTENT_LONG_USER_ID = "user_id";
    private static final String INTENT_INT_USER_ROLE = "user_role";
    private static final String INTENT_BOOL_CAN_CALL = "can_call";

    private View mViewLoading;
    private View mViewSetBlack;
    private View mViewSetNote;
    private View mViewSetNoteRight;
    private View mViewCall;
    private View mViewViewMainPage;
    private View mViewSetting;
    private View mViewAttention;
    private Button mBtnAttention;

    private FakeSwitchButton mBlackBtn;

    private TextView mTvUserRemarkName;

    /**
     * A single loading dialog is taken when the activity is built and reused to show both the
     * add-to-blacklist and remove-from-blacklist progress.
     */
    private LoadingDialog mLoadingDialog = LoadingDialog.getInstance();

    /**
     * Home page, mobile and old remark name stay null until refreshViews copies them from a stored
     * contact; the click handlers read them from here.
     */
    private String mUserHomePage;
    private String mUserMobile;
    private int mUserRole;
    /**
     * Starts as the id from the Intent and is replaced by the stored contact's id once
     * refreshViews runs.
     */
    private long mUserId;
    private String mUserOldNoteName;
    /**
     * Null until refreshViews runs, which is why the remark-name callbacks check it before reading
     * its name or saving it.
     */
    private User mUser;

    /**
     * Lets a caller hide dialing even when the contact has a mobile number, because refreshViews
     * needs both before it enables the call row.
     */
    private boolean mCanCall;
    private boolean isFocus;

    // 跳转到用户详情
    public static void launch(Context context, long id, int type) {
        // This overload always allows calling; use the four-argument overload to turn it off.
        Intent intent = createIntent(context, id, type, true);
        context.startActivity(intent);
    }

    public static void launch(Context context, long id, int type, boolean canCall) {
        Intent intent = createIntent(context, id, type, canCall);
        context.startActivity(intent);
    }

    private static Intent createIntent(Context context, long id, int type, boolean canCall) {
        Intent intent = new Intent(context, UserDetailActivity.class);
        intent.putExtra(INTENT_LONG_USER_ID, id);
        intent.putExtra(INTENT_INT_USER_ROLE, type);
        intent.putExtra(INTENT_BOOL_CAN_CALL, canCall);
        return intent;
    }

    @Override
    public String getTAG() {
        return TAG;
    }

    @Override
    protected int getLayoutResource() {
        return R.layout.activity_user_detail;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setBack();

        // A missing role becomes 0, which takes the teacher branch further down.
        mUserRole = getIntent().getIntExtra(INTENT_INT_USER_ROLE, 0);
        mCanCall = getIntent().getBooleanExtra(INTENT_BOOL_CAN_CALL, true);
        mUserId = getIntent().getLongExtra(INTENT_LONG_USER_ID, 0);

        findViewById(R.id.user_detail_rl_view_history).setOnClickListener(this);

        mViewLoading = findViewById(R.id.user_detail_layout_loading);

        mTvUserRemarkName = (TextView) findViewById(R.id.user_detail_tv_remark);

        mViewSetNote = findViewById(R.id.user_detail_rl_set_note);
        mViewSetBlack = findViewById(R.id.user_detail_rl_set_black);
        mBlackBtn = (FakeSwitchButton) findViewById(R.id.user_detail_set_black_btn);

        mViewSetNote.setOnClickListener(this);
        // The note row ignores taps until refreshViews has a contact, so the edit dialog never
        // opens before mUserOldNoteName has been set.
        mViewSetNote.setClickable(false);
        mBlackBtn.setOnChangeListener(this);

        mViewCall = findViewById(R.id.user_detail_rl_call);
        mViewCall.setOnClickListener(this);
        // Dialing stays disabled until refreshViews finds a non-empty mobile number and mCanCall
        // is true.
        mViewCall.setEnabled(false);

        mViewViewMainPage = findViewById(R.id.user_detail_rl_home);
        mViewViewMainPage.setOnClickListener(this);

        // This progress view is shown while a remark-name request is pending, and onClick uses its
        // visibility as a busy flag that stops a second edit dialog from opening.
        mViewSetting = findViewById(R.id.user_detail_pb_set_note_right);
        mViewSetting.setVisibility(View.GONE);
        mViewSetNoteRight = findViewById(R.id.user_detail_iv_set_note_right);
        mViewSetNoteRight.setVisibility(View.VISIBLE);

        mViewAttention = findViewById(R.id.user_detail_ll_attention);
        mBtnAttention = (Button) findViewById(R.id.user_detail_btn_attention);
        mBtnAttention.setOnClickListener(this);

        // The role int is converted with IMMessageUserRole.valueOf, and the cached relation
        // decides the starting position of the switch: open only for Black_Active, closed
        // otherwise, including when no cached user exists.
        com.baijiahulian.hermes.dao.User imUser = BJIMManager.getInstance().getUser(mUserId, IMConstants.IMMessageUserRole.valueOf(mUserRole), null);
        if(imUser != null && imUser.getRelation() == IMConstants.IMUserRelation.Black_Active) {
            mBlackBtn.setOpen(true);
        } else {
            mBlackBtn.setOpen(false);
        }

        // For this role the home, note, blacklist and attention rows are hidden and the call row
        // is relabelled; the details later come from the custom service endpoint instead of the
        // user endpoint.
        if (mUserRole == 7) { //客服
            mViewViewMainPage.setVisibility(View.GONE);
            mViewSetNote.setVisibility(View.GONE);
            mViewSetBlack.setVisibility(View.GONE);
            mViewAttention.setVisibility(View.GONE);
            ((TextView) findViewById(R.id.user_detail_tv_call)).setText(getString(R.string.user_detail_call_custom));
            setTitle(R.string.online_custom_service);
        } else if (mUserRole == 0) {
            // Role 0 starts with the home row disabled, and refreshViews enables it only when the
            // contact has a home page.
            mViewViewMainPage.setEnabled(false);
            setTitle(R.string.title_teacher_detail);
        } else {
            setTitle(R.string.title_student_detail);
        }

        // A locally stored contact is shown at once; the loading overlay appears only when none is
        // stored, and the server request below runs in both cases.
        User user = UserDao.getInstance(this).findContact(mUserId);

        if (user != null) {

            refreshViews(user);

        } else {
            mViewLoading.setVisibility(View.VISIBLE);
        }

        if (mUserRole == 7) {
            // This request sends no user id, only the login token.
            UserInfoApi.getCustomServiceDetail(this, App.getInstance().getUserToken(), new AsyncHttpInterface<CustomServiceDetailModel>() {

                @Override
                public void onSuccess(CustomServiceDetailModel customServiceDetailModel, Object param) {
                    mViewLoading.setVisibility(View.GONE);
                    // saveContact turns the response model into a stored User; a null result is
                    // treated as a load failure and the screen keeps whatever it showed before.
                    User user = UserDao.getInstance(UserDetailActivity.this).saveContact(customServiceDetailModel);
                    if (user != null) {
                        refreshViews(user);
                    } else {
                        ToastUtils.showMessage(UserDetailActivity.this, getString(R.string.user_detail_load_error));
                    }
                }

                @Override
                public void onFailed(HttpResponseError error, Object param) {
                    mViewLoading.setVisibility(View.GONE);
                    ApiErrorUtils.showSimpleApiErrorMsg(UserDetailActivity.this, error);
                }
            });
        } else {
            UserInfoApi.getUserDetail(this, App.getInstance().getUserToken(), mUserId, mUserRole, new AsyncHttpInterface<UserDetailModel>() {

                @Override
                public void onSuccess(UserDetailModel userDetailModel, Object param) {
                    mViewLoading.setVisibility(View.GONE);
                    // Same pattern as the custom service branch: store first, then refresh the
                    // views from the stored User.
                    User user = UserDao.getInstance(UserDetailActivity.this).saveContact(userDetailModel);
                    if (user != null) {
                        refreshViews(user);
                    } else {
                        ToastUtils.showMessage(UserDetailActivity.this, getString(R.string.user_detail_load_error));
                    }
                }

                @Override
                public void onFailed(HttpResponseError error, Object param) {
                    mViewLoading.setVisibility(View.GONE);
                    ApiErrorUtils.showSimpleApiErrorMsg(UserDetailActivity.this, error);
                }
            });
        }
    }

    /**
     * Copies a stored contact into the fields and enables the note row, plus the call and home
     * rows when their data is present. A row that was enabled earlier is never disabled here
     * again.
     */
    private void refreshViews(User user) {
        if (user != null) {
            // Later remark and blacklist calls use the id from the stored contact, not the one
            // from the Intent.
            mUserId = user.id;
            mUser = user;
            mViewSetNote.setClickable(true);

            // Without a mobile number, or when calling is turned off, mUserMobile keeps its
            // earlier value and the call row keeps its earlier state.
            if (!TextUtils.isEmpty(user.mobile) && mCanCall) {
                mUserMobile = user.mobile;
                mViewCall.setEnabled(true);
            }

            if (!TextUtils.isEmpty(user.homePage)) {
                mViewViewMainPage.setEnabled(true);
                mUserHomePage = user.homePage;
            }

            // The literal string "false" counts as no remark: a remarkName of "false" leaves the
            // label blank and sets the old note name to "".
            if (!TextUtils.isEmpty(user.remarkName) && !"false".equals(user.remarkName)) {
                mUserOldNoteName = user.remarkName;
                mTvUserRemarkName.setText(user.remarkName);
            } else {
                mUserOldNoteName = "";
                mTvUserRemarkName.setText("");
            }
        } else {
            Log.e(TAG, "user is null?? impossible!!");
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.user_detail_rl_home:
                // Role 0 opens the stored home page, but only with a non-empty URL and a positive
                // id. Role 2 builds the URL from the id, e.g. id 42 gives BASE_M_HOST + "x/42".
                // Other roles do nothing.
                if (mUserRole == 0) {
                    if (!TextUtils.isEmpty(mUserHomePage) && mUserId > 0)
                        WebViewWithJockeyActivity.launch(this, mUserHomePage, mUserId, null);
                } else if (mUserRole == 2) {
                    WebViewWithJockeyActivity.launch(this, Constants.BASE_M_HOST + "x/" + mUserId, null, null);
                }
                break;
            case R.id.user_detail_rl_set_note:
                // A visible progress view means a remark request is still running, so a tap is
                // ignored until its callback hides the view again.
                if (mViewSetting.getVisibility() != View.VISIBLE) {

                    // The edit dialog opens filled with the current remark name, which is empty
                    // when there is none.
                    CommonDialog d = new CommonDialog.Builder(this)
                            .setMessage(mUserOldNoteName)
                            .setTitle(getString(R.string.user_detail_set_note))
                            .setDialogMode(CommonDialog.DialogMode.MODE_EDIT_TEXT)
                            .setOnDialogButtonClick(new CommonDialog.OnDialogButtonClick() {
                                @Override
                                public boolean onClick(View button, int buttonIndex, EditText editText) {
                                    final String noteName = editText.getText().toString();

                                    // When the old and new names are both empty nothing is sent.
                                    // Clearing an existing name, with the old name non-empty and
                                    // the new one empty, passes this check and is sent as an empty
                                    // remark.
                                    if (!(TextUtils.isEmpty(mUserOldNoteName) && TextUtils.isEmpty(noteName))) {

                                        // A non-empty name that matches the current one only shows
                                        // a toast and sends no request.
                                        if(!TextUtils.isEmpty(mUserOldNoteName) && noteName.equals(mUserOldNoteName)) {
                                            ToastUtils.showMessage(UserDetailActivity.this, getString(R.string.user_detail_note_same));
                                        } else if (StringUtils.getStringLen(noteName) > 20) {
                                            ToastUtils.showMessage(UserDetailActivity.this, getString(R.string.user_detail_note_too_long));
                                        } else {
                                            // The spinner replaces the arrow before the request
                                            // starts and stays until the callback hides it on
                                            // success or failure, which also keeps the busy guard
                                            // above in force.
                                            mViewSetting.setVisibility(View.VISIBLE);
                                            mViewSetNoteRight.setVisibility(View.GONE);

                                            if(mUserId <= 0) {
                                                Log.e(TAG, "USER ID NOT SET!!");
                                            }

                                            // Only roles 2, 0 and 7 have an explicit mapping; any
                                            // other role is sent as ANONYMOUS.
                                            IMConstants.IMMessageUserRole role = IMConstants.IMMessageUserRole.ANONYMOUS;

                                            if(mUserRole == 2) {
                                                role = IMConstants.IMMessageUserRole.STUDENT;
                                            } else if(mUserRole == 0) {
                                                role = IMConstants.IMMessageUserRole.TEACHER;
                                            } else if(mUserRole == 7) {
                                                role = IMConstants.IMMessageUserRole.KEFU;
                                            }

                                            BJIMManager.getInstance().changeRemarkName(mUserId, role, noteName, new BJIMManager.ChangeRemarkNameListener() {
                                                @Override
                                                public void onChangeRemarkName(boolean success, String header) {
                                                    if(success) {
                                                        mViewSetting.setVisibility(View.GONE);
                                                        mViewSetNoteRight.setVisibility(View.VISIBLE);

                                                        // When the remark is cleared, the label shows the
                                                        // contact's own name instead of going blank, if the
                                                        // contact is loaded.
                                                        if (!TextUtils.isEmpty(noteName)) {
                                                            mTvUserRemarkName.setText(noteName);
                                                        } else {
                                                            if (mUser != null) {
                                                                mTvUserRemarkName.setText(mUser.name);
                                                            }
                                                        }
                                                        // The new name becomes the baseline for the next
                                                        // same-name check, so setting the same name again
                                                        // shows the toast.
                                                        mUserOldNoteName = noteName;
                                                        if (mUser != null) {
                                                            // The header returned with the result is saved
                                                            // together with the remark, so the stored contact
                                                            // matches the server.
                                                            mUser.remarkName = noteName;
                                                            mUser.header = header;
                                                            UserDao.getInstance(UserDetailActivity.this).saveContact(mUser);
                                                        }

                                                        // The event carries the id, the new remark, the
                                                        // header and the contact's name (empty when no
                                                        // contact is loaded), so other screens can update
                                                        // without reloading.
                                                        RemarkNameChangedEvent event = new RemarkNameChangedEvent();
                                                        event.eid = mUserId;
                                                        event.remarkName = noteName;
                                                        event.userName = (mUser == null ? "" : mUser.name);
                                                        event.header = header;
                                                        EventUtils.postEvent(event);
                                                    } else {
                                                        // On failure the label goes back to the last
                                                        // confirmed remark and nothing is saved or posted.
                                                        mViewSetting.setVisibility(View.GONE);
                                                        mViewSetNoteRight.setVisibility(View.VISIBLE);

                                                        if (!TextUtils.isEmpty(mUserOldNoteName)) {
                                                            mTvUserRemarkName.setText(mUserOldNoteName);
                                                        } else {
                                                            mTvUserRemarkName.setText("");
                                                        }

                                                        ToastUtils.showMessage(UserDetailActivity.this,
                                                                getString(R.string.user_detail_change_note_error));
                                                    }
                                                }
                                            });
                                        }
                                    }
                                    return false;
                                }
                            })
                            .build();

                    d.show(getSupportFragmentManager(), TAG);
                }
                break;
            case R.id.user_detail_rl_call:
                try {
                    // ACTION_DIAL only opens the dialer with the number filled in, so no call is
                    // placed without the user; the catch covers devices where the intent cannot be
                    // started.
                    Intent intent = new Intent(Intent.ACTION_DIAL);
                    intent.setData(Uri.parse("tel:" + mUserMobile));
                    startActivity(intent);
                } catch (Exception e) {
                    ToastUtils.showMessage(this, getString(R.string.user_detail_dial_err));
                }
                break;
            // attention button
            case R.id.user_detail_btn_attention:
                // The unfollow confirmation opens only while isFocus is true.
                if (isFocus) {
                    CommonDialog dialog = new CommonDialog.Builder(this)
                            .setDialogMode(CommonDialog.DialogMode.MODE_TEXT_MESSAGE)
                            .setTitle("取消关注")
                            .setMessage("取消关注后,对方向你发送消息将会被收入“陌生人消息”")
                            .setTitleColor(getResources().getColor(R.color.text_black_middle))
                            .setButtons(new String[]{getString(R.string.ok), getString(R.string.cancel)})
                            .setOnDialogButtonClick(new CommonDialog.OnDialogButtonClick() {
                                @Override
                                public boolean onClick(View button, int buttonIndex, EditText editText) {
                                    switch (buttonIndex) {
                                        default:
                                            return false;
                                    }
                                }
                            })
                            .build();
                    dialog.show(getSupportFragmentManager(), TAG + "_attention");
                }
                break;
            default:
                break;
        }

    }

    @Override
    public void onChange(FakeSwitchButton sb, boolean state) {
        if(state) {
            CommonDialog dialog = new CommonDialog.Builder(this)
                    .setDialogMode(CommonDialog.DialogMode.MODE_TEXT_MESSAGE)
                    .setTitle("加入黑名单")
                    .setMessage("将对方加入黑名单后，你们将无法相互发送消息")
                    .setTitleColor(getResources().getColor(R.color.text_black_middle))
                    .setButtons(new String[]{getString(R.string.ok), getString(R.string.cancel)})
                    .setOnDialogButtonClick(new CommonDialog.OnDialogButtonClick() {
                        @Override
                        public boolean onClick(View button, int buttonIndex, EditText editText) {
                            switch (buttonIndex) {
                                case 0:
                                    // The progress dialog stays up until one of the listener
                                    // callbacks below dismisses it.
                                    mLoadingDialog.show(getSupportFragmentManager(), TAG + "_addBlacking", "加入黑名单…");
                                    // The role is converted with IMMessageUserRole.valueOf, the
                                    // same way as when the switch was first set in onCreate.
                                    BJIMManager.getInstance().addBlack(mUserId, IMConstants.IMMessageUserRole.valueOf(mUserRole), new BJIMManager.BlackOperationListener() {
                                        @Override
                                        public void onBlackOperationSuccess() {
                                            mLoadingDialog.dismiss();
                                            // The switch is set open again once the server
                                            // confirms the user is blacklisted.
                                            mBlackBtn.setOpen(true);
                                        }

                                        @Override
                                        public void onBlackOperationFailure(String s) {
                                            // On failure the switch is reset to closed while the
                                            // toast shows the server text.
                                            mLoadingDialog.dismiss();
                                            mBlackBtn.setOpen(false);
                                            Toast.makeText(UserDetailActivity.this, s, Toast.LENGTH_SHORT).show();
                                        }
                                    });
                                    break;
                                case 1:
                                    // Cancel moves the switch back to closed, undoing the toggle
                                    // that opened this dialog.
                                    mBlackBtn.setOpen(false);
                                    break;
                            }
                            return false;
                        }
                    })
                    .build();
            dialog.show(getSupportFragmentManager(), TAG + "_addBlack");
        } else {
            CommonDialog dialog = new CommonDialog.Builder(this)
                    .setDialogMode(CommonDialog.DialogMode.MODE_TEXT_MESSAGE)
                    .setTitle("移除黑名单")
                    .setMessage("将对方移除黑名单后，你们将可以相互发送消息")
                    .setTitleColor(getResources().getColor(R.color.text_black_middle))
                    .setButtons(new String[]{getString(R.string.ok), getString(R.string.cancel)})
                    .setOnDialogButtonClick(new CommonDialog.OnDialogButtonClick() {
                        @Override
                        public boolean onClick(View button, int buttonIndex, EditText editText) {
                            switch (buttonIndex) {
                                case 0:
                                    // The same fragment tag as the add path is used, since both
                                    // paths show the one shared loading dialog.
                                    mLoadingDialog.show(getSupportFragmentManager(), TAG + "_addBlacking", "移除黑名单…");
                                    BJIMManager.getInstance().removeBlack(mUserId, IMConstants.IMMessageUserRole.valueOf(mUserRole), new BJIMManager.BlackOperationListener() {
                                        @Override
                                        public void onBlackOperationSuccess() {
                                            mLoadingDialog.dismiss();
                                            // Success confirms the closed position that the user
                                            // chose.
                                            mBlackBtn.setOpen(false);
                                        }

                                        @Override
                                        public void onBlackOperationFailure(String s) {
                                            mLoadingDialog.dismiss();
                                            // On failure the switch goes back to open, because the
                                            // contact is still blacklisted, and the server's text
                                            // is shown.
                                            mBlackBtn.setOpen(true);
                                            Toast.makeText(UserDetailActivity.this, s, Toast.LENGTH_SHORT).show();
                                        }
                                    });
                                    break;
                                case 1:
                                    // Cancel moves the switch back to open, undoing the toggle
                                    // that opened this dialog.
                                    mBlackBtn.setOpen(true);
                                    break;
                            }
                            return false;
                        }
                    })
                    .build();
            dialog.show(getSupportFragmentManager(), TAG + "_removeBlack");
        }
    }
}
