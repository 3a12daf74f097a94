/*
 * Runs a single chat screen, either one-to-one or group, depending on the extras that the two
 * launch methods put in the Intent. onCreate builds the views, and then initData resolves the
 * conversation through BJIMManager, requests history into messageList and registers for IM events.
 * onResume and onDestroy start and stop the chat with the manager. Outgoing text, emoji, image and
 * audio messages are appended to messageList before BJIMManager sends them, and incoming events
 * append to the same list that MessageAdapter renders. Voice recording is driven by a
 * press-to-talk touch listener plus three Handlers that bring recorder control, mic level and
 * announcement-timer work onto the main thread.
 */
package com.baijiahulian.hermes.kit.activity;

import android.annotation.TargetApi;
import android.app.ActionBar;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.os.Vibrator;
import android.text.ClipboardManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baijiahulian.common.cropperv2.BJCommonImageCropHelper;
import com.baijiahulian.common.cropperv2.ThemeConfig;
import com.baijiahulian.common.cropperv2.model.PhotoInfo;
import com.baijiahulian.common.utils.StringUtils;
import com.baijiahulian.hermes.BJIMManager;
import com.baijiahulian.hermes.IMConstants;
import com.baijiahulian.hermes.IMEnvironment;
import com.baijiahulian.hermes.dao.Conversation;
import com.baijiahulian.hermes.dao.Group;
import com.baijiahulian.hermes.dao.IMMessage;
import com.baijiahulian.hermes.dao.User;
import com.baijiahulian.hermes.event.BJIMEvent;
import com.baijiahulian.hermes.kit.EmojiManager;
import com.baijiahulian.hermes.kit.R;
import com.baijiahulian.hermes.kit.adapter.MessageAdapter;
import com.baijiahulian.hermes.kit.audio.AudioPlayClickListener;
import com.baijiahulian.hermes.kit.audio.AudioRecorder;
import com.baijiahulian.hermes.kit.audio.RecordView;
import com.baijiahulian.hermes.kit.keyboard.XhsEmoticonsKeyBoardBar;
import com.baijiahulian.hermes.kit.keyboard.model.EmojiModel;
import com.baijiahulian.hermes.kit.keyboard.view.I.IView;
import com.baijiahulian.hermes.kit.utils.BJToast;
import com.baijiahulian.hermes.kit.widget.GroupAnnouncementPopupWindow;
import com.baijiahulian.hermes.models.IMEmojiMessageBody;
import com.baijiahulian.hermes.models.IMMessageFactory;
import com.baijiahulian.hermes.models.IMTxtMessageBody;
import com.baijiahulian.hermes.utils.IMInnerCMDProcessor;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class ChatActivity extends Activity implements View.OnTouchListener,
        XhsEmoticonsKeyBoardBar.KeyBoardBarViewListener, IView, MessageAdapter.onAvatarClickListener,
        MessageAdapter.onMsgItemClickListener, MessageAdapter.onMsgItemLongClickListener,
        BJIMManager.GetGroupInfoListener, BJIMManager.SendMessageListener, BJIMManager.BJIMEventListener,
        BJIMManager.GetUserInfoListener, BJIMManager.LoadMoreMessagesListener {

    /**
     * Intent extra keys. If GROUP_ID is present, initData uses group mode; otherwise USER_ID and
     * USER_ROLE identify the peer.
     */
    public static final String GROUP_ID = "GROUP_ID";
    public static final String USER_ID = "USER_ID";
    public static final String USER_ROLE = "USER_ROLE";
    /**
     * Becomes true on the first window focus gain. onGroupAnnouncement shows nothing before then,
     * and the focus callback retries it, so a notice that arrives early is shown once the window
     * is ready.
     */
    private boolean mActivityLoaded = false;
    /**
     * Set when onPreLoadMessages has filled the list. The next non-empty onLoadMoreMessages then
     * clears the list first, so its result replaces the preloaded messages instead of being
     * stacked on top of them.
     */
    private boolean hasPrepared = false;
    /**
     * Set by handler code 0 after it has already sent the recorder's file, so the following
     * ACTION_UP does not send the same audio again. Each new press resets it.
     */
    protected boolean isDelay = false;


    /**
     * Opens a one-to-one chat. The role is stored as its int value and turned back into the enum
     * with IMMessageUserRole.valueOf in initData.
     */
    public static void launch(Context context, long userNumber, IMConstants.IMMessageUserRole userRole) {
        Intent intent = new Intent(context, ChatActivity.class);
        intent.putExtra(USER_ID, userNumber);
        intent.putExtra(USER_ROLE, userRole.value());
        context.startActivity(intent);
    }

    /**
     * Opens a group chat. Because GROUP_ID is present, initData ignores USER_ID and USER_ROLE.
     */
    public static void launch(Context context, long groupId) {
        Intent intent = new Intent(context, ChatActivity.class);
        intent.putExtra(GROUP_ID, groupId);
        context.startActivity(intent);
    }

    // View
    protected ListView mListView;
    /**
     * Row inside the list header that holds the load-more control. It stays hidden until
     * onLoadMoreMessages reports that more history exists.
     */
    protected View mLoadMoreView;
    /**
     * Overlay holding the RecordView. It is shown while recording and hidden when the press ends,
     * is cancelled or fails.
     */
    protected RelativeLayout recordContianer;
    private RecordView viewRecord;
    protected XhsEmoticonsKeyBoardBar mKv_bar;

    // Conversation
    protected User mChatToUser;
    /**
     * Both ids default to -1 when their extra is missing, and mGroupId != -1 is the test for group
     * mode in initData and onResume.
     */
    protected long mUserId;
    protected IMConstants.IMMessageUserRole mUserRole;
    protected long mGroupId;
    protected Group mChatToGroup;

    protected boolean isGroup;
    /**
     * Backing list shared with MessageAdapter, kept oldest first. History is inserted at index 0,
     * while sent and received messages are appended at the end.
     */
    protected List<IMMessage> messageList;
    /**
     * May be null if the manager has no conversation yet. onReceiveNewMessages and
     * onConversationChanged look it up again in that case.
     */
    protected Conversation mConversation;

    /**
     * Screen-dim wake lock held from the press-to-talk touch until the recording ends, fails, or
     * the activity pauses.
     */
    protected PowerManager.WakeLock mWakeLock;
    /**
     * mHandler runs the recording control codes (ChatActivityHandler) and mMicHandler receives
     * mic-level updates (MicHandler). onDestroy drops the pending messages of both.
     */
    protected Handler mHandler = null;
    protected Handler mMicHandler = null;


    protected MessageAdapter mAdapter;
    protected AudioRecorder mAudioRecoder;
    protected ClipboardManager mClipboard;

    /**
     * Receives the announcement auto-close tick from MyTask, which runs on the Timer thread, and
     * closes the popup on the main thread.
     */
    private Handler handler;

    protected static int[] mMic_images;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setDefaultView();
    }

    /**
     * Order matters here. The handlers must exist before recording can start, and initData needs
     * mListView from initView for the adapter and for scrolling.
     */
    protected void setDefaultView() {
        setContentView(R.layout.hermes_activity_chat);
        mHandler = new ChatActivityHandler(this);
        mMicHandler = new MicHandler(this);
        handler=new TaskHandler(this);
        initView();
        initData();
    }

    protected void initView() {
        recordContianer = (RelativeLayout) findViewById(R.id.rl_record);
        // RecordView is created in code and added into the rl_record container rather than
        // inflated from the layout.
        viewRecord = new RecordView(this);
        recordContianer.addView(viewRecord);

        mKv_bar = (XhsEmoticonsKeyBoardBar) findViewById(R.id.kv_bar);

        //表情开启
        mKv_bar.setBuilder(EmojiManager.getInstance(getApplicationContext()).getBuilder());
        mKv_bar.getEmoticonsPageView().addIViewListener(this);
        mKv_bar.setOnKeyBoardBarViewListener(this);

        // The apps panel and the quick-reply panel are added to the keyboard bar in this order.
        // initMoreApps and initQuickReply then fill their contents.
        View view = LayoutInflater.from(this).inflate(
                R.layout.hermes_layout_apps, null);
        mKv_bar.add(view);
        GridView gridView = (GridView) view.findViewById(R.id.gv_apps);
        initMoreApps(gridView);

        View quickReply = LayoutInflater.from(this).inflate(
                R.layout.hermes_layout_quick_reply, null);
        mKv_bar.add(quickReply);
        ListView listView = (ListView) quickReply
                .findViewById(R.id.lv_quick_reply);
        initQuickReply(listView);

        mListView = (ListView) findViewById(R.id.listView);
        mListView.setOnTouchListener(this);
        // The load-more row is added with addHeaderView, so ListView positions are shifted by one
        // relative to messageList indices.
        View loadview = LayoutInflater.from(this).inflate(R.layout.hermes_item_chat_loadmore, null);
        mLoadMoreView = loadview.findViewById(R.id.rl_load_more);
        mLoadMoreView.setVisibility(View.GONE);
        TextView tv_load_more = (TextView) loadview.findViewById(R.id.tv_load_more);

        tv_load_more.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The oldest loaded message's id is the anchor for fetching earlier history. With
                // an empty list, null is passed as the anchor.
                String lastMsgId = null;
                if (isGroup) {
                    BJIMManager.getInstance().loadMoreMessages(mChatToGroup, messageList.size() != 0 ? messageList.get(0).getMsg_id() : lastMsgId, ChatActivity.this);
                } else {
                    BJIMManager.getInstance().loadMoreMessages(mChatToUser, messageList.size() != 0 ? messageList.get(0).getMsg_id() : lastMsgId, ChatActivity.this);
                }
            }


        });
        mListView.addHeaderView(loadview);
        // Press-to-talk handling for the voice button; see PressToSpeakListener.
        mKv_bar.setVoicePressListener(new PressToSpeakListener());
        // Six mic-level images, written on every initView call into a static array that all
        // instances share.
        mMic_images = new int[]{R.mipmap.hermes_ic_record1, R.mipmap.hermes_ic_record2,
                R.mipmap.hermes_ic_record3, R.mipmap.hermes_ic_record4,
                R.mipmap.hermes_ic_record5, R.mipmap.hermes_ic_record6};

    }

    /**
     * Empty hook that subclasses can use to fill the quick-reply list.
     */
    protected void initQuickReply(ListView listView) {

    }

    /**
     * Fills the apps grid with the two fixed cells of MoreAppsAdapter: camera and album.
     */
    protected void initMoreApps(GridView gridView) {
        MoreAppsAdapter virtualGridAdapter = new MoreAppsAdapter();
        gridView.setAdapter(virtualGridAdapter);
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    protected void initData() {

        // Missing extras yield -1, so the group branch below is taken exactly when GROUP_ID was
        // supplied.
        mUserId = getIntent().getLongExtra(USER_ID, -1);
        mGroupId = getIntent().getLongExtra(GROUP_ID, -1);

        messageList = new ArrayList<IMMessage>();

        ActionBar actionBar = getActionBar();
        if (mGroupId != -1l) {
            isGroup = true;
            mConversation = BJIMManager.getInstance()
                    .getGroupConversation(mGroupId);
            // getGroup and getUser take this activity as the info listener. The returned objects
            // are read immediately for the title, and onGetGroupInfo and onGetUserInfo do nothing
            // here.
            mChatToGroup = BJIMManager.getInstance().getGroup(mGroupId, this);
            Integer membercount = mChatToGroup.getMembercount();
            if (actionBar != null) {
                actionBar.setTitle(mChatToGroup.getGroup_name()
                        + "  人数:" + membercount);
            }
        } else {
            isGroup = false;
            // A missing role extra falls back to IMMessageUserRole.valueOf(0).
            mUserRole = IMConstants.IMMessageUserRole.valueOf(getIntent().getIntExtra(
                    USER_ROLE, 0));
            mConversation = BJIMManager.getInstance().getUserConversation(
                    mUserId, mUserRole);
            mChatToUser = BJIMManager.getInstance().getUser(mUserId,
                    mUserRole, this);
            if (actionBar != null) {
                actionBar.setTitle(mChatToUser.getName());
            }
        }

        // Opening the chat clears the unread count of its conversation.
        if (mConversation != null) {
            BJIMManager.getInstance().resetConversationUnreadnum(mConversation);
        }

        mAdapter = new MessageAdapter(this, messageList);
        mListView.setAdapter(mAdapter);

        mAdapter.setOnMsgItemClickListener(this);
        mAdapter.setOnMsgItemLongClickListener(this);
        mAdapter.setOnAvatarClickListener(this);

        // messageList is still empty at this point, so the first load always passes a null anchor.
        // Results arrive through onPreLoadMessages and onLoadMoreMessages.
        String lastMsgId = null;
        if (isGroup) {
            BJIMManager.getInstance().loadMoreMessages(mChatToGroup, messageList.size() != 0 ? messageList.get(0).getMsg_id() : lastMsgId, this);
        } else {
            BJIMManager.getInstance().loadMoreMessages(mChatToUser, messageList.size() != 0 ? messageList.get(0).getMsg_id() : lastMsgId, this);
        }
        // Scrolls for whatever rows already exist. The load callbacks set their own selection when
        // messages arrive.
        scrollToBottom();

        // Registered after the adapter exists, so event callbacks can update the list. The
        // listener is unregistered in onDestroy.
        BJIMManager.getInstance().registerEventListener(this);

        // Dim screen lock tagged "hermes", acquired only during press-to-talk.
        mWakeLock = ((PowerManager) getSystemService(Context.POWER_SERVICE)).newWakeLock(
                PowerManager.SCREEN_DIM_WAKE_LOCK, "hermes");

        mClipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);

        // A single recorder is reused for every voice message on this screen.
        mAudioRecoder = new AudioRecorder();

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Tells the manager which chat is in the foreground each time the screen resumes.
        // stopChatTo in onDestroy ends it.
        if (mGroupId != -1l) {
            BJIMManager.getInstance().startChatTo(mGroupId);

        } else {
            BJIMManager.getInstance().startChatTo(mUserId, mUserRole);
        }
    }

    /**
     * getCount includes the load-more header, so it is at least 1 once the header is added, and
     * the selection lands on the last message row.
     */
    protected void scrollToBottom() {
        int count = mListView.getCount();
        if (count > 0) {
            mListView.setSelection(mListView.getCount() - 1);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Leaving the screen ends all voice activity: the wake lock is released, playback started
        // from any message is stopped, and an in-progress recording is thrown away with its
        // overlay hidden.
        if (mWakeLock != null && mWakeLock.isHeld()) {
            mWakeLock.release();
        }
        if (AudioPlayClickListener.isPlaying && AudioPlayClickListener.mCurrentListener != null) {
            AudioPlayClickListener.mCurrentListener.stopPlayAudio();
        }

        if (mAudioRecoder.isRecording()) {
            mAudioRecoder.discardRecording();
            recordContianer.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Dropping the pending messages of mHandler and mMicHandler removes a delayed
        // start-recording code 5. The announcement Timer and task are cancelled and nulled so no
        // auto-close tick follows.
        messageList.clear();
        mHandler.removeCallbacksAndMessages(null);
        mMicHandler.removeCallbacksAndMessages(null);
        BJIMManager.getInstance().unregisterEventListener(this);
        BJIMManager.getInstance().stopChatTo();
        if(task!=null){
            task.cancel();
        }
        if(timer!=null){
            timer.cancel();
        }
        timer=null;
        task=null;
        // The popup is owned by this activity, so it is closed here if it was ever created.
        if(popupWindow!=null){
            popupWindow.close();
        }
    }

    @Override
    public void onGetUserInfo(User user) {
    }

    @Override
    public void onGetGroupInfo(Group group) {
    }

    /**
     * Called for each send and retry, and the refresh shows the message's new state. Error code 0
     * means success. On failure, the MASTER environment shows the generic send_fail string, and
     * other environments show the server message.
     */
    @Override
    public void onSendMessage(int errorCode, String msg) {
        mAdapter.notifyDataSetChanged();
        if (errorCode != 0) {
            if (IMEnvironment.getInstance().getDebugMode() == IMConstants.IMSERVER_ENVIRONMENT.MASTER) {
                Toast.makeText(this, getString(R.string.send_fail), Toast.LENGTH_LONG).show();
            } else {
                Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
            }
        }
    }


    @Override
    public void onPreLoadMessages(Conversation conversation, List<IMMessage> msgs) {
        // Applies only to the conversation currently open, compared by reference. Preloaded
        // messages go before anything already listed, and hasPrepared marks them to be replaced by
        // the next load result.
        if (mConversation != null && mConversation == conversation) {
            if (msgs != null && msgs.size() != 0) {
                messageList.addAll(0, msgs);
                mAdapter.notifyDataSetChanged();
                mListView.setSelection(msgs.size() - 1);
                hasPrepared = true;

            }
        }

    }

    @Override
    public void onLoadMoreMessages(Conversation conversation,
                                   List<IMMessage> msgs, boolean hasmore) {
        // The header row is visible only while the manager reports that older messages remain.
        if (hasmore) {
            mLoadMoreView.setVisibility(View.VISIBLE);
        } else {
            mLoadMoreView.setVisibility(View.GONE);

        }
        if (msgs != null && msgs.size() != 0) {
            // Clears the preloaded block once, so the first real page replaces it instead of
            // duplicating it. Unlike onPreLoadMessages, this callback does not compare the
            // conversation.
            if (hasPrepared) {
                messageList.clear();
                hasPrepared = false;
            }
            messageList.addAll(0, msgs);
            mAdapter.notifyDataSetChanged();
            // Position 0 is the header row, so with 20 older messages position 19 is selected.
            // This keeps the view near where the inserted block meets the earlier content instead
            // of jumping to the top.
            mListView.setSelection(msgs.size() - 1);
        }
    }

    //events
    @Override
    public void onEvent(BJIMEvent event) {
        // Dispatches manager events by type to the hook methods below. For the two message events,
        // event.data is cast to a message list; other event types are ignored.
        switch (event.event) {
            //subclass overrides
            case EventNewMessage: {
                List<IMMessage> newMsgList = (List<IMMessage>) event.data;
                onReceiveNewMessages(newMsgList);
                break;
            }
            case EventNewCMDMessage: {
                List<IMMessage> newCmdMsgList = (List<IMMessage>) event.data;
                onReceiverCMDMessage(newCmdMsgList);
                break;
            }
            case EventConversationListChanged: {
                onConversationChanged();
                break;
            }
            case EventGroupChanged: {
                onGroupChanged();
                break;
            }
            case EventUserChanged: {
                onUserChanged();
                break;
            }
            case EventLoginConflict: {
                onLoginConflict(event.msg);
                break;
            }

            //other
            case EventCMDMessage_GroupAnnouncement: {
                onGroupAnnouncement();
                break;
            }
            default:
                break;
        }
    }

    //subclass overrides
    public void onReceiveNewMessages(List<IMMessage> msgs) {
        // Looks up the conversation lazily, for a chat that had none when the screen opened.
        if (mConversation == null) {
            if (isGroup) {
                mConversation = BJIMManager.getInstance().getGroupConversation(mGroupId);
            } else {
                mConversation = BJIMManager.getInstance().getUserConversation(mUserId, mUserRole);
            }
        }
        if (mConversation != null) {
            if (msgs != null) {
                for (IMMessage msg : msgs) {
                    // Messages from other conversations are dropped by comparing conversation ids.
                    // The adapter is refreshed even when none matched.
                    if (mConversation.getId() == msg.getConversation_id()) {
                        messageList.add(msg);

                    }
                }
            }
            mAdapter.notifyDataSetChanged();
        }
    }
    /**
     * Empty hook for command messages; subclasses decide what to do with them.
     */
    public void onReceiverCMDMessage(List<IMMessage> newCmdMsgList) {

    }

    /**
     * Fills mConversation if it was still null, then redraws the list.
     */
    public void onConversationChanged() {
        if (mConversation == null) {
            if (isGroup) {
                mConversation = BJIMManager.getInstance().getGroupConversation(mGroupId);
            } else {
                mConversation = BJIMManager.getInstance().getUserConversation(mUserId, mUserRole);
            }
        }
        mAdapter.notifyDataSetChanged();
    }

    //subclass implement
    public void onGroupChanged() {

    }

    /**
     * Empty hook called on EventUserChanged.
     */
    public void onUserChanged() {

    }

    //subclass overrides
    public void onLoginConflict(String err) {

    }

    /**
     * Created on first use and then reused. It is closed by the 10-second timer, by the toggle in
     * showGroupAnnouncement, and in onDestroy.
     */
    private GroupAnnouncementPopupWindow popupWindow;

    /**
     * Shows the cached notice for this group at most once. It requires a cached group_id equal to
     * mGroupId, non-empty content, a window that has had focus, and isShow still false. After an
     * attempt, even one whose show threw, isShow is set and written back to the cache, so later
     * events and focus changes skip the notice.
     */
    private void onGroupAnnouncement() {
        if (mGroupId == 0) {
            return;
        }
        IMInnerCMDProcessor.CMDNoticeInfo obj = IMInnerCMDProcessor.getLightModelCache().getModel(String.valueOf(mGroupId), IMInnerCMDProcessor.CMDNoticeInfo.class);
        if (obj != null && mGroupId == obj.group_id) {
            if (!obj.isShow && !StringUtils.isEmpty(obj.content) && mActivityLoaded) {
                if (popupWindow == null) {
                    popupWindow = new GroupAnnouncementPopupWindow(ChatActivity.this, mListView);
                }
                try {
                    popupWindow.setContent(obj.content);
                    popupWindow.show();
                    // If a timer is already running it is left alone, so the 10 × 1000 ms
                    // auto-close counts from the first show, not from a repeated one.
                    if(timer==null){
                        timer = new Timer();
                        task = new MyTask();
                        timer.schedule(task,10*1000);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                obj.isShow = true;
                IMInnerCMDProcessor.getLightModelCache().putModel(String.valueOf(obj.group_id), obj);
            }
        }
    }

    /**
     * Toggles the notice popup. If it is visible, it closes it and cancels the pending auto-close.
     * Otherwise it shows the cached content, unlike onGroupAnnouncement doing so even when isShow
     * is already true, and without checking group_id or window focus.
     */
    public void showGroupAnnouncement() {

        if (mGroupId == 0) {
            return;
        }
        if (popupWindow != null && popupWindow.isShow()) {
            if(task!=null){
                task.cancel();
            }
            if(timer!=null){
                timer.cancel();
            }
            timer=null;
            task=null;
            popupWindow.close();
        } else {
            IMInnerCMDProcessor.CMDNoticeInfo obj = IMInnerCMDProcessor.getLightModelCache().getModel(String.valueOf(mGroupId), IMInnerCMDProcessor.CMDNoticeInfo.class);
            if (obj != null && !StringUtils.isEmpty(obj.content)) {
                if (popupWindow == null) {
                    popupWindow = new GroupAnnouncementPopupWindow(ChatActivity.this, mListView);
                }
                try {
                    popupWindow.setContent(obj.content);
                    popupWindow.show();
                    if(timer==null){
                        timer = new Timer();
                        task = new MyTask();
                        timer.schedule(task, 10 * 1000);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                obj.isShow = true;
                IMInnerCMDProcessor.getLightModelCache().putModel(String.valueOf(obj.group_id), obj);

            }
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        // Each focus gain retries the announcement, which covers notices that arrived before
        // mActivityLoaded became true.
        if (hasFocus) {
            mActivityLoaded = true;
            onGroupAnnouncement();
        }

        super.onWindowFocusChanged(hasFocus);
    }

    ///////////////////////////////////
    //KeyBoardBarViewListener
    ///////////////////////////////////

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Touching the message list collapses the emoji or apps panel. Returning false lets the
        // list still scroll and receive clicks.
        if (v == mListView) {
            mKv_bar.hideAutoView();
            mKv_bar.setFaceNormal();
        }
        return false;
    }

    /**
     * Keyboard state and height from the previous callback, used to detect the BOTH-to-FUNC
     * transition.
     */
    private int prev_state;
    private int prev_height;

    @Override
    public void OnKeyBoardStateChange(int state, int keyboardHeight) {
        // State BOTH changing to FUNC while a keyboard height was recorded is the transition after
        // which the emoji or auto panel is collapsed. The scroll is posted so it runs after the
        // layout has changed size.
        if (prev_state == XhsEmoticonsKeyBoardBar.KEYBOARD_STATE_BOTH
                && prev_height > 0
                && state == XhsEmoticonsKeyBoardBar.KEYBOARD_STATE_FUNC) {
            mKv_bar.hideAutoView();
            mKv_bar.setFaceNormal();
        }
        prev_state = state;
        prev_height = keyboardHeight;
        mListView.post(new Runnable() {
            @Override
            public void run() {
                scrollToBottom();
            }
        });
    }

    @Override
    public void OnSendBtnClick(String msg) {
        // The send button's text goes through the same path as every other text message.
        sendTxt(msg);
    }

    // event
    ///////////////////////////////////
    public void retryMessage(IMMessage msg) {
        // Removing and re-adding the message moves the retried message to the bottom of the chat.
        // The adapter refreshes when the retry's onSendMessage arrives.
        messageList.remove(msg);
        BJIMManager.getInstance().retryMessage(msg, this);
        messageList.add(msg);
    }


    ///////////////////////////////////
    // sendMessage
    ///////////////////////////////////

    protected void sendTxt(String msg) {
        // Null or empty text is ignored. The input is cleared and the list refreshed right after
        // the message is handed to the manager.
        if (!TextUtils.isEmpty(msg)) {
            IMMessage message = IMMessageFactory.createTxtMessage(msg);
            sendMessage(message);

            mKv_bar.clearEditText();
            mAdapter.notifyDataSetChanged();
        }
    }

    protected void sendAudio(String file, int length) {
        // Sends only when there is a non-empty path, a positive length, and the file exists on
        // disk.
        if (!TextUtils.isEmpty(file) && length > 0 && new File(file).exists()) {
            IMMessage message = IMMessageFactory.createAudioMessage(file, length);
            sendMessage(message);
        }
    }

    protected void sendImg(String pathAfterCompress, int w, int h) {
        // The width and height come from the picker's PhotoInfo.
        if (!TextUtils.isEmpty(pathAfterCompress)) {
            IMMessage message = IMMessageFactory.createImgMessage(pathAfterCompress, w, h);
            sendMessage(message);
        }
    }

    protected void sendEmoji(IMEmojiMessageBody.EmojiMessageContentType type, String url, String name) {
        if (!TextUtils.isEmpty(url)) {
            IMMessage message = IMMessageFactory.createEmojiMessage(type, url, name);
            sendMessage(message);
        }
    }

    /**
     * A card is sent as a plain text message carrying the card string.
     */
    protected void sendCard(String card) {
        if (!TextUtils.isEmpty(card)) {
            IMMessage message = IMMessageFactory.createTxtMessage(card);
            sendMessage(message);
        }
    }

    /**
     * Sets the receiver according to the current mode, then appends the message before sending so
     * it shows immediately. The list refresh comes from the caller or from onSendMessage.
     */
    protected void sendMessage(IMMessage message) {
        if (!isGroup) {
            message.setReceiveUser(mChatToUser);
        } else {
            message.setReceiveGroup(mChatToGroup);
        }
        messageList.add(message);
        BJIMManager.getInstance().sendMessage(message, this);
    }

    @Override
    public void onEmojiItemClick(EmojiModel model) {
        // Model type 0 is sent as IMG and type 1 as GIF. Any other type, or a null model, sends
        // nothing.
        if (model != null) {
            if (model.type == 0) {
                sendEmoji(IMEmojiMessageBody.EmojiMessageContentType.IMG, model.url, model.name);
            } else if (model.type == 1) {
                sendEmoji(IMEmojiMessageBody.EmojiMessageContentType.GIF, model.url, model.name);
            }

        }
    }

    @Override
    public void onItemDisplay(EmojiModel bean) {

    }

    @Override
    public void onPageChangeTo(int position) {

    }


    /**
     * Holds the icon button and label of one apps cell, so a recycled view skips findViewById.
     */
    class MoreViewHolder {
        public Button btn;
        public TextView tv;

        public MoreViewHolder(Button btn, TextView tv) {
            this.btn = btn;
            this.tv = tv;
        }
    }

    /**
     * Always has two cells: position 0 opens the camera and position 1 the album. Both send the
     * first returned photo as an image message. getItem and getItemId return fixed placeholders.
     */
    protected class MoreAppsAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return 2;
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            MoreViewHolder holder = null;
            // A new cell is inflated only when no recycled view is offered. Otherwise the holder
            // stored in the view tag is reused, and the click listener is replaced on every bind.
            if (convertView == null) {
                convertView = LayoutInflater.from(ChatActivity.this).inflate(R.layout.hermes_layout_more_item, parent, false);
                holder = new MoreViewHolder(
                        (Button) convertView.findViewById(R.id.layout_more_item_icon_btn),
                        (TextView) convertView.findViewById(R.id.layout_more_item_name_tv));
                convertView.setTag(holder);
            } else {
                holder = (MoreViewHolder) convertView.getTag();
            }

            if (position == 0) {
                holder.btn.setBackgroundResource(R.drawable.hermes_btn_more_app_take_photo);
                holder.tv.setText(R.string.chat_more_take_photo);
                holder.btn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The picker opens with black theme elements and with cropping set to
                        // None.
                        ThemeConfig themeConfig = new ThemeConfig.Builder().setMainElementsColor(Color.BLACK).build();
                        BJCommonImageCropHelper.openImageSingleCamera(ChatActivity.this, BJCommonImageCropHelper.PhotoCropType.None, themeConfig,
                                new BJCommonImageCropHelper.OnHandlerResultCallback() {
                                    @Override
                                    public void onHandlerSuccess(List<PhotoInfo> resultList) {
                                        // Only the first PhotoInfo of the result is sent.
                                        PhotoInfo pInfo = resultList.get(0);
                                        sendImg(pInfo.getPhotoPath(), pInfo.getWidth(), pInfo.getHeight());
                                    }

                                    @Override
                                    public void onHandlerFailure(String errorMsg) {
                                        // Any picker failure shows the same "no image found"
                                        // toast, whatever errorMsg says.
                                        Toast.makeText(ChatActivity.this, "没有找到图片", Toast.LENGTH_SHORT).show();
                                    }
                                });
                    }
                });
            }
            if (position == 1) {
                holder.btn.setBackgroundResource(R.drawable.hermes_btn_more_app_send_img);
                holder.tv.setText(R.string.chat_more_send_img);
                holder.btn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ThemeConfig themeConfig = new ThemeConfig.Builder().setMainElementsColor(Color.BLACK).build();
                        BJCommonImageCropHelper.openImageSingleAblum(ChatActivity.this, BJCommonImageCropHelper.PhotoCropType.None, themeConfig,
                                new BJCommonImageCropHelper.OnHandlerResultCallback() {
                                    @Override
                                    public void onHandlerSuccess(List<PhotoInfo> resultList) {
                                        PhotoInfo pInfo = resultList.get(0);
                                        sendImg(pInfo.getPhotoPath(), pInfo.getWidth(), pInfo.getHeight());
                                    }

                                    @Override
                                    public void onHandlerFailure(String errorMsg) {
                                        Toast.makeText(ChatActivity.this, "没有找到图片", Toast.LENGTH_SHORT).show();
                                    }
                                });
                    }
                });
            }
            return convertView;
        }
    }

    @Override
    public void onRetryMsgClick(IMMessage message) {

    }

    @Override
    public void onMessageClick(IMMessage message, View parent) {

    }

    @Override
    public void onMessageLongClick(IMMessage message, View parent) {

    }


    /**
     * True only when external storage reports MEDIA_MOUNTED. Press-to-talk refuses to start
     * otherwise.
     */
    public boolean hasSDCard() {
        String status = Environment.getExternalStorageState();
        return status.equals(Environment.MEDIA_MOUNTED);
    }

    /**
     * Static helper so the static handler can vibrate through the activity it recovered from its
     * WeakReference.
     */
    public static void vibrate(Context context, int milliseconds){
        Vibrator vib = (Vibrator) context.getSystemService(VIBRATOR_SERVICE);
        vib.vibrate(milliseconds);
    }

    /**
     * Only TXT messages reach the clipboard, but the "copied" toast is shown for every type.
     */
    public void copyMessage(IMMessage msg) {
        IMConstants.IMMessageType type = msg.getMsg_t();
        switch (type) {
            case TXT:
                mClipboard.setText(((IMTxtMessageBody) msg.getMessageBody()).getContent());
                break;
            default:
                break;
        }
        Toast.makeText(this, "已复制", Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onAvaterClick(IMMessage message, boolean isMyIm) {

    }


    /**
     * Main-thread handler for the recording control codes. It holds the activity weakly, so a
     * queued message cannot keep a finished activity alive, and it returns if the activity has
     * been collected.
     */
    private static class ChatActivityHandler extends Handler {
        private WeakReference<ChatActivity> activity;

        private ChatActivityHandler(ChatActivity activity) {
            this.activity = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            if (activity == null || activity.get() == null) {
                return;
            }
            ChatActivity chatActivity = activity.get();

            switch (msg.what) {
                // Code 0 hides the overlay and sends the recorder's file with a fixed length of
                // 60. It then leaves isDelay set so ACTION_UP does not send a second copy.
                case 0: {
                    chatActivity.isDelay = true;
                    chatActivity.viewRecord.isRemove(false);
                    chatActivity.recordContianer.setVisibility(View.INVISIBLE);
                    chatActivity.viewRecord.stopRecordingTime();
                    chatActivity.sendAudio(chatActivity.mAudioRecoder.getFile(), 60);
                }
                break;
                // Code 1 vibrates for 200 ms.
                case 1: {
                    ChatActivity.vibrate(chatActivity,200);
                }
                break;
                // Code 3 hides the overlay and stops the on-screen timer without touching the
                // recording.
                case 3:
                    chatActivity.recordContianer.setVisibility(View.INVISIBLE);
                    chatActivity.viewRecord.stopRecordingTime();
                    break;
                // Code 4 handles a recording failure: it hides the overlay, releases the wake
                // lock, discards the recording and shows recoding_fail.
                case 4:
                    chatActivity.recordContianer.setVisibility(View.INVISIBLE);
                    if (chatActivity.mWakeLock != null && chatActivity.mWakeLock.isHeld()) {
                        chatActivity.mWakeLock.release();
                    }
                    if (chatActivity.mAudioRecoder != null) {
                        chatActivity.mAudioRecoder.discardRecording();
                    }

                    Toast.makeText(chatActivity, R.string.recoding_fail, Toast.LENGTH_SHORT).show();
                    break;
                // Code 5 is posted by ACTION_DOWN with a 500 ms delay. An ACTION_UP or
                // ACTION_CANCEL within 500 ms removes it, so a quick tap never starts the
                // recorder. This handler and mMicHandler are handed to the recorder for its
                // messages.
                case 5:
                    ChatActivity.vibrate(chatActivity, 200);
                    chatActivity.recordContianer.setVisibility(View.VISIBLE);
                    chatActivity.viewRecord.startRecordingTime();
                    chatActivity.mAudioRecoder.startRecording(chatActivity, this, chatActivity.mMicHandler);
                    break;
            }
        }
    }

    /**
     * Forwards msg.what unchanged to RecordView.setAnim, holding the activity weakly like
     * ChatActivityHandler.
     */
    private static class MicHandler extends Handler {
        private WeakReference<ChatActivity> activity;

        private MicHandler(ChatActivity activity) {
            this.activity = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            if (activity == null || activity.get() == null) {
                return;
            }
            ChatActivity chatActivity = activity.get();

            chatActivity.viewRecord.setAnim(msg.what);
        }
    }

    /**
     * Drives press-to-talk. DOWN schedules the start, MOVE marks whether the finger is in the
     * cancel zone, UP sends or discards, and CANCEL always discards. A release more than 250 px
     * above the button top counts as cancel.
     */
    class PressToSpeakListener implements View.OnTouchListener {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    // Returning false without storage support means the rest of the gesture is not
                    // delivered to this listener.
                    if (!hasSDCard()) {
                        Toast.makeText(ChatActivity.this, "发送语音需要sdcard支持！", Toast.LENGTH_SHORT).show();
                        return false;
                    }
                    // 判断是否在录制
                    if (mAudioRecoder != null && mAudioRecoder.isRecording()) {
                        // A press while a recording is already running falls through to the final
                        // return false.
                        break;
                    }
                    isDelay = false;
                    v.setPressed(true);
                    // Keeps the screen on from the press until release, cancel, failure or pause.
                    mWakeLock.acquire();
                    if (AudioPlayClickListener.isPlaying) {
                        AudioPlayClickListener.mCurrentListener.stopPlayAudio();
                    }
                    // The 500 ms delay makes a short tap a no-op, because UP removes code 5 before
                    // it runs.
                    mHandler.sendEmptyMessageDelayed(5, 500);

                    return true;
                case MotionEvent.ACTION_UP:
                    // Removing code 5 first stops a recording from starting after the finger is
                    // already up.
                    mHandler.removeMessages(5);
                    v.setPressed(false);
                    recordContianer.setVisibility(View.INVISIBLE);
                    viewRecord.stopRecordingTime();
                    if (mWakeLock != null && mWakeLock.isHeld()) {
                        mWakeLock.release();
                    }
                    // getY is relative to the button, so y = -300 discards the clip and y = -100
                    // sends it.
                    if (event.getY() < -250) {
                        // discard the recorded audio.
                        if (mAudioRecoder != null) {
                            mAudioRecoder.discardRecording();
                        }
                    } else {
                        // stop recording and send voice file
                        if (mAudioRecoder != null && mAudioRecoder.isRecording()) {
                            try {
                                int length = mAudioRecoder.stopRecording();
                                // A length of 0 or less shows the "too short" toast instead of
                                // sending. isDelay skips the send when code 0 already sent this
                                // file.
                                if (length > 0) {
                                    if (!isDelay) {
                                        sendAudio(mAudioRecoder.getFile(), length);
                                    }
                                } else {
                                    BJToast.makeToastAndShow(ChatActivity.this, getString(R.string.hermes_audio_length_short));
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }

                    return true;
                case MotionEvent.ACTION_MOVE:
                    // Only updates the cancel hint on the RecordView. The actual decision is made
                    // on ACTION_UP with the same -250 threshold.
                    if (event.getY() < -250) {

                        viewRecord.isRemove(true);

                    } else {

                        viewRecord.isRemove(false);
                    }
                    return true;
                case MotionEvent.ACTION_CANCEL:
                    // A cancelled gesture never sends. It undoes the same state as ACTION_UP and
                    // discards any running recording.
                    mHandler.removeMessages(5);
                    v.setPressed(false);
                    recordContianer.setVisibility(View.INVISIBLE);
                    viewRecord.stopRecordingTime();
                    if (mWakeLock != null && mWakeLock.isHeld()) {
                        mWakeLock.release();
                    }
                    if (mAudioRecoder != null && mAudioRecoder.isRecording()) {
                        mAudioRecoder.discardRecording();
                    }
                    return true;
                default:
                    return false;
            }
            return false;
        }
    }

    //倒计时消息
    private Timer timer = null;
    /**
     * Timer and task exist only while an announcement auto-close is pending. Every path that
     * cancels them also nulls both, so the next show schedules a fresh pair.
     */
    private MyTask task = null;

    /**
     * Runs on the Timer's own thread, so it only posts code 1 to the main-thread TaskHandler
     * instead of touching the popup.
     */
    class MyTask extends TimerTask {
        @Override
        public void run() {

            Message message = new Message();
            message.what = 1;
            handler.sendMessage(message);

        }
    }

    /**
     * Closes the announcement popup when MyTask's code 1 arrives, after cancelling and clearing
     * the timer so a later show can start a new one. It holds the activity weakly.
     */
    private static class TaskHandler extends Handler {
        private WeakReference<ChatActivity> activity;

        private TaskHandler(ChatActivity activity) {
            this.activity = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {

            if(activity.get() != null){
                ChatActivity chatActivity = activity.get();

                // Code 1 is the only code acted on. Any other message is only passed to the base
                // Handler.
                if (msg.what == 1) {
                    if(chatActivity.task!=null){
                        chatActivity.task.cancel();
                    }
                    if(chatActivity.timer!=null){
                        chatActivity.timer.cancel();
                    }
                    chatActivity.timer=null;
                    chatActivity.task=null;
                    if (chatActivity.popupWindow != null) {
                        chatActivity.popupWindow.close();
                    }
                }
            super.handleMessage(msg);
            }
        }
    }
}
