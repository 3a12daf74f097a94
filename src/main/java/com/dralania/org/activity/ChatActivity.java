/*
 * Runs the chat screen for one conversation, picked by the "easemob_name" extra. onCreate reads
 * the launch extras, initViews builds the views and the two-page emoji pager, and initData binds
 * the SDK conversation, the message adapter and history loading, so the calls must come in that
 * order. Text, voice and image sends all build an outgoing EMMessage, mark it group chat when
 * chatType is 2, set the recipient, pass it to MessageHelper.prepareSendMessage, add it to both
 * the conversation and the adapter, and scroll to the last row. Camera, gallery, coupon and
 * context-menu screens report back through onActivityResult by request code. The three sound and
 * vibrate notice options are saved in onCreate, one is switched off while the screen lives, and
 * all three are restored in onDestroy.
 */
package com.dralania.org.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.PowerManager;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.text.ClipboardManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMChatOptions;
import com.easemob.chat.EMConversation;
import com.easemob.chat.EMMessage;
import com.easemob.chat.ImageMessageBody;
import com.easemob.chat.TextMessageBody;
import com.easemob.chat.VoiceMessageBody;
import com.easemob.util.PathUtil;
import com.easemob.util.VoiceRecorder;
import com.dralania.common.app.util.ToastUtils;
import com.dralania.common.utils.SdCardUtils;
import com.dralania.org.App;
import com.dralania.org.R;
import com.dralania.org.adapter.EmojiAdapter;
import com.dralania.org.adapter.MessageAdapter;
import com.dralania.org.adapter.ViewPagerAdapter;
import com.dralania.org.event.AckMessageEvent;
import com.dralania.org.event.CmdMessageEvent;
import com.dralania.org.event.ContactChangeEvent;
import com.dralania.org.event.DeliveryMessageEvent;
import com.dralania.org.event.FinishChatEvent;
import com.dralania.org.event.LeaveChatEvent;
import com.dralania.org.event.NewMessageEvent;
import com.dralania.org.huanxin.MessageHelper;
import com.dralania.org.huanxin.voice.VoicePlayer;
import com.dralania.org.utils.ChatHelper;
import com.dralania.org.views.ExpandGridView;
import com.dralania.org.views.PasteEditText;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

@SuppressWarnings({"ResultOfMethodCallIgnored", "deprecation"})
public class ChatActivity extends BaseActivity implements View.OnClickListener {
    // Holds sixteen entries, the same count as the emoji keys built in initViews.
    public static String[] smileyNames = {"(*\u8272*)", "(*\u5927\u54ed*)", "(*\u7591\u95ee*)", "(*\u6487\u5634*)",
            "(*\u597d\u56f0*)", "(*\u61a8\u7b11*)", "(*\u8870*)", "(*\u8c03\u76ae*)", "(*\u5389\u5bb3*)",
            "(*\u5f97\u610f*)", "(*\u5fae\u7b11*)", "(*\u65e0\u8bed*)", "(*\u594b\u6218*)", "(*\u60ca\u8bb6*)",
            "(*\u6655*)", "(*\u5d07\u62dc*)"};
    static final String TAG = ChatActivity.class.getSimpleName();
    // Points at the screen that last ran initData.
    public static ChatActivity instance = null;
    private String userName;
    ChatHelper chatHelper;
    MessageAdapter messageAdapter;
    // Holds "emoji_1" to "emoji_16" once initViews has run; createEmojiPage slices this list, so
    // it must be filled before the pages are built.
    private List emojiKeys;
    public String chatName;

    View voiceRecordView;
    ImageView headerIcon;
    TextView headerText;
    ListView messageList;
    private PasteEditText messageInput;
    private View textSwitchButton;
    private View voiceSwitchButton;
    View sendButton;
    private View voiceHoldButton;
    View loadingView;
    LinearLayout emojiPanel;
    LinearLayout toolbarLayout;
    View moreMenuView;
    View newMessageHint;

    // The file the camera is asked to write in takePhoto; the request-code-18 result sends it only
    // if it exists by then.
    private File cameraImageFile;
    private View couponEntry;
    private InputMethodManager inputMethodManager;
    private ClipboardManager clipboardManager;
    ImageView addImage;
    ImageView collapseImage;
    Button moreButton;
    RelativeLayout inputBar;
    private ViewPager emojiPager;

