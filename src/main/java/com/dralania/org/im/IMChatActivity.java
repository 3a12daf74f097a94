/*
 * Chat screen built on the IM kit's ChatActivity, opened either for a group (GROUP_ID) or for one
 * user (USER_ID, USER_ROLE, role type, name and order flag) through the static launch and
 * createIntent helpers. onCreate sends users who are not logged in to the login screen and stops
 * there. Otherwise it reads the extras, sets up the title bar, records the open chat in the App
 * cache, and registers with the event bus and both push receivers; onDestroy undoes all of these.
 * The static mIsRunning flag, set in onStart and cleared in onStop, lets the push ActionProcessor
 * report a match only while a chat is running. Panel items (gallery, camera, coupon) start
 * activities whose results return through onActivityResult and are sent as image or card messages.
 * Quick replies are fetched on every resume into QuickReplyAdapter, which also sizes the input
 * bar's quick-reply panel.
 */
package com.dralania.org.im;

import android.Manifest;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baijiahulian.common.event.EventUtils;
import com.baijiahulian.common.permission.AppPermissions;
import com.baijiahulian.common.utils.FileUtils;
import com.baijiahulian.common.utils.ImageUtils;
import com.baijiahulian.hermes.BJIMManager;
import com.baijiahulian.hermes.IMConstants;
import com.baijiahulian.hermes.dao.IMMessage;
import com.baijiahulian.hermes.dao.User;
import com.baijiahulian.hermes.kit.activity.ChatActivity;
import com.baijiahulian.hermes.kit.activity.GroupDetailActivity;
import com.baijiahulian.hermes.models.IMCardMessageBody;
import com.dralania.common.network.HttpResponseError;
import com.dralania.common.network.IHttpResponse;
import com.dralania.org.App;
import com.dralania.org.R;
import com.dralania.org.action.ActionUtils;
import com.dralania.org.activity.LoginActivity;
import com.dralania.org.activity.UserDetailActivity;
import com.dralania.org.activity.WebViewWithJockeyActivity;
import com.dralania.org.api.Constants;
import com.dralania.org.api.IMApi;
import com.dralania.org.api.model.QuickReplyModel;
import com.dralania.org.api.model.QuickReplyResult;
import com.dralania.org.api.model.SubLoginModel;
import com.dralania.org.event.QuitGroupEvent;
import com.dralania.org.event.RemarkNameChangedEvent;
import com.dralania.org.push.ActionProcessor;
import com.dralania.org.push.PushMessageReceiver;
import com.dralania.org.push.PushUtils;
import com.dralania.org.push.PushXiaomiMessageReceiver;
import com.dralania.org.utils.ActivityJumper;
import com.dralania.org.utils.ToastUtils;
import com.dralania.org.views.recommend.DipPixUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import rx.functions.Action1;

public class IMChatActivity extends ChatActivity
{
    private static final String TAG = IMChatActivity.class.getSimpleName();
    /**
     * Extra keys written by the createIntent helpers and read back in onCreate; the literal keys
     * GROUP_ID, USER_ID and USER_ROLE are used alongside them.
     */
    private static final String INTENT_STR_USER_NAME = "user_name";
    private static final String INTENT_INT_ROLE_TYPE = "role_type";
    private static final String INTENT_INT_CHAT_TYPE = "chat_type";
    private static final String INTENT_BOOL_HAS_ORDER = "has_order";

    private boolean mStuHasOrder; //当前学生是否有课程
    private String mUserName;   //聊天的用户名称
    /**
     * Role type code from the intent: 2 student, 0 teacher, 7 customer service, with 2 when the
     * extra is absent. It chooses the detail-page launch and whether the coupon item appears in
     * the panel.
     */
    private int mRoleType;
    /**
     * Either CHAT_TYPE_SINGLE or CHAT_TYPE_GROUP; CHAT_TYPE_SINGLE when the extra is missing.
     */
    private int mChatType;
    /**
     * Kept as a field so onDestroy can unregister the same instance from both push receivers.
     */
    private ActionProcessor mActionProcess;
    /**
     * Static, so one flag is shared by every instance of this screen rather than held per
     * instance.
     */
    private static boolean mIsRunning = false;
    public static final int CHAT_TYPE_SINGLE = 1; //单聊
    public static final int CHAT_TYPE_GROUP = 2;  //群聊

    /**
     * Request codes routed in onActivityResult; a camera result with no photo file falls through
     * to the gallery handling.
     */
    public static final int REQUEST_CODE_CAMERA = 18;
    public static final int REQUEST_CODE_LOCAL = 19;
    public static final int REQUEST_CODE_COUPON = 20;

