/*
 * Base chat screen for a one-to-one or group conversation backed by IMManager. onCreate here calls
 * neither initView nor initData, so a subclass must call both, initView first, because initData
 * uses listView. initData selects group mode when a GROUP_ID extra is present, binds the adapter
 * to the messages list, requests stored messages and registers for IM events. Outgoing text,
 * emoticons, audio and images all pass through sendMessage, which appends locally and hands off to
 * IMManager. Loaded, history and incoming messages return through listener callbacks that edit
 * messages and refresh the adapter.
 */
package com.baijiahulian.hermes.kit;

import android.annotation.TargetApi;
import android.app.ActionBar;
import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.PowerManager;
import android.os.Vibrator;
import android.text.ClipboardManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baijiahulian.hermes.DeployType;
import com.baijiahulian.hermes.GroupInfoListener;
import com.baijiahulian.hermes.HermesConfig;
import com.baijiahulian.hermes.IMEventListener;
import com.baijiahulian.hermes.IMManager;
import com.baijiahulian.hermes.LoadMessagesListener;
import com.baijiahulian.hermes.MessageType;
import com.baijiahulian.hermes.SendMessageListener;
import com.baijiahulian.hermes.UserInfoListener;
import com.baijiahulian.hermes.UserRole;
import com.baijiahulian.hermes.dao.Conversation;
import com.baijiahulian.hermes.dao.Group;
import com.baijiahulian.hermes.dao.IMMessage;
import com.baijiahulian.hermes.dao.User;
import com.baijiahulian.hermes.event.IMEvent;
import com.baijiahulian.hermes.kit.audio.AudioPlayer;
import com.baijiahulian.hermes.kit.audio.AudioRecordHelper;
import com.baijiahulian.hermes.kit.audio.RecordView;
import com.baijiahulian.hermes.kit.keyboard.KeyBoardBarViewListener;
import com.baijiahulian.hermes.kit.keyboard.XhsEmoticonsKeyBoardBar;
import com.baijiahulian.hermes.kit.keyboard.bean.EmoticonBean;
import com.baijiahulian.hermes.kit.keyboard.view.listener.EmoticonSelectedListener;
import com.baijiahulian.hermes.models.IMEmojiMessageBody.EmojiMessageContentType;
import com.baijiahulian.hermes.models.IMMessageFactory;
import com.baijiahulian.hermes.models.IMTxtMessageBody;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 聊天页面基类
 */