    String easemobName;
    // Comes from the "chat_type" extra and defaults to 1; the value 2 makes every outgoing message
    // a group chat and picks the group title button.
    private int chatType;
    VoiceRecorder voiceRecorder;
    Drawable[] volumeDrawables;
    View headerView;

    PowerManager.WakeLock wakeLock;
    // Comes from the "role_type" extra and defaults to 2; 7 picks a separate title listener, and
    // the coupon entry stays visible only for 2 or 4.
    int roleType;
    boolean pendingFlag;
    private EMConversation conversation;
    boolean scrollToBottom = true;

    // These three hold the SDK's notice settings as they were before this screen opened, so
    // onDestroy can put them back.
    private boolean noticeBySound;
    private boolean noticeByVibrate;
    private boolean noticeBySoundAndVibrate;

    // A context that is not an Activity has no task to launch into, so the intent gets
    // FLAG_ACTIVITY_NEW_TASK. An Activity context starts the screen in its own task.
    public static void start(Context context, String easemobName, String userName, int roleType, int chatType) {
        Intent intent = createIntent(context, easemobName, userName, roleType, chatType);
        if (context instanceof Activity) {
            context.startActivity(intent);
        } else {
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
    }

    // Reads a content URI's file path from the media DATA column. When the resolver returns no
    // cursor, the URI's own path is used directly as a file path. A null path, the literal text
    // "null", or a missing file shows a toast and sends nothing.
    private void sendImageFromUri(Uri selectedImage) {
        Cursor cursor = getContentResolver().query(selectedImage, null, null, null, null);
        if (cursor != null) {
            cursor.moveToFirst();
            int columnIndex = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
            String picturePath = cursor.getString(columnIndex);
            cursor.close();
            if (picturePath == null || picturePath.equals("null")) {
                ToastUtils.show(this, getString(R.string.cant_find_pictures));
                return;
            }
            sendImageMessage(picturePath);
        } else {
            File file = new File(selectedImage.getPath());
            if (!file.exists()) {
                ToastUtils.show(this, getString(R.string.cant_find_pictures));
                return;
            }
            sendImageMessage(file.getAbsolutePath());
        }
    }

    // Does nothing when the file is absent. duration must be a decimal number of whole units: "7"
    // gives a body length of 7, while a non-numeric string throws inside the try, so the failure
    // is only logged and nothing is added to the conversation or the list.
    final void sendVoiceMessage(String filePath, String contactId, String duration, boolean isResend) {
        if (new File(filePath).exists()) {
            try {
                EMMessage message = EMMessage.createSendMessage(EMMessage.Type.VOICE);
                if (chatType == 2) { // 群聊
                    message.setChatType(EMMessage.ChatType.GroupChat);
                }
                message.setReceipt(easemobName);
                int len = Integer.parseInt(duration);
                VoiceMessageBody body = new VoiceMessageBody(new File(filePath), len);
                message.addBody(body);
                MessageHelper.prepareSendMessage(message);

                // Adding to both the SDK conversation and the adapter keeps stored history and the
                // visible list in step.
                conversation.addMessage(message);
                messageAdapter.addMessage(message);
                // getCount includes the loading header added in initData, so count minus one is
                // the last message row.
                messageList.setSelection(messageList.getCount() - 1);
                setResult(RESULT_OK);
            } catch (Exception e) {
                Log.e(TAG, "catch exception when send voice, e:" + e.getMessage());
            }
        }
    }

    // Sets the four extras that onCreate reads back under the same keys.
    public static Intent createIntent(Context context, String easemobName, String userName, int roleType, int chatType) {
        Intent intent = new Intent(context, ChatActivity.class);
        intent.putExtra("easemob_name", easemobName);
        intent.putExtra("user_name", userName);
        intent.putExtra("role_type", roleType);
        intent.putExtra("chat_type", chatType);
        return intent;
    }

    // Page 1 takes keys 0 to 7 and page 2 takes key 8 to the end, so 16 keys give eight per page.
    // Any other page number gives an empty grid, and fewer than eight keys makes subList throw
    // IndexOutOfBoundsException.
    private View createEmojiPage(int pageNumber) {
        View view = View.inflate(this, R.layout.view_emojis, null);
        ExpandGridView gridView = (ExpandGridView) view.findViewById(R.id.grid_emoji);

        List keys = new ArrayList();
        if (pageNumber == 1) {
            keys.addAll(emojiKeys.subList(0, 8));
        } else if (pageNumber == 2) {
            keys.addAll(emojiKeys.subList(8, emojiKeys.size()));
        }

        EmojiAdapter adapter = new EmojiAdapter(this, 1, keys);
        gridView.setAdapter(adapter);
        gridView.setOnItemClickListener(new EmojiItemClickListener(this, adapter));
        return view;
    }

    // An empty string sends nothing. Whitespace-only text is not rejected here; the send button's
    // click handler rejects it first. Unlike sendTextSilently, this also clears the input and sets
    // RESULT_OK.
    private void sendTextMessage(String content) {
        if (content.length() > 0) {
            EMMessage message = EMMessage.createSendMessage(EMMessage.Type.TXT);
            if (chatType == 2) { // 群聊
                message.setChatType(EMMessage.ChatType.GroupChat);
            }
            TextMessageBody txtBody = new TextMessageBody(content);
            message.addBody(txtBody);
            message.setReceipt(easemobName);
            MessageHelper.prepareSendMessage(message);

            conversation.addMessage(message);
            messageAdapter.addMessage(message);
            messageList.setSelection(messageList.getCount() - 1);
            messageInput.setText("");
            setResult(RESULT_OK);
        }
    }

    // Builds and shows a text message the same way as sendTextMessage, but leaves the input text
    // and the activity result unchanged.
    final void sendTextSilently(String text) {
        if (text.length() > 0) {
            EMMessage message = EMMessage.createSendMessage(EMMessage.Type.TXT);
            if (chatType == 2) { // 群聊
                message.setChatType(EMMessage.ChatType.GroupChat);
            }
            TextMessageBody txtBody = new TextMessageBody(text);
            message.addBody(txtBody);
            message.setReceipt(easemobName);
            MessageHelper.prepareSendMessage(message);
            conversation.addMessage(message);
            messageAdapter.addMessage(message);
            messageList.setSelection(messageList.getCount() - 1);
        }

    }

    // Does not check that the file exists; the camera and gallery paths check it before they call
    // this.
    private void sendImageMessage(String imagePath) {
        String to = easemobName;
        EMMessage message = EMMessage.createSendMessage(EMMessage.Type.IMAGE);
        if (chatType == 2) {
            message.setChatType(EMMessage.ChatType.GroupChat);
        }
        message.setReceipt(to);
        ImageMessageBody body = new ImageMessageBody(new File(imagePath));
        message.addBody(body);
        MessageHelper.prepareSendMessage(message);
        conversation.addMessage(message);
        messageAdapter.addMessage(message);
        messageList.setSelection(messageList.getCount() - 1);
        setResult(RESULT_OK);
    }

    // Must run after initViews because it uses messageList, headerView and loadingView. The header
    // is added before setAdapter, which older ListView versions require, and it starts hidden.
    private void initData() {
        instance = this;
        clipboardManager = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
        inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        // The wake lock is only created here; onPause releases it when it is held.
        wakeLock = ((PowerManager)getSystemService(Context.POWER_SERVICE)).newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK, TAG);

        conversation = EMChatManager.getInstance().getConversation(easemobName);
        messageAdapter = new MessageAdapter(this, easemobName, roleType);
        messageList.addHeaderView(headerView);
        headerView.setVisibility(View.GONE);
        messageList.setAdapter(messageAdapter);
        // Any chatType other than 1 reaches the helper as 2.
        chatHelper = ChatHelper.create(this, messageAdapter, easemobName, chatType == 1 ? 1 : 2);
        ChatScrollListener scrollListener = new ChatScrollListener(this);
        // The loading view is shown before history loading starts. The callback gets the same
        // scroll listener that is attached just after.
        loadingView.setVisibility(View.VISIBLE);
        // load message history
        chatHelper.loadHistory(new HistoryLoadCallback(this, scrollListener));
        messageList.setOnScrollListener(scrollListener);
        // The count always includes the header, so with no messages it is 1 and the selection goes
        // to row 0, the header.
        int itemCount = messageList.getCount();
        // move to last item initially
        if (itemCount > 0) {
            messageList.setSelection(itemCount - 1);
        }

        messageList.setOnTouchListener(new ChatListTouchListener(this));
    }

