/*
 * Holds the push payload that PushMessageReceiver parses from JSON: a title, a description and a
 * custom_content block. Its s value is parsed as the action link, and its cc value is passed on to
 * statistics and the notification.
 */
package com.dralania.org.push;

public class PushModel {
    public String description;

    public String title;

    public String id;

    /**
     * When this is null, the receiver drops the push without routing it or reporting statistics.
     */
    public PushContent custom_content;

    public static final long MSG_TYPE_DEFAULT = 0;
    public static final long MSG_TYPE_CHAT = 1;
    public static final long MSG_TYPE_QUESTION = 2;
    public static final long MSG_TYPE_GET_STUDENT = 3;
    public static final long CODE_GET_STUDENT = 20001;
    public static final long CODE_STUDENT_SELECTED_TEACHER = 20002;

    public static class PushContent {

        public long c;

        public String cc;

        public String s; // link

        public String f;

        public String p;

        public long t;

        public String ts;

        public Notification notification;
    }

    public static class Notification {
        public int notice;
        public int shake;
        public int sound;
    }

}