    /**
     * mCameraFile is the camera's output target. cameraPath holds the same path as a string so it
     * can be saved in onSaveInstanceState and rebuilt if the activity is recreated while the
     * camera is open.
     */
    private File mCameraFile;
    private String cameraPath;

    /**
     * Created in initQuickReply and null until then, so the quick-reply listener checks it before
     * refreshing.
     */
    private QuickReplyAdapter quickAdapter;
    /**
     * Warning banner that onResume shows for some peer roles; closing it is remembered in App so
     * it is not shown again.
     */
    private View ventureTip;
    private ImageView ventureTipCloseView;


    /**
     * Opens a group chat with the extras built by the matching createIntent.
     */
    public static void launch(Context context, long gid)
    {
        Intent i = createIntent(context, gid);
        context.startActivity(i);
    }

    /**
     * Only GROUP_ID and the chat type are set, so onCreate falls back to role type 2 and a true
     * order flag. A context that is not an Activity has no task to start into, so
     * FLAG_ACTIVITY_NEW_TASK is needed in that case.
     */
    public static Intent createIntent(Context context, long gid)
    {
        Intent i = new Intent(context, IMChatActivity.class);
        i.putExtra("GROUP_ID", gid);
        i.putExtra(INTENT_INT_CHAT_TYPE, CHAT_TYPE_GROUP);
        if (!(context instanceof Activity))
        {
            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        return i;
    }

    /**
     * Opens a single chat with the extras built by the matching createIntent.
     */
    public static void launch(Context context, long uid, IMConstants.IMMessageUserRole role, String userName)
    {
        Intent i = createIntent(context, uid, role, userName);
        context.startActivity(i);
    }

    /**
     * role.value() is stored as USER_ROLE for the IM kit, while the separate role type code drives
     * this screen. A role other than the three checked below leaves role_type unset, so onCreate
     * treats it as 2.
     */
    public static Intent createIntent(Context context, long uid, IMConstants.IMMessageUserRole role, String userName)
    {
        Intent i = new Intent(context, IMChatActivity.class);
        i.putExtra("USER_ID", uid);
        i.putExtra("USER_ROLE", role.value());
        i.putExtra(INTENT_INT_CHAT_TYPE, CHAT_TYPE_SINGLE);
        i.putExtra(INTENT_STR_USER_NAME, userName);

        // role types: 2 student, 0 teacher, 7 customer service
        if (role == IMConstants.IMMessageUserRole.STUDENT)
        {
            i.putExtra(INTENT_INT_ROLE_TYPE, 2);
        }
        else if (role == IMConstants.IMMessageUserRole.TEACHER)
        {
            i.putExtra(INTENT_INT_ROLE_TYPE, 0);
        }
        else if (role == IMConstants.IMMessageUserRole.KEFU)
        {
            i.putExtra(INTENT_INT_ROLE_TYPE, 7);
        }

        if (!(context instanceof Activity))
        {
            //launched not from activity,
            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        return i;
    }

    /**
     * Same as the four-argument launch, but it also stores the order flag that student detail
     * pages receive. The new-task flag is set for non-Activity contexts on either path.
     */
    public static void launch(Context context, long uid, IMConstants.IMMessageUserRole role, String userName, boolean hasOrder)
    {
        Intent i = createIntent(context, uid, role, userName);
        i.putExtra(INTENT_BOOL_HAS_ORDER, hasOrder);
        if (context instanceof Activity)
        {
            context.startActivity(i);
        }
        else
        {
            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(i);
        }
    }


    /**
     * Read by the push action processor built in onCreate, so a push is matched only while a chat
     * screen is between onStart and onStop.
     */
    public static boolean isRunning()
    {
        return mIsRunning;
    }

    /**
     * Callback for IMApi.fetchQuickReplyList, which onResume issues. Success replaces the
     * adapter's contents, while failure and progress are ignored, so the previous list stays
     * shown.
     */
    private IHttpResponse<QuickReplyResult> mQuickReplyListener = new IHttpResponse<QuickReplyResult>()
    {
        @Override
        public void onSuccess(@NonNull QuickReplyResult quickReplyResult, Object param)
        {
            if (quickAdapter != null)
            {
                // refresh accepts a null or empty array and clears the list in that case.
                quickAdapter.refresh(quickReplyResult.data.list);
            }
        }

        @Override
        public void onFailed(@NonNull HttpResponseError error, Object param)
        {

        }

        @Override
        public void onProgress(int donebytes, int totalbytes)
        {

        }
    };

    @Override
    protected void onSaveInstanceState(Bundle outState)
    {
        // Saved before super so a camera capture can still be located after the activity is killed
        // while the camera app is in front; onCreate restores the value and onActivityResult
        // rebuilds the file from it.
        outState.putString("cameraPath", cameraPath);
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_im_chat);

        if (savedInstanceState != null)
        {
            cameraPath = savedInstanceState.getString("cameraPath");
        }
        // When not logged in, the user is sent to login and this screen finishes; none of the
        // setup in the else branch runs.
        if (!App.getInstance().isLogin())
        {
            LoginActivity.launch(this);
            finish();
        }
        else
        {
            // Defaults when an extra is missing: role type 2, single chat, and has-order true, as
            // happens for group intents.
            mRoleType = getIntent().getIntExtra(INTENT_INT_ROLE_TYPE, 2);
            mChatType = getIntent().getIntExtra(INTENT_INT_CHAT_TYPE, CHAT_TYPE_SINGLE);
            mUserName = getIntent().getStringExtra(INTENT_STR_USER_NAME);
            mStuHasOrder = getIntent().getBooleanExtra(INTENT_BOOL_HAS_ORDER, true);
            // 0 stands for an absent id: a group intent leaves USER_ID at 0 and sets a non-zero
            // GROUP_ID.
            final long userNumber = getIntent().getLongExtra("USER_ID", 0);
            final long groupId = getIntent().getLongExtra("GROUP_ID", 0);

            // Customer-service chats: the manager's waiter user gets a fixed avatar resource name
            // and is stored back before initView and initData run.
            if (mRoleType == 7)
            {
                User customUser = BJIMManager.getInstance().getCustomWaiter();
                customUser.setAvatar("ic_default_custom_head");
                BJIMManager.getInstance().setUser(customUser);
            }

            // Raw USER_ROLE value as written by role.value(), 0 when absent; valueOf turns it back
            // into the enum for the status request.
            int userRole = getIntent().getIntExtra("USER_ROLE", 0);
            // Online status is fetched only for single chats. The label stays hidden until the
            // callback arrives, and any status other than Offline is shown as online.
            if (mChatType == CHAT_TYPE_SINGLE)
            {
                BJIMManager.getInstance().getUserOnlineStatus(mUserId, IMConstants.IMMessageUserRole.valueOf(userRole),
                        new BJIMManager.GetUserOnlineStatus()
                        {
                            @Override
                            public void onGetUserOnlieStatus(User user)
                            {
                                TextView onlineState = (TextView) findViewById(R.id.im_chat_online_state);
                                onlineState.setVisibility(View.VISIBLE);
                                switch (user.getOnlineStatus())
                                {
                                    case Offline:
                                        onlineState.setText(R.string.offline);
                                        break;
                                    case Online:
                                    default:
                                        onlineState.setText(R.string.online);
                                        break;
                                }
                            }
                        });
            }
            initView();
            initData();

            ventureTip = findViewById(R.id.im_chat_venture_tip_layout);
            ventureTipCloseView = (ImageView)findViewById(R.id.im_chat_close_icon);
            // Closing hides the banner on this screen and records the dismissal in App, which
            // onResume checks before showing it again.
            ventureTipCloseView.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    ventureTip.setVisibility(View.GONE);
                    App.getInstance().setHiddenVentureTipView(true);
                }
            });