    // Skips hiding only when the window mode equals SOFT_INPUT_STATE_HIDDEN. After initData sets
    // SOFT_INPUT_STATE_ALWAYS_HIDDEN the two differ, so the request goes ahead whenever some view
    // has focus, whose window token it needs.
    final void hideKeyboard() {
        if (getWindow().getAttributes().softInputMode != WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN) {
            if (getCurrentFocus() != null) {
                inputMethodManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            }
        }
    }

    // A count of 3 gives "emoji_1", "emoji_2", "emoji_3"; zero or a negative count gives an empty
    // list.
    public List buildEmojiKeys(int count) {
        List keys = new ArrayList();
        for (int i = 1; i <= count; ++i) {
            keys.add("emoji_" + i);
        }
        return keys;
    }

    /**
     * 复制消息
     */
    public void copyMessage(EMMessage message) {
        // An image is copied as the EASEMOBIMG marker followed by its local path, which the paste
        // branch of onActivityResult (request code 11) strips off to resend the file. Only image
        // or text messages may be passed, because every other type is cast to a text body.
        if (message.getType() == EMMessage.Type.IMAGE) {
            ImageMessageBody imageBody = (ImageMessageBody) message.getBody();
            clipboardManager.setText("EASEMOBIMG" + imageBody.getLocalUrl());
        } else {
            TextMessageBody textBody = (TextMessageBody) message.getBody();
            clipboardManager.setText(textBody.getMessage());
        }
    }

