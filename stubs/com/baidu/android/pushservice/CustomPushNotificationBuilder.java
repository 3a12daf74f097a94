/*
 * Stand-in for the Baidu Cloud Push SDK's CustomPushNotificationBuilder (not served by Maven
 * Central): holds the notification layout and flags the app sets.
 */
package com.baidu.android.pushservice;

/**
 * Values are only stored; nothing reads them or builds a notification.
 */
public class CustomPushNotificationBuilder {
    private final int mLayoutId;
    private final int mIconId;
    private final int mTitleId;
    private final int mTextId;
    private int mFlags;
    private int mDefaults;
    private int mStatusbarIcon;

    public CustomPushNotificationBuilder(int layoutId, int iconId, int titleId, int textId) {
        mLayoutId = layoutId;
        mIconId = iconId;
        mTitleId = titleId;
        mTextId = textId;
    }

    public void setNotificationFlags(int flags) {
        mFlags = flags;
    }

    public void setNotificationDefaults(int defaults) {
        mDefaults = defaults;
    }

    public void setStatusbarIcon(int icon) {
        mStatusbarIcon = icon;
    }
}
