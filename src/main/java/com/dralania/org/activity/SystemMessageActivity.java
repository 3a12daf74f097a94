package com.dralania.org.activity;

import android.os.Bundle;

import com.easemob.chat.EMChatManager;
import com.dralania.org.App;
import com.dralania.org.R;

public class SystemMessageActivity extends BaseActivity {
    static final String TAG = SystemMessageActivity.class.getSimpleName();

    @Override
    public String getLogTag() {
        return TAG;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_system_msg;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.msg_official);
        initTitleBar();
        SystemMessageFragment systemMessageFragment = new SystemMessageFragment();
        // Inserts the fragment into fl_content in one transaction.
        f().a().a(R.id.fl_content, systemMessageFragment).a();
        // "admin" is the conversation id for system messages; its unread count and notification
        // are both cleared on open.
        EMChatManager.getInstance().getConversation("admin").resetUnreadMsgCount();
        App.getInstance().clearNotification("admin");
    }
}