            // Records the open chat in the App cache: the user id when positive, else the group
            // id, so USER_ID 0 and GROUP_ID 42 store "42". onDestroy clears both keys.
            App.getInstance().putCache("chat_id", String.valueOf(userNumber > 0 ? userNumber : groupId));
            App.getInstance().putCache("chat_role", String.valueOf(userRole));

            findViewById(R.id.im_chat_fl_title_back).setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View view)
                {
                    finish();
                }
            });

            // Right title button: group chats open group details, and single chats open the user
            // detail page, where students (role type 2) also pass the order flag.
            if (mChatType == CHAT_TYPE_GROUP)
            {
                // 单聊和群聊UI不一致请在此区分加载
                setRight(R.drawable.ic_nav_im_group_about, new View.OnClickListener()
                {
                    @Override
                    public void onClick(View view)
                    {
                        GroupDetailActivity.launch(IMChatActivity.this, (int) groupId);
                    }
                });
            }
            else
            {
                if (mRoleType == 7)
                {
                    setRight(R.drawable.ic_about, new View.OnClickListener()
                    {
                        @Override
                        public void onClick(View view)
                        {
                            UserDetailActivity.launch(IMChatActivity.this, userNumber, mRoleType);
                        }
                    });
                }
                else if (mRoleType == 2)
                {
                    setRight(R.drawable.ic_about, new View.OnClickListener()
                    {
                        @Override
                        public void onClick(View view)
                        {
                            UserDetailActivity.launch(IMChatActivity.this, userNumber, mRoleType, mStuHasOrder);
                        }
                    });
                }
                else
                {
                    setRight(R.drawable.ic_about, new View.OnClickListener()
                    {
                        @Override
                        public void onClick(View view)
                        {
                            UserDetailActivity.launch(IMChatActivity.this, userNumber, mRoleType);
                        }
                    });
                }
            }
            // The title is first set from the intent's name, or from the generic chat title when
            // that is empty; mUserName always mirrors what is shown.
            if (!TextUtils.isEmpty(mUserName))
            {
                setChatTitle(mUserName);
            }
            else
            {
                setChatTitle(getString(R.string.title_chat));
                mUserName = getString(R.string.title_chat);
            }
            // 刷新title
            if (mChatType == CHAT_TYPE_GROUP && mChatToGroup != null)
            {
                // The group's remark name takes precedence over its group name; if both are empty,
                // the title set above stays.
                String name = mChatToGroup.getRemark_name();
                if (TextUtils.isEmpty(name))
                {
                    name = mChatToGroup.getGroup_name();
                }
                if (!TextUtils.isEmpty(name))
                {
                    setChatTitle(name);
                    mUserName = name;
                }
            }
            else if (mChatType == CHAT_TYPE_SINGLE && mChatToUser != null)
            {
                // Same precedence for a user: remark name first, then name, otherwise the earlier
                // title stays.
                String name = mChatToUser.getRemark_name();
                if (TextUtils.isEmpty(name))
                {
                    name = mChatToUser.getName();
                }
                if (!TextUtils.isEmpty(name))
                {
                    setChatTitle(name);
                    mUserName = name;
                }
            }

            // 注册eventbus
            EventUtils.registerEvent(this);

            // Clears any pending IM notification for this conversation, keyed by the group id or
            // the user id.
            if (isGroup)
            {
                PushUtils.tryClearIMNotification(this, mChatToGroup.getGroup_id());
            }
            else
            {
                PushUtils.tryClearIMNotification(this, mChatToUser.getUser_id());
            }

            // 2 is the IM action type
            mActionProcess = new ActionProcessor(2, new ActionProcessor.IActionProcess()
            {
                @Override
                public boolean doAction(ActionUtils.ParseResult pr)
                {
                    // Reports true only while a chat screen is running and the push's id equals
                    // this chat's id. For example, an open chat with user 5 gives true for a push
                    // with userId 5 and false for userId 6; group chats compare groupId the same
                    // way.
                    boolean res = false;
                    if (isRunning())
                    {
                        // pr.params is cast to MsgParam; this processor is registered only under
                        // action type 2.
                        ActionUtils.MsgParam params = (ActionUtils.MsgParam) pr.params;
                        long id = -1;
                        long msgId = -1;
                        if (isGroup)
                        {
                            id = mChatToGroup.getGroup_id();
                            msgId = params.groupId;
                        }
                        else
                        {
                            id = mChatToUser.getUser_id();
                            msgId = params.userId;
                        }

                        if (id == msgId)
                        {
                            res = true;
                        }
                    }

                    return res;
                }
            });
            // Registered with both push receivers under the same key; onDestroy removes it from
            // both.
            PushMessageReceiver.registerActionProcess(2, mActionProcess);
            PushXiaomiMessageReceiver.registerActionProcess(2, mActionProcess);
        }
    }

    @Override
    protected void onNewIntent(Intent intent)
    {
        // A new intent delivered to this existing instance is relaunched as a fresh IMChatActivity
        // and this one finishes, so onCreate runs again with the new extras.
        super.onNewIntent(intent);
        intent.setClass(this, IMChatActivity.class);
        startActivity(intent);
        finish();
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        // Refetched on every resume, so changes made in the quick-reply settings screen opened
        // from the footer appear on return.
        IMApi.fetchQuickReplyList(this, mQuickReplyListener);

        // The banner shows for teacher, student and institution peers unless it was dismissed;
        // mUserRole is inherited from ChatActivity.
        if( !App.getInstance().isHiddenVentureTipView() &&
                ( mUserRole == IMConstants.IMMessageUserRole.TEACHER ||
                        mUserRole == IMConstants.IMMessageUserRole.STUDENT ||
                        mUserRole == IMConstants.IMMessageUserRole.INSTITUTION))
        {
            ventureTip.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void onStart()
    {
        super.onStart();
        // Set after super.onStart, and cleared in onStop before super, so the flag covers only the
        // time the screen is started.
        mIsRunning = true;
    }

    @Override
    protected void onStop()
    {
        mIsRunning = false;
        super.onStop();
    }

    @Override
    protected void onDestroy()
    {
        // Null values clear the chat keys written in onCreate.
        App.getInstance().putCache("chat_id", null);
        App.getInstance().putCache("chat_role", null);
        // Removes the processor registered in onCreate, so a later push is no longer matched
        // against this screen.
        PushXiaomiMessageReceiver.unregisterActionProcess(2, mActionProcess);
        PushMessageReceiver.unregisterActionProcess(2, mActionProcess);
        EventUtils.unRegisterEvent(this);
        super.onDestroy();
    }

    private void setRight(int id, View.OnClickListener listener)
    {
        ImageView iv = (ImageView) findViewById(R.id.im_chat_iv_title_right);
        iv.setImageResource(id);
        // the icon is a placeholder shape, so its word goes under it
        ((TextView) findViewById(R.id.im_chat_tv_title_right)).setText(
                id == R.drawable.ic_nav_im_group_about ? getString(R.string.activity_group_detail_title) : "详情");
        findViewById(R.id.im_chat_fl_title_right).setOnClickListener(listener);
    }

    private void setChatTitle(String title)
    {
        TextView tv = (TextView) findViewById(R.id.im_chat_tv_title);
        tv.setText(title);
    }

    @Override
    protected void initMoreApps(GridView gridView)
    {
        ArrayList<AppBean> mAppBeanList = new ArrayList<>();
        if(mRoleType == 2 && App.getInstance().hasAuth(SubLoginModel.UserAuth.AUTH_COUPON)){
            String[] funcArray = getResources().getStringArray(R.array.apps_func);
            String[] funcIconArray = getResources().getStringArray(R.array.apps_func_icon);

            // The icon array is read with the name array's indices, so it needs at least as many
            // entries.
            for (int i = 0; i < funcArray.length; i++)
            {
                AppBean bean = new AppBean();
                bean.id = i;
                bean.icon = funcIconArray[i];
                bean.name = funcArray[i];
                mAppBeanList.add(bean);
            }
        }else{
            String[] funcArray = getResources().getStringArray(R.array.apps_func_no_coupon);
            String[] funcIconArray = getResources().getStringArray(R.array.apps_func_no_coupon_icon);

            for (int i = 0; i < funcArray.length; i++)
            {
                AppBean bean = new AppBean();
                bean.id = i;
                bean.icon = funcIconArray[i];
                bean.name = funcArray[i];
                mAppBeanList.add(bean);
            }
        }
        AppsAdapter adapter = new AppsAdapter(mAppBeanList);
        gridView.setAdapter(adapter);
    }

    @Override
    protected void initQuickReply(ListView view)
    {
        quickAdapter = new QuickReplyAdapter();
        view.addFooterView(new QuickReplyFooterView(this));
        view.setAdapter(quickAdapter);
    }

    @Override
    public void onRetryMsgClick(IMMessage message)
    {
        // Resending is left to the base class's retryMessage.
        retryMessage(message);
    }

    @Override
    public void onMessageClick(IMMessage message, View view)
    {
        Log.v(TAG, "message is clicked");
        if (message == null)
        {
            Log.e(TAG, "clicked message is null");
            return;
        }
        IMConstants.IMMessageType type = message.getMsg_t();
        switch (type)
        {
            case CARD:
            {
                // A CARD message's body is cast to IMCardMessageBody; a null body is logged and
                // ignored.
                IMCardMessageBody body = (IMCardMessageBody) message.getMessageBody();
                if (body == null)
                {
                    Log.e(TAG, "body is null");
                    return;
                }
                String url = body.getUrl();
                if (!TextUtils.isEmpty(url))
                {
                    WebViewWithJockeyActivity.launch(this, url, "", "");
                }
            }
            break;
            default:
                break;

        }
    }

    @Override
    public void onMessageLongClick(IMMessage message, View view)
    {
        IMConstants.IMMessageType type = message.getMsg_t();
        switch (type)
        {
            case TXT:
                copyMessage(message);
                break;
            default:
                break;
        }

    }

    public void onEventMainThread(RemarkNameChangedEvent event)
    {
        long id = -1;
        if (isGroup)
        {
            id = mChatToGroup.getGroup_id();
        }
        else
        {
            id = mChatToUser.getUser_id();
        }

        if (id == event.eid)
        {
            setChatTitle(event.remarkName);
        }
    }

    public void onEventMainThread(QuitGroupEvent event)
    {
        if (isGroup && event.eid == mChatToGroup.getGroup_id())
        {
            finish();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);

        // Only RESULT_OK is handled, so a cancelled camera or picker sends nothing.
        if (resultCode == RESULT_OK)
        {
            switch (requestCode)
            {
                case REQUEST_CODE_CAMERA:
                {
                    // First try the in-memory file. After recreation mCameraFile is null, and the
                    // path restored from saved state is used instead.
                    if (mCameraFile != null && mCameraFile.exists())
                    {
                        ImageUtils.PicSize size = ImageUtils.getPicSize(mCameraFile.getAbsolutePath());
                        if (size == null)
                        {
                            // When the image size cannot be read, 100 by 100 is sent as the size.
                            size = new ImageUtils.PicSize();
                            size.height = 100;
                            size.width = 100;
                        }
                        sendImg(mCameraFile.getAbsolutePath(), size.width, size.height);
                        break;
                    }
                    mCameraFile = new File(cameraPath);
                    if (mCameraFile.exists())
                    {
                        ImageUtils.PicSize size = ImageUtils.getPicSize(mCameraFile.getAbsolutePath());
                        if (size == null)
                        {
                            size = new ImageUtils.PicSize();
                            size.height = 100;
                            size.width = 100;
                        }
                        sendImg(mCameraFile.getAbsolutePath(), size.width, size.height);
                        break;
                    }
                }
                // no photo file was written: fall back to the uri returned by the camera
                case REQUEST_CODE_LOCAL:
                {
                    // Gallery result: the picked image uri is in data, and a null intent or uri
                    // sends nothing.
                    if (data != null)
                    {
                        Uri selectedImage = data.getData();
                        if (selectedImage != null)
                        {
                            sendPicByUri(selectedImage);
                        }
                    }
                }
                break;
                case REQUEST_CODE_COUPON:
                    // Reads coupon_url from the result and sends it as a card message when it is
                    // non-empty.
                    String url = data.getStringExtra("coupon_url");
                    if (!TextUtils.isEmpty(url))
                    {
                        sendCard(url);
                    }
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * 发送选中的图片
     */
    private void sendPicByUri(Uri selectedImage)
    {
        try
        {
            String picturePath = ImageUtils.getRealPathFromURI(this, selectedImage);
            if (TextUtils.isEmpty(picturePath))
            {
                File file = new File(selectedImage.getPath());
                if (!file.exists())
                {
                    ToastUtils.showMessage(this, getString(R.string.chat_can_not_find_picture));
                }
                else
                {
                    ImageUtils.PicSize size = ImageUtils.getPicSize(file.getAbsolutePath());
                    if (size == null)
                    {
                        size = new ImageUtils.PicSize();
                        size.height = 100;
                        size.width = 100;
                    }
                    sendImg(file.getAbsolutePath(), size.width, size.height);
                }
            }
            else
            {
                ImageUtils.PicSize size = ImageUtils.getPicSize(picturePath);
                if (size == null)
                {
                    size = new ImageUtils.PicSize();
                    size.height = 100;
                    size.width = 100;
                }
                sendImg(picturePath, size.width, size.height);
            }
        }
        catch (Exception e)
        {
            Log.e(TAG, "catch exception when parse uri, e:" + e.getLocalizedMessage());
            ToastUtils.showMessage(this, getString(R.string.chat_can_not_find_picture));
        }
    }

    public void selectPicFromCamera()
    {
        // External storage is required before capture; without it a toast is shown and nothing
        // starts.
        if (!FileUtils.isExitsSdcard())
        {
            ToastUtils.showMessage(getApplicationContext(), getString(R.string.chat_need_sdcard_take_pic));
            return;
        }

        // With camera permission already granted, capture starts at once; otherwise permission is
        // requested first. Both paths name the output file from the user key plus the current
        // milliseconds in the disk cache directory and store its path in cameraPath before
        // starting, so onActivityResult can find the photo even after recreation.
        if (AppPermissions.newPermissions(this).isGranted(Manifest.permission.CAMERA))
        {
            mCameraFile = new File(FileUtils.tryGetGoodDiskCacheDir(this),
                App.getInstance().getUserKey() + System.currentTimeMillis() + ".jpg");
            cameraPath = mCameraFile.getAbsolutePath();
            startActivityForResult(
                new Intent(MediaStore.ACTION_IMAGE_CAPTURE).
                    putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(mCameraFile)),
                REQUEST_CODE_CAMERA);
        }

        else
        {
            // The request is asynchronous and the callback runs once the user answers; a denial
            // shows a toast asking for camera permission.
            AppPermissions.newPermissions(this).request(Manifest.permission.CAMERA).subscribe( new Action1<Boolean>(){
                @Override
                public void call(Boolean aBoolean){
                    if(aBoolean){
                        mCameraFile = new File(FileUtils.tryGetGoodDiskCacheDir(IMChatActivity.this),
                            App.getInstance().getUserKey() + System.currentTimeMillis() + ".jpg");
                        cameraPath = mCameraFile.getAbsolutePath();
                        startActivityForResult(
                            new Intent(MediaStore.ACTION_IMAGE_CAPTURE).
                                putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(mCameraFile)),
                            REQUEST_CODE_CAMERA);
                    }else{
                        ToastUtils.showMessage(IMChatActivity.this, "没有访问相机的权限,请授权使用相机");
                    }
                }
            });
        }
    }

    /**
     * 从图库获取图片
     */
    public void selectPicFromLocal()
    {
        // Storage permission must be granted before the picker opens; a denial shows a toast
        // instead.
        AppPermissions.newPermissions(this).request(Manifest.permission.WRITE_EXTERNAL_STORAGE).subscribe(new Action1<Boolean>()
        {
            @Override
            public void call(Boolean b)
            {
                if (b)
                {
                    Intent intent;
                    // Below API 19 it uses GET_CONTENT with an image type; from 19 on it uses PICK
                    // on the external images collection. Either way, a missing handler app shows a
                    // toast instead of crashing.
                    if (Build.VERSION.SDK_INT < 19)
                    {
                        intent = new Intent(Intent.ACTION_GET_CONTENT);
                        intent.setType("image/*");

                    }
                    else
                    {
                        intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                    }
                    try
                    {
                        startActivityForResult(intent, REQUEST_CODE_LOCAL);
                    }
                    catch (ActivityNotFoundException e)
                    {
                        ToastUtils.showMessage(IMChatActivity.this, getString(R.string.crop_no_pic_app));
                    }
                }
                else
                {
                    ToastUtils.showMessage(IMChatActivity.this, getString(R.string.permission_no_storage_permission));
                }
            }
        });
    }

    /**
     * Adapter for the panel grid; it acts as its own click listener and reads the tapped position
     * from the icon's tag.
     */
    public class AppsAdapter extends BaseAdapter implements View.OnClickListener
    {

        private List<AppBean> mList = new ArrayList<>();

        public AppsAdapter(List<AppBean> list)
        {
            mList = list;
        }

        @Override
        public int getCount()
        {
            return mList.size();
        }

        @Override
        public AppBean getItem(int i)
        {
            return mList.get(i);
        }

        @Override
        public long getItemId(int i)
        {
            return i;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup)
        {
            ViewHolder vh = null;
            // A new item view is inflated and its holder stored in the tag; a recycled view reuses
            // the holder from its tag.
            if (view == null)
            {
                view = LayoutInflater.from(IMChatActivity.this).inflate(R.layout.item_chat_app_list, viewGroup, false);
                vh = new ViewHolder();
                vh.iv = (ImageView) view.findViewById(R.id.item_chat_app_iv);
                vh.tv = (TextView) view.findViewById(R.id.item_chat_app_tv);
                view.setTag(vh);
            }
            else
            {
                vh = (ViewHolder) view.getTag();
            }

            AppBean item = getItem(i);
            Resources r = getResources();
            // Icons are stored as drawable names and looked up by name at bind time; an unknown
            // name gives id 0.
            int id = r.getIdentifier(item.icon, "drawable", vh.iv.getContext().getPackageName());
            vh.iv.setImageResource(id);
            vh.tv.setText(item.name);
            // The position tag is reset on every bind because recycled views move between
            // positions.
            vh.iv.setTag(Integer.valueOf(i));
            vh.iv.setOnClickListener(this);
            return view;
        }

        @Override
        public void onClick(View view)
        {
            // Positions are fixed actions that follow the array order built in initMoreApps; other
            // positions do nothing.
            int position = (Integer) view.getTag();

            switch (position)
            {
                case 0:
                    /**
                     * 从本地获取
                     */
                    selectPicFromLocal();
                    break;
                case 1:
                    /**
                     * 相机拍摄
                     */
                    selectPicFromCamera();
                    break;
                case 2:
                    /**
                     * 发送优惠券
                     */
                    Intent i = WebViewWithJockeyActivity.createIntent(IMChatActivity.this,
                        Constants.goToCouponList("Im"),
                        "",
                        "");
                    startActivityForResult(i, REQUEST_CODE_COUPON);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Cached child views of a grid item, kept in the item view's tag.
     */
    public class ViewHolder
    {
        public ImageView iv;
        public TextView tv;
    }

    /**
     * One grid entry: id is its index, icon a drawable resource name, and name the label shown.
     */
    public class AppBean
    {
        public int id;
        public String icon;
        public String name;

    }


    /**
     * Holds the fetched quick replies for the list in the input bar; refresh replaces the data and
     * resizes that panel.
     */
    class QuickReplyAdapter extends BaseAdapter
    {
        List<QuickReplyModel> quickReplyList = new ArrayList<>();
        /**
         * Extra pixels added to the computed panel height for short lists.
         */
        int heightOffset = 3;

        @Override
        public int getCount()
        {
            return quickReplyList.size();
        }

        @Override
        public QuickReplyModel getItem(int position)
        {
            // Positions outside the list return null rather than throwing.
            if (position >= 0 && position < quickReplyList.size())
                return quickReplyList.get(position);
            return null;
        }

        @Override
        public long getItemId(int position)
        {
            // Every row reports id 0, since rows have no stable ids here.
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent)
        {
            QuickReplyHolder holder;
            if (convertView == null)
            {
                // Each new row gets the shared click listener once; the holder stores itself in
                // the view's tag, which recycling and the listener read back.
                convertView = LayoutInflater.from(IMChatActivity.this).inflate(R.layout.item_im_chat_quick_reply, null);
                convertView.setOnClickListener(mItemClickListener);
                holder = new QuickReplyHolder(convertView);
            }
            else
            {
                holder = (QuickReplyHolder) convertView.getTag();
            }
            holder.fill(getItem(position));
            return convertView;
        }

        /**
         * Copies the array into the list, or clears the list for null or empty input, then
         * notifies and recomputes the panel height.
         */
        void refresh(QuickReplyModel[] data)
        {
            if (data == null || data.length == 0)
            {
                quickReplyList.clear();
            }
            else
            {
                List<QuickReplyModel> list = new ArrayList<>(data.length);
                for (QuickReplyModel model : data)
                {
                    list.add(model);
                }
                quickReplyList.clear();
                quickReplyList.addAll(list);
            }
            notifyDataSetChanged();

            int height;
            // The row count includes the footer. Below 4 rows (at most 2 replies) the height is
            // item height times rows plus heightOffset: 2 replies with a 50 px item give 50*3+3 =
            // 153 px. From 3 replies on, the height is the keyboard-footer height.
            int size = quickReplyList.size() + 1;
            if (size < 4)
            {
                height = getResources().getDimensionPixelOffset(R.dimen.im_chat_quick_replay_item_height) * size + heightOffset;
            }
            else
            {
                height = getResources().getDimensionPixelOffset(R.dimen.hermes_height_keyboard_foot);
            }
            mKv_bar.setQuickReplyHeight(height);
        }

        // tapping a quick reply puts its text into the input bar
        View.OnClickListener mItemClickListener = new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // The model comes from the holder filled at bind time, so it matches the row
                // currently shown; its text is added to the input bar.
                QuickReplyModel model = ((QuickReplyHolder) v.getTag()).model;
                mKv_bar.addContent(model.content);
            }
        };
    }

    /**
     * Registers itself as the row's tag in its constructor; fill keeps the model for the click
     * listener.
     */
    class QuickReplyHolder
    {
        TextView content;
        QuickReplyModel model;

        QuickReplyHolder(View view)
        {
            content = (TextView) view.findViewById(R.id.item_im_chat_quick_reply_content);
            view.setTag(this);
        }

        void fill(QuickReplyModel model)
        {
            this.model = model;
            content.setText(this.model.content);
        }
    }

    /**
     * Fixed footer row, the same height as a reply item, that opens the quick-reply settings
     * screen.
     */
    class QuickReplyFooterView extends RelativeLayout implements View.OnClickListener
    {
        public QuickReplyFooterView(Context context)
        {
            super(context);
            init();
        }

        @Override
        public void onClick(View v)
        {
            // Only clicks on the footer view itself start the settings screen.
            if (v.equals(this))
            {
                ActivityJumper.intoQuickReplySetting(IMChatActivity.this);
            }
        }

        void init()
        {
            setOnClickListener(this);

            TextView view = new TextView(IMChatActivity.this);
            view.setText("自定义快捷回复 >");
            view.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
            view.setTextColor(getResources().getColor(R.color.ns_blue_500));
            view.setGravity(Gravity.CENTER_VERTICAL);
            // Uses the same item height as the reply rows, matching the footer row counted in
            // refresh.
            int itemHeight = getResources().getDimensionPixelOffset(R.dimen.im_chat_quick_replay_item_height);
            int margin = DipPixUtil.dip2px(IMChatActivity.this, 15);
            LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, itemHeight);
            params.setMargins(margin, 0, margin, 0);
            // -1 is RelativeLayout.TRUE, so the label is centered vertically.
            params.addRule(CENTER_VERTICAL, -1);
            addView(view, params);
        }
    }
}
