/*
 * Carries one notification to observers: event names which of the fixed Event kinds occurred,
 * while data and msg hold any payload and text that go with it. IMUrl bundles a URL string with a
 * Context.
 */
package com.baijiahulian.hermes.event;

import android.content.Context;

/**
 * 观察者模式
 */
public class BJIMEvent {
    /**
     * Untyped payload whose concrete type depends on the event kind, so a reader must check event
     * before casting it.
     */
    public Object data;
    public Event event;
    public String msg;

    public static enum Event {
        /**
         * 有新的消息 普通文本消息
         */
        EventNewMessage,
        /**
         * 有新的消息 CMD消息
         */
        EventNewCMDMessage,
        /**
         * 会话列表发生变化
         */
        EventConversationListChanged,
        /**
         * 会话列表同步结束
         */
        EventConversationSyncFinished,
        /**
         * 联系人变化
         */
        EventContactChanged,
        /**
         * 群组变化
         */
        EventGroupChanged,
        /**
         * 当前用户信息变化
         */
        EventUserChanged,
        /**
         * 最近联系人变化
         */
        EventRecentContactChanged,
        /**
         * 另一个设备登陆
         */
        EventLoginConflict,
        /**
         * 未读消息
         */
        EventUnReadNumChanged,
        /**
         * 打开URL
         */
        EventOpenUrl,
        /**
         * 群公告消息
         */
        EventCMDMessage_GroupAnnouncement,
        /**
         * 消息发送成功
         */
        EventSendMessageSucc,
    }

    public static class IMUrl {
        public String url;
        public Context context;
    }
}