    @Override
    public String getLogTag() {
        return TAG;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_chat;
    }

    // Must run after roleType is read in onCreate and before initData.
    protected void initViews() {
        voiceRecordView = findViewById(R.id.layout_voice_record);
        headerIcon = (ImageView) findViewById(R.id.image_view);
        headerText = (TextView) findViewById(R.id.txt_chat_name);
        messageList = (ListView) findViewById(R.id.listview);
        messageInput = (PasteEditText) findViewById(R.id.edittext);
        messageInput.setOnClickListener(this);
        textSwitchButton = findViewById(R.id.ic_keyboard);
        textSwitchButton.setOnClickListener(this);
        inputBar = (RelativeLayout) findViewById(R.id.layout_input);
        voiceSwitchButton = findViewById(R.id.ic_voice_record);
        voiceSwitchButton.setOnClickListener(this);
        sendButton = findViewById(R.id.icon_send);
        sendButton.setOnClickListener(this);
        voiceHoldButton = findViewById(R.id.btn_press_to_speak);
        emojiPager = (ViewPager) findViewById(R.id.emoji_pager);
        emojiPanel = (LinearLayout) findViewById(R.id.layout_emoji);
        toolbarLayout = (LinearLayout) findViewById(R.id.layout_more_inputs);
        addImage = (ImageView) findViewById(R.id.image_add);
        collapseImage = (ImageView) findViewById(R.id.image_pack);
        moreButton = (Button) findViewById(R.id.btn_more);
        moreButton.setOnClickListener(this);
        addImage.setVisibility(View.VISIBLE);
        // The add and collapse icons act as a pair: exactly one shows, telling whether the emoji
        // panel is open.
        collapseImage.setVisibility(View.INVISIBLE);
        moreMenuView = findViewById(R.id.tab_show);
        inputBar.setBackgroundResource(R.drawable.chat_input_bar_bg);
        addImage.setOnClickListener(this);
        collapseImage.setOnClickListener(this);
        findViewById(R.id.btn_capture_image).setOnClickListener(this);
        findViewById(R.id.btn_select_image).setOnClickListener(this);
        findViewById(R.id.btn_input_coupon).setOnClickListener(this);
        newMessageHint = findViewById(R.id.hint_notify);
        newMessageHint.setOnClickListener(this);
        loadingView = findViewById(R.id.view_loading);
        // Inflated without a parent; initData adds it to the list as a header.
        headerView = LayoutInflater.from(this).inflate(R.layout.view_list_header_loading, null, false);
        couponEntry = findViewById(R.id.layout_coupon);
        // The coupon entry stays visible only for role types 2 and 4.
        if (roleType != 2
                && roleType != 4) {
            couponEntry.setVisibility(View.GONE);
        }
        volumeDrawables = new Drawable[] {
            getResources().getDrawable(R.drawable.record_animate_01),
            getResources().getDrawable(R.drawable.record_animate_02),
            getResources().getDrawable(R.drawable.record_animate_03),
            getResources().getDrawable(R.drawable.record_animate_04),
            getResources().getDrawable(R.drawable.record_animate_05),
            getResources().getDrawable(R.drawable.record_animate_06)};

        // Sixteen keys split into two pager pages of eight.
        emojiKeys = buildEmojiKeys(16);
        List emojiPages = new ArrayList();
        View view1 = createEmojiPage(1);
        View view2 = createEmojiPage(2);
        emojiPages.add(view1);
        emojiPages.add(view2);
        emojiPager.setAdapter(new ViewPagerAdapter(emojiPages));

        inputBar.requestFocus();
        // handler is set by a field initializer, so it already exists when onCreate reaches this
        // line.
        voiceRecorder = new VoiceRecorder(handler);
        voiceHoldButton.setOnTouchListener(new PressToSpeakTouchListener(this));
        messageInput.setOnFocusChangeListener(new InputFocusChangeListener(this));
        // A view keeps only its last click listener, so this replaces the onClick set on the input
        // near the top of this method.
        messageInput.setOnClickListener(new InputClickListener(this));
        messageInput.addTextChangedListener(new InputTextWatcher(this));
    }