public class ChatActivity extends Activity implements View.OnTouchListener, IMEventListener, SendMessageListener,
        LoadMessagesListener, AvatarClickListener, MessageClickListener, MessageResendListener,
        KeyBoardBarViewListener, EmoticonSelectedListener, GroupInfoListener, UserInfoListener {

    protected ChatMessageAdapter adapter;
    /**
     * Backing list for the adapter, oldest first. Loaded and history pages are inserted at index
     * 0, while sent and incoming messages are appended.
     */
    protected List messages;
    protected ListView listView;
    protected XhsEmoticonsKeyBoardBar keyBoardBar;
    protected View loadMoreView;
    protected RelativeLayout recordLayout;
    protected PowerManager.WakeLock wakeLock;
    protected long userId, groupId;
    protected UserRole userRole;
    protected ClipboardManager clipboard;
    /**
     * This field is static, so the array assigned by the latest initView is shared by every
     * instance.
     */
    protected static int[] recordIcons;
    protected AudioRecordHelper audioRecordHelper;
    public boolean isGroup;
    public User user;
    public Group group;
    protected Conversation conversation;

    /**
     * Set by onHistoryMessages. The next non-empty onMessagesLoaded clears messages before
     * inserting, then resets this flag.
     */
    private boolean historyLoaded = false;

    protected boolean recording = false;

    /**
     * Vibrator.vibrate needs the VIBRATE permission in the manifest.
     */
    public static void vibrate2(Context ctx, int milliseconds) {
        Vibrator vibrator = (Vibrator) ctx.getSystemService(Context.VIBRATOR_SERVICE);
        vibrator.vibrate(milliseconds);
    }

    protected Handler messageHandler = new ChatMessageHandler(this);
    protected Handler eventHandler = new ChatEventHandler(this);
    RecordView recordView;

    /**
     * Builds the record overlay, keyboard bar, apps grid, load-more header and list touch
     * handling. It must run after the layout is set and before initData.
     */
    protected void initView() {
        recordLayout = (RelativeLayout) findViewById(R.id.rl_record);
        recordView = new RecordView(this);
        recordLayout.addView(recordView);

        keyBoardBar = (XhsEmoticonsKeyBoardBar) findViewById(R.id.kv_bar);
        keyBoardBar.setBuilder(ChatConfigFactory.getInstance(getApplicationContext()).getBuilder());
        keyBoardBar.getEmoticonsPageView().setEmoticonSelectedListener(this);// 设置本页面为表情图的选中监听
        keyBoardBar.setOnKeyBoardBarViewListener(this);

        // 初始化apps页面
        View appsView = LayoutInflater.from(this).inflate(R.layout.hermes_layout_apps, null);
        keyBoardBar.setAppsView(appsView);
        initAppsView((GridView) appsView.findViewById(R.id.gv_apps));

        listView = (ListView) findViewById(R.id.listView);
        listView.setOnTouchListener(this);

        // 加载更多
        View footer = LayoutInflater.from(this).inflate(R.layout.hermes_item_chat_loadmore, null);
        loadMoreView = footer.findViewById(R.id.rl_load_more);
        loadMoreView.setVisibility(View.GONE);
        TextView loadMoreBtn = (TextView) footer.findViewById(R.id.tv_load_more);
        loadMoreBtn.setOnClickListener(new LoadMoreClickListener(this));
        // Added as a header so the load-more row sits above the oldest message. It is added before
        // initData calls setAdapter, which older ListView versions require for header views.
        listView.addHeaderView(footer);

        // 语音按钮监听
        keyBoardBar.setVoicePressListener(new VoicePressListener(this));

        recordIcons = new int[]{R.mipmap.hermes_ic_record1, R.mipmap.hermes_ic_record2, R.mipmap.hermes_ic_record3,
                R.mipmap.hermes_ic_record4, R.mipmap.hermes_ic_record5, R.mipmap.hermes_ic_record6};
    }


    @Override
    public void onKeyboardHeightChanged(int height) {
    }

    /**
     * The previous keyboard state and argument, kept so onKeyboardStateChanged can detect one
     * specific transition.
     */
    private int lastStatus, lastStatusArg;

    @Override
    public void onKeyboardStateChanged(int status, int arg) {
        // Only a change from 103 with a positive argument to 102 closes both the panel and the
        // soft keyboard. Every change still scrolls to the bottom.
        if (lastStatus == 103 && lastStatusArg > 0 && status == 102) {
            keyBoardBar.hidePanel();
            keyBoardBar.hideSoftInput();
        }
        lastStatus = status;
        lastStatusArg = arg;
        // Posted to run later on the UI thread, after the current callback returns, instead of
        // scrolling inline.
        listView.post(new ScrollToBottomRunnable(this));
    }

    @Override
    public void onSendResult(int status, String desc) {
        // The adapter is refreshed for every result, success or not. Only a non-zero status shows
        // a toast: the fixed send_fail text in MASTER deployments, otherwise the desc that was
        // returned.
        adapter.notifyDataSetChanged();
        if (status != 0) {
            if (HermesConfig.getInstance().getDeployType() == DeployType.MASTER) {
                Toast.makeText(this, getString(R.string.send_fail), Toast.LENGTH_LONG).show();
            } else {
                Toast.makeText(this, desc, Toast.LENGTH_SHORT).show();
            }
        }
    }


    /**
     * 初始化apps
     */
    protected void initAppsView(GridView appsGridView) {

    }

    /**
     * Ignores results for any other Conversation object, compared by reference, and empty pages.
     * Older messages go in front. Selecting position msgArray.size()-1 (19 when 20 are added)
     * keeps the view near where the list started, instead of jumping to the top.
     */
    @Override
    public void onHistoryMessages(Conversation conv, List msgArray) {
        if (conversation == null || conversation != conv || msgArray == null || msgArray.size() == 0) {
            return;
        }
        messages.addAll(0, msgArray);
        adapter.notifyDataSetChanged();
        listView.setSelection(msgArray.size() - 1);//可以恢复滚动的位置
        historyLoaded = true;
    }

    @Override
    public void onMessagesLoaded(Conversation conv, List msgArray, boolean hasMoreMsg) {
        // Load-more visibility follows hasMoreMsg even when the page is empty.
        if (hasMoreMsg) {
            loadMoreView.setVisibility(View.VISIBLE);
        } else {
            loadMoreView.setVisibility(View.GONE);
        }
        if (msgArray == null || msgArray.size() == 0) {
            return;
        }
        // A pending history flag means the list holds history results, so this page replaces them
        // instead of being stacked in front of them.
        if (historyLoaded) {
            messages.clear();
            historyLoaded = false;
        }
        messages.addAll(0, msgArray);
        adapter.notifyDataSetChanged();
        listView.setSelection(msgArray.size() - 1);//可以恢复滚动的位置
    }

    @Override
    public void onGroupInfo(Group groupInfo) {

    }

    /**
     * List.remove finds the message by equals. Re-adding puts it at the end, so it shows as the
     * newest. The adapter is not refreshed here.
     */
    public void resendMessage(IMMessage im) {
        messages.remove(im);
        IMManager.getInstance().resendMessage(im, this);
        messages.add(im);
    }

    @Override
    public void onMessageClick(IMMessage message, View v) {
    }

    @Override
    public void onMessageLongClick(IMMessage message, View v) {
    }

    @Override
    public void onResendClick(IMMessage im, boolean force) {
    }

    @Override
    public void onAvatarClick(IMMessage im) {
    }

    @Override
    public void onUserInfo(User userInfo) {
    }


    /**
     * Type 0 is sent as IMG and type 1 as GIF, both with the bean's thumb and content. Any other
     * type, or a null bean, sends nothing.
     */
    @Override
    public void onEmoticonSelected(EmoticonBean emoticonBean) {
        if (emoticonBean != null) {
            if (emoticonBean.type == 0) {
                sendEmojiMessage(EmojiMessageContentType.IMG, emoticonBean.thumb,
                        emoticonBean.content);
            } else if (emoticonBean.type == 1) {
                sendEmojiMessage(EmojiMessageContentType.GIF, emoticonBean.thumb,
                        emoticonBean.content);
            }
        }
    }

    /**
     * A null or empty thumb sends nothing.
     */
    protected void sendEmojiMessage(EmojiMessageContentType type, String thumb, String content) {
        if (!TextUtils.isEmpty(thumb)) {
            IMMessage txtEmojiMessage = IMMessageFactory.createEmojiMessage(type, thumb, content);
            sendMessage(txtEmojiMessage);
        }
    }


    public void onLoginConflict(String reason) {
    }

    /**
     * Sends only when the path is non-empty, the duration is positive and the file exists on disk.
     */
    protected void sendAudioMessage(String filepath, int duration) {
        if (!TextUtils.isEmpty(filepath) && duration > 0 && new File(filepath).exists()) {
            IMMessage audioMessage = IMMessageFactory.createAudioMessage(filepath, duration);
            sendMessage(audioMessage);
        }
    }

    @Override
    public void onSendText(String content) {
        sendTextMessage(content);
    }

    /**
     * Width and height go straight to the factory; an empty path sends nothing.
     */
    protected void sendImageMessage(String localPath, int width, int height) {
        if (!TextUtils.isEmpty(localPath)) {
            IMMessage imImageMessage = IMMessageFactory.createImgMessage(localPath, width, height);
            sendMessage(imImageMessage);
        }
    }


    /**
     * Looks the conversation up lazily if it was not found at startup, then appends only messages
     * whose conversation id matches. The adapter is refreshed whenever a conversation exists, even
     * if newMessages is null.
     */
    public void onNewMessages(List newMessages) {
        if (conversation == null) {
            if (isGroup) {
                conversation = IMManager.getInstance().getGroupConversation(groupId);
            } else {
                conversation = IMManager.getInstance().getUserConversation(userId, userRole);
            }
        }
        if (conversation != null) {
            if (newMessages != null) {
                for (IMMessage msg : (List<IMMessage>) newMessages) {
                    if (conversation.getId() == msg.getConversation_id()) {
                        messages.add(msg);
                    }
                }
            }
            adapter.notifyDataSetChanged();
        }
    }


    /**
     * Reads the USER_ID and GROUP_ID extras, with -1 meaning absent. A GROUP_ID other than -1
     * selects group mode regardless of USER_ID. In user mode, USER_ROLE defaults to 0.
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    protected void initData() {
        userId = getIntent().getLongExtra("USER_ID", -1);
        groupId = getIntent().getLongExtra("GROUP_ID", -1);
        messages = new ArrayList<IMMessage>();

        ActionBar actionBar = getActionBar();
        if (groupId != -1) {//群消息
            isGroup = true;
            conversation = IMManager.getInstance().getGroupConversation(groupId);
            group = IMManager.getInstance().getGroup(groupId, this);
            Integer mstr = group.getMembercount();
            if (actionBar != null) {
                actionBar.setTitle(group.getGroup_name() + "  人数:" + mstr);
            }
        } else {
            isGroup = false;
            userRole = UserRole.fromValue(getIntent().getIntExtra("USER_ROLE", 0));
            conversation = IMManager.getInstance().getUserConversation(userId, userRole);
            user = IMManager.getInstance().getUser(userId, userRole, this);

            if (actionBar != null) {
                actionBar.setTitle(user.getName());
            }
        }

        // When no conversation was found, marking as read is skipped.
        if (conversation != null) {
            IMManager.getInstance().markConversationRead(conversation);
        }

        adapter = new ChatMessageAdapter(this, messages);
        listView.setAdapter(adapter);
        adapter.setMessageClickListener((MessageClickListener) this);
        adapter.setMessageResendListener((MessageResendListener) this);
        adapter.setAvatarClickListener((AvatarClickListener) this);
        // The start id is that of the first message in the list, or null when messages is empty.
        if (isGroup) {
            IMManager.getInstance().loadGroupMessages(group, messages.size() != 0 ? ((IMMessage) messages.get(0)).getMsg_id() : null, this);
        } else {
            IMManager.getInstance().loadUserMessages(user, messages.size() != 0 ? ((IMMessage) messages.get(0)).getMsg_id() : null, this);
        }
        // Scrolls before any results arrive. The event listener registered next is removed again
        // in onDestroy.
        scrollToBottom();
        //注册消息回调
        IMManager.getInstance().addEventListener((IMEventListener) this);

        // The wake lock is only created here, not acquired. onPause releases it only if it is
        // held.
        wakeLock = ((PowerManager) this.getSystemService(Context.POWER_SERVICE)).newWakeLock(
                PowerManager.SCREEN_DIM_WAKE_LOCK, "hermes");
        clipboard = (ClipboardManager) this.getSystemService(Context.CLIPBOARD_SERVICE);
        audioRecordHelper = new AudioRecordHelper();
    }

    /**
     * The receiver is chosen by mode, and the message is appended before sending so it appears at
     * once. This method does not refresh the adapter; onSendResult or the caller does.
     */
    protected void sendMessage(IMMessage im) {
        if (!isGroup) {
            im.setReceiveUser(user);
        } else {
            im.setReceiveGroup(group);
        }
        messages.add(im);
        IMManager.getInstance().sendMessage(im, this);
    }

    public void onCmdMessages(List newMsgs) {

    }

    protected void scrollToBottom() {
        // The count includes the load-more header, so the last position is the newest message.
        int count = listView.getCount();
        if (count > 0) {
            listView.setSelection(listView.getCount() - 1);
        }
    }

    /**
     * Unlike sendText, this also clears the keyboard input and refreshes the adapter.
     */
    protected void sendTextMessage(String content) {
        if (!TextUtils.isEmpty(content)) {
            IMMessage imTxtMessage = IMMessageFactory.createTxtMessage(content);
            sendMessage(imTxtMessage);
            keyBoardBar.clearInput();
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Resolves a missing conversation the same way onNewMessages does, then redraws the list.
     */
    public void refreshConversation() {
        if (conversation == null) {
            if (isGroup) {
                conversation = IMManager.getInstance().getGroupConversation(groupId);
            } else {
                conversation = IMManager.getInstance().getUserConversation(userId, userRole);
            }
        }
        adapter.notifyDataSetChanged();
    }


    /**
     * Only TXT messages reach the clipboard, but the copied toast is shown for every type.
     */
    @SuppressWarnings("deprecation")
    public void copyMessage(IMMessage im) {
        MessageType type = im.getMsg_t();
        switch (type) {
            case TXT:
                IMTxtMessageBody txt = (IMTxtMessageBody) im.getMessageBody();
                clipboard.setText(txt.getContent());
                break;
            default:
                break;
        }
        Toast.makeText(this, "已复制", Toast.LENGTH_SHORT).show();
    }

    protected void sendText(String content) {
        if (!TextUtils.isEmpty(content)) {
            IMMessage imTextMessage = null;
            imTextMessage = IMMessageFactory.createTxtMessage(content);
            sendMessage(imTextMessage);
        }
    }


    public void onGroupChanged() {
    }

    public void onUserChanged() {
    }


    @Override
    protected void onCreate(Bundle arg0) {
        super.onCreate(arg0);
    }

    /**
     * Unregisters from IMManager events and clears the current chat that onResume set.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        messages.clear();
        IMManager.getInstance().removeEventListener((IMEventListener) this);
        IMManager.getInstance().clearCurrentChat();
    }


    /**
     * IMEvent回调
     */

    @Override
    public void onEvent(IMEvent event) {
        // Routes each IMEvent type to its hook. List-typed data is cast unchecked, and unlisted
        // types are ignored.
        switch (event.type) {
            case EventNewMessage:
                onNewMessages((List) event.data);
                break;
            case EventNewCMDMessage:
                onCmdMessages((List) event.data);
                break;
            case EventConversationListChanged:
                refreshConversation();
                break;
            case EventGroupChanged:
                onGroupChanged();
                break;
            case EventUserChanged:
                onUserChanged();
                break;
            case EventLoginConflict:
                onLoginConflict(event.message);
                break;
            default:
                break;
        }
    }

    /**
     * Releases the wake lock if held, stops any audio clip that is playing, and stops an active
     * recording and hides its overlay, so none of them continue while the screen is paused.
     */
    @Override
    protected void onPause() {
        super.onPause();
        if (wakeLock != null) {
            if (wakeLock.isHeld()) {
                wakeLock.release();
            }
        }

        if (AudioPlayer.isPlaying && AudioPlayer.current != null) {
            AudioPlayer.current.stopPlay();
        }
        //audio
        if (audioRecordHelper.isRecording()) {
            audioRecordHelper.stopRecording();
            recordLayout.setVisibility(View.INVISIBLE);
        }
    }


    /**
     * Uses the same -1 test as initData to register this screen as the current group or user chat.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (groupId != -1) {
            IMManager.getInstance().setCurrentGroupChat(groupId);
        } else {
            IMManager.getInstance().setCurrentUserChat(userId, userRole);
        }
    }

    public boolean isSdCardMounted() {
        return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
    }

    /**
     * 点击空白区域隐藏键盘
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Returns false so the list still receives the touch and can scroll. The only added effect
        // is closing the panel and the keyboard.
        if (v == listView) {
            keyBoardBar.hidePanel();
            keyBoardBar.hideSoftInput();
        }
        return false;
    }

}