    // The file name is the user id followed by the current milliseconds and ".jpg", e.g. id "u1"
    // at 1000 gives "u11000.jpg". Parent folders are created first so the camera can write there.
    // The result returns under request code 18.
    public void takePhoto() {
        boolean sdcardExist = SdCardUtils.isSdCardAvailable();
        if (!sdcardExist) {
            ToastUtils.show(getApplicationContext(), getString(R.string.sd_card_not_exists));
        } else {
            String fileName = App.getInstance().getUserId() + System.currentTimeMillis() + ".jpg";
            cameraImageFile = new File(PathUtil.getInstance().getImagePath(), fileName);
            cameraImageFile.getParentFile().mkdirs();
            startActivityForResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE).putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(cameraImageFile)),
                18);
        }
    }

    public void pickImage() {
            Intent intent;
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            intent = new Intent(Intent.ACTION_GET_CONTENT); // 较早版本
            intent.setType("image/*");
        } else {
            intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        }
        startActivityForResult(intent, 19);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == 3) { // 消息上下文菜单
            switch (resultCode) {
                // Copies the message at the returned "position" the same way copyMessage does.
                case 1:
                    // 复制消息
                    EMMessage message0 = messageAdapter.getMessageAt(data.getIntExtra("position", -1));
                    if (message0.getType() == EMMessage.Type.IMAGE) {
                        ImageMessageBody imageBody = (ImageMessageBody) message0.getBody();
                        clipboardManager.setText("EASEMOBIMG" + imageBody.getLocalUrl());
                    } else {
                        TextMessageBody textBody = (TextMessageBody) message0.getBody();
                        clipboardManager.setText(textBody.getMessage());
                    }
                    break;
                case 2:
                    // 删除消息
                    EMMessage message1 = messageAdapter.getMessageAt(data.getIntExtra("position", -1));
                    // 删除此消息
                    conversation.removeMessage(message1.getMsgId());
                    messageAdapter.refresh();
                    // Selects the row above the removed position, e.g. position 5 selects 4. If
                    // the extra is missing, the adapter count is used, which selects its last
                    // index.
                    messageList.setSelection(data.getIntExtra("position", messageAdapter.getCount()) - 1);
                    break;
                default:
                    break;
            }
        }

        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                // Clears the whole stored conversation in the SDK, then redraws the list.
                case 2:
                    // 清空会话
                    EMChatManager.getInstance().clearConversation(easemobName);
                    messageAdapter.refresh();
                    break;

                // Sends only if takePhoto created the file and the camera actually wrote it.
                case 18: // 发送照片
                    if (cameraImageFile != null && cameraImageFile.exists()) {
                        sendImageMessage(cameraImageFile.getAbsolutePath());
                    }
                    break;

                case 19: // 发送本地图片
                    if (data != null) {
                        Uri selectedImage = data.getData();
                        if (selectedImage != null) {
                            sendImageFromUri(selectedImage);
                        }
                    }
                    break;

                // Only clipboard text that starts with the image marker is sent, as an image whose
                // path is the text with every copy of the marker removed; plain text is ignored.
                case 11:
                    // 粘贴
                    if (!TextUtils.isEmpty(clipboardManager.getText())) {
                        String content = clipboardManager.getText().toString();
                        if (content.startsWith("EASEMOBIMG")) {
                            sendImageMessage(content.replace("EASEMOBIMG", ""));
                        }
                    }
                    break;
                // The coupon URL goes out as a normal text message, which also clears the input.
                case 20: // 优惠券
                    String couponUrl = data.getStringExtra("coupon_url");
                    if (!TextUtils.isEmpty(couponUrl)) {
                        sendTextMessage(couponUrl);
                    }
                    break;
                default:
                    // Other RESULT_OK results redraw the list and pass RESULT_OK on, but only when
                    // the conversation holds messages.
                    if (conversation.getMsgCount() > 0) {
                        messageAdapter.refresh();
                        setResult(RESULT_OK);
                    }
                    break;
            }
        }
    }

    // Receives the recorder's callbacks; set at construction, before onCreate runs.
    private Handler handler = new VoiceVolumeHandler(this);
    @Override
    public void onClick(View v) {
        // The bottom container moreMenuView holds either toolbarLayout or emojiPanel, and most
        // branches set these together with the add and collapse icons.
        switch (v.getId()) {
            case R.id.btn_more:
                // Closed container: open it with the toolbar. Open with emoji: switch to the
                // toolbar. Open with toolbar: close it.
                if (moreMenuView.getVisibility() == View.GONE) {
                    hideKeyboard();
                    moreMenuView.setVisibility(View.VISIBLE);
                    toolbarLayout.setVisibility(View.VISIBLE);
                    emojiPanel.setVisibility(View.GONE);
                } else {
                    if (emojiPanel.getVisibility() == View.VISIBLE) {
                        emojiPanel.setVisibility(View.GONE);
                        toolbarLayout.setVisibility(View.VISIBLE);
                        addImage.setVisibility(View.VISIBLE);
                        collapseImage.setVisibility(View.INVISIBLE);
                    } else {
                        moreMenuView.setVisibility(View.GONE);
                    }
                }

                break;
            // Voice mode hides the text bar, the send button and the container's contents, and
            // shows the hold-to-talk button and the keyboard switch.
            case R.id.ic_voice_record:
                hideKeyboard();
                inputBar.setVisibility(View.GONE);
                moreMenuView.setVisibility(View.GONE);
                v.setVisibility(View.GONE);
                textSwitchButton.setVisibility(View.VISIBLE);
                sendButton.setVisibility(View.GONE);
                moreButton.setVisibility(View.VISIBLE);
                voiceHoldButton.setVisibility(View.VISIBLE);
                addImage.setVisibility(View.VISIBLE);
                collapseImage.setVisibility(View.INVISIBLE);
                toolbarLayout.setVisibility(View.VISIBLE);
                emojiPanel.setVisibility(View.GONE);
                break;

            // Text mode chooses send or more by the input contents: "hi" shows send, empty text
            // shows more.
            case R.id.ic_keyboard:
                inputBar.setVisibility(View.VISIBLE);
                moreMenuView.setVisibility(View.GONE);
                v.setVisibility(View.GONE);
                voiceSwitchButton.setVisibility(View.VISIBLE);
                messageInput.requestFocus();
                voiceHoldButton.setVisibility(View.GONE);
                if (TextUtils.isEmpty(messageInput.getText())) {
                    moreButton.setVisibility(View.VISIBLE);
                    sendButton.setVisibility(View.GONE);
                } else {
                    moreButton.setVisibility(View.GONE);
                    sendButton.setVisibility(View.VISIBLE);
                }
                break;
            // Opens the container on the emoji panel and swaps the icons.
            case R.id.image_add:
                moreMenuView.setVisibility(View.VISIBLE);
                addImage.setVisibility(View.INVISIBLE);
                collapseImage.setVisibility(View.VISIBLE);
                toolbarLayout.setVisibility(View.GONE);
                emojiPanel.setVisibility(View.VISIBLE);
                hideKeyboard();
                break;
            case R.id.image_pack:
                addImage.setVisibility(View.VISIBLE);
                collapseImage.setVisibility(View.INVISIBLE);
                toolbarLayout.setVisibility(View.VISIBLE);
                emojiPanel.setVisibility(View.GONE);
                moreMenuView.setVisibility(View.GONE);
                break;
            case R.id.edittext:
                messageList.setSelection(messageList.getCount() - 1);
                if (moreMenuView.getVisibility() == View.VISIBLE) {
                    moreMenuView.setVisibility(View.GONE);
                    addImage.setVisibility(View.VISIBLE);
                    collapseImage.setVisibility(View.INVISIBLE);
                }

                break;
            // Whitespace-only text is rejected by the trim check, but the untrimmed text is what
            // gets sent.
            case R.id.icon_send:
                String content = messageInput.getText().toString();
                if (TextUtils.isEmpty(content.trim())) {
                    ToastUtils.show(this, getString(R.string.can_not_empty));
                } else {
                    sendTextMessage(content);
                }
                break;

            case R.id.btn_capture_image:
                takePhoto();
                break;

            case R.id.btn_select_image:
                pickImage();
                break;

            case R.id.btn_input_coupon:
                // isFriend is 0 when chatType is 1 and 1 otherwise; the picked coupon comes back
                // under request code 20.
                int isFriend = chatType == 1 ? 0 : 1;
                startActivityForResult(CouponListActivity.createIntent(this, 0, userName, isFriend), 20);
                break;

            // Dismissing the hint jumps to the last row.
            case R.id.hint_notify:
                newMessageHint.setVisibility(View.GONE);
                messageList.setSelection(messageList.getCount() - 1);
                break;
            default:
                break;
        }

    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initTitleBar();

        roleType = getIntent().getIntExtra("role_type", 2);
        chatType = getIntent().getIntExtra("chat_type", 1);
        easemobName = getIntent().getStringExtra("easemob_name");
        userName = getIntent().getStringExtra("user_name");
        if (roleType == 7) {
            setRightButton(R.drawable.saturn, new SpecialRoleTitleListener(this));
        } else if (chatType == 2) {
            setRightButton(R.drawable.left_list, new GroupTitleListener(this));
        } else {
            setRightButton(R.drawable.saturn, new ChatTitleListener(this));
        }
        // An empty or missing "user_name" falls back to the chat_with string.
        if (!TextUtils.isEmpty(userName)) {
            setTitleText(userName);
        } else {
            setTitle(R.string.chat_with);
        }
        initViews();
        initData();

        // Saved here so onDestroy can restore them after the combined option is switched off
        // below.
        EMChatOptions chatOptions = EMChatManager.getInstance().getChatOptions();
        noticeBySound = chatOptions.getNoticedBySound();
        noticeByVibrate = chatOptions.getNoticedByVibrate();
        noticeBySoundAndVibrate = chatOptions.getNotifyBySoundAndVibrate();

        chatOptions.setNotifyBySoundAndVibrate(false);

        // Opening the screen marks the conversation read.
        conversation.resetUnreadMsgCount();
    }

    @Override
    protected void onDestroy() {
        messageAdapter.release();
        conversation.resetUnreadMsgCount();
        EMChatOptions chatOptions = EMChatManager.getInstance().getChatOptions();
        chatOptions.setNoticeBySound(noticeBySound);
        chatOptions.setNoticedByVibrate(noticeByVibrate);
        chatOptions.setNotifyBySoundAndVibrate(noticeBySoundAndVibrate);
        if (chatHelper != null) {
            chatHelper.release();
        }
        super.onDestroy();
    }

    // Only redraws rows when the acknowledgement is for this conversation.
    public void onEventMainThread(AckMessageEvent aackMessageEvent) {
        String fromReceiptId = aackMessageEvent.chatId;
        if (fromReceiptId.equals(easemobName)) {
            messageAdapter.notifyDataSetChanged();
        }
    }

    // Null messages are ignored; a match is made on the message recipient, not on a chat id.
    public void onEventMainThread(CmdMessageEvent event) {
        if (event.message == null || !event.message.getTo().equals(easemobName)) {
            return;
        }
        messageAdapter.addMessage(event.message);
    }

    // Redraws rows when a delivery report is for this conversation.
    public void onEventMainThread(DeliveryMessageEvent deliveryMessageEvent) {
        if (deliveryMessageEvent.chatId.equals(easemobName)) {
            messageAdapter.notifyDataSetChanged();
        }
    }

    // Messages for this conversation are shown and the unread count reset, since the user is
    // viewing them; messages for any other chat go to the app-wide notifier.
    public void onEventMainThread(NewMessageEvent event) {
        String fromChatId = event.chatId;
        EMMessage message = event.message;
        if (fromChatId.equals(easemobName)) {
            // When the user has scrolled away from the bottom, a hint is shown instead of
            // auto-scrolling. The message added to the list is the one carried by this event.
            if (messageList.getLastVisiblePosition() != messageList.getCount() - 1) {
                newMessageHint.setVisibility(View.VISIBLE);
                messageAdapter.addMessage(message);
            } else {
                newMessageHint.setVisibility(View.GONE);
                messageAdapter.addMessage(message);
                messageList.setSelection(messageList.getCount() - 1);
            }

            conversation.resetUnreadMsgCount();
        } else {
            App.getInstance().notifyNewMessage(this, message);
        }
    }

    // A null chat id is ignored; a matching one closes the screen.
    public void onEventMainThread(FinishChatEvent finishChatEvent) {
        if (finishChatEvent.chatId == null) {
            return;
        }
        if (finishChatEvent.chatId.equals(easemobName)) {
            finish();
        }
    }

    // The remark name wins over the plain name when it is not empty.
    public void onEventMainThread(ContactChangeEvent contactChangeEvent) {
        if (contactChangeEvent.chatId == null) {
            return;
        }
        if (contactChangeEvent.chatId.equals(easemobName)) {
            if (!TextUtils.isEmpty(contactChangeEvent.remarkName)) {
                setTitleText(contactChangeEvent.remarkName);
            } else {
                setTitleText(contactChangeEvent.name);
            }
        }
    }

    // Closes the screen when the leave event names this conversation.
    public void onEventMainThread(LeaveChatEvent resumeChatEvent) {
        String id = resumeChatEvent.chatId;
        if (id.equals(easemobName)) {
            finish();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // make sure only one chat activity is opened
        String username = intent.getStringExtra("easemob_name");
        // The same conversation keeps this instance, and getIntent still returns the old intent. A
        // different or missing name closes this screen and starts a fresh one with the new intent.
        if (easemobName.equals(username)) {
            super.onNewIntent(intent);
        } else {
            finish();
            startActivity(intent);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Releases the wake lock only when held, since releasing an unheld lock throws.
        if (wakeLock.isHeld()) wakeLock.release();

        // stop any voice message that is still playing
        if (VoicePlayer.isPlaying && VoicePlayer.current != null) {
            VoicePlayer.current.stop();
        }

        // A recording in progress is discarded rather than sent; any recorder exception is logged
        // so onPause still finishes.
        try {
            if (voiceRecorder.isRecording()) {
                voiceRecorder.discardRecording();
                voiceRecordView.setVisibility(View.INVISIBLE);
            }
        } catch (Exception e) {
            Log.e(TAG, "catch exception when stop recording e:" + e.getMessage());
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        List messages = conversation.getAllMessages();
        for (Object msg : messages) {
            EMMessage message = (EMMessage) msg;
            messageAdapter.onMessageLoaded(message);
        }

        if (messages.size() > 0) {
            App.getInstance().onConversationOpened((EMMessage) messages.get(0));
        }
    }
}
