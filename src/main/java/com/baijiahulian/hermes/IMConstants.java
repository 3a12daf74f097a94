/*
 * Holds the IM module's shared codes: int constants for group message status, group mute state and
 * message paging, one global first-poll flag, and a set of enums that each pair a constant with an
 * int code. Each enum keeps its code in a private field set by its constructor and returns it
 * through value() or getType(). valueOf() or from() maps an int back with a switch. Every switch
 * falls back to a default constant for codes it does not list, so listed codes round-trip exactly
 * while unlisted ones collapse to that default.
 */
package com.baijiahulian.hermes;

import com.google.gson.annotations.SerializedName;

/**
 * IM常量文件
 */
public class IMConstants {


    /**
     * Group message status codes 0 to 2 are plain ints rather than an enum, so nothing here checks
     * that a stored value is in range.
     */
    public static final int GROUP_MSG_STATUS_NORMAL = 0;                //群消息正常
    public static final int GROUP_MSG_STATUS_TEACHER_ONLY = 1;          //老师可以发文字、语音、图片等消息，学生只能发表情。
    public static final int GROUP_MSG_STATUS_CLOSE_ALL = 2;             //群内全禁言,包括老师在内的所有人都不能发消息


    /**
     * Mute flag kept apart from the GROUP_MSG_STATUS codes: 0 means not muted and 1 means muted.
     */
    public static final int GROUP_FORBID_STATUS_NOT_FORBID = 0;          //当前群没有被禁言
    public static final int GROUP_FORBID_STATUS_FORBID = 1;             //当前群已被老师禁言


    /**
     * One page holds 30 message index entries.
     */
    public static final int KEY_LOAD_MESSAGE_PAGE_COUNT = 30;           //消息index的分页大小(从服务器获取)
    /**
     * Mutable and static, so every caller in the process shares one flag. It is true when the
     * class loads, and any code that sets it false changes what all later readers see until it is
     * set back.
     */
    public static boolean isFirstPoll = true;                           //是否是第一次进入应用调用轮询（每次进入应用都应是true）
    public enum IMSERVER_ENVIRONMENT{
        TEST(0),
        BETA(1),
        MASTER(2);
        private int value = 0;
        IMSERVER_ENVIRONMENT(int value) {
            this.value = value;
        }

        public int value() {
            return this.value;
        }

        /**
         * Maps 0, 1 and 2 to TEST, BETA and MASTER; any other code, such as 7, falls back to TEST.
         */
        public IMSERVER_ENVIRONMENT valueOf(int value) {
            switch (value) {
                case 0:
                    return TEST;
                case 1:
                    return BETA;
                case 2:
                    return MASTER;
                default:
                    return TEST;
            }
        }
    }

    public enum IMMessageStatus{
        INIT(0),
        SENDING(1),
        SEND_SUCC(2),
        SEND_FAIL(3),
        DOWN_ING(4),
        DOWN_SUCC(5),
        DOWN_FAIL(6);

        private int value = 0;
        IMMessageStatus(int value){
            this.value = value;
        }

        public int value() {
            return this.value;
        }

        /**
         * Codes outside 0 to 6 (for example -1) come back as INIT, so a bad stored status reads as
         * a fresh message.
         */
        public static IMMessageStatus valueOf(int value) {
            switch (value) {
                case 0:
                    return INIT;
                case 1:
                    return SENDING;
                case 2:
                    return SEND_SUCC;
                case 3:
                    return SEND_FAIL;
                case 4:
                    return DOWN_ING;
                case 5:
                    return DOWN_SUCC;
                case 6:
                    return DOWN_FAIL;
                default:
                    return INIT;
            }
        }

    }

    public enum IMMessageType{
        TXT(0),
        IMG(1),
        AUDIO(2),
        LOCATION(3),
        NOTIFICATION(4),    //通知
        CARD(5),
        EMOJI(6),
        CMD(7);

        private int value = 0;
        IMMessageType(int value){
            this.value = value;
        }

        public int value() {
            return this.value;
        }

        /**
         * Unlisted codes such as 8 fall back to TXT, so an unknown type is handled as text.
         */
        public static IMMessageType valueOf(int value) {
            switch (value) {
                case 0:
                    return TXT;
                case 1:
                    return IMG;
                case 2:
                    return AUDIO;
                case 3:
                	return LOCATION;
                case 4:
                	return NOTIFICATION;
                case 5:
                	return CARD;
                case 6:
                	return EMOJI;
                case 7:
                	return CMD;
                default:
                    return TXT;
            }
        }
    }

    public enum IMChatType{
        Chat(0),
        GroupChat(1);

        private int value = 0;
        IMChatType(int value){
            this.value = value;
        }

        public int value() {
            return this.value;
        }

        /**
         * Any code other than 1 yields Chat, including negative values.
         */
        public static IMChatType valueOf(int value) {
            switch (value) {
                case 0:
                    return Chat;
                case 1:
                    return GroupChat;
                default:
                    return Chat;
            }
        }

    }

    public enum IMUserRelation{
        Normal(0),
        Black_Passive(1),
        Black_Active(2);

        private int value = 0;
        IMUserRelation(int value){
            this.value = value;
        }
        public int value(){
            return this.value;
        }

        /**
         * Codes other than 1 and 2 read as Normal, with no block relation.
         */
        public static IMUserRelation valueOf(int value) {
            switch (value) {
                case 0:
                    return Normal;
                case 1:
                    return Black_Passive;
                case 2:
                    return Black_Active;
                default:
                    return Normal;
            }
        }
    }

    /**
     * RECV_NONE has code 3 and RECV_NO_MIND has code 2, the reverse of their declared order, so
     * ordinal() and value() differ for these two. Persist value(), not ordinal().
     */
    public enum IMReceiveGroupMessagePolicy{
        RECV_ALL        (0),
        RECV_TEACHER    (1),
        RECV_NONE       (3),
        RECV_NO_MIND    (2);

        private int value = 0;
        IMReceiveGroupMessagePolicy(int value){
            this.value = value;
        }
        public int value(){
            return this.value;
        }

        /**
         * The switch is keyed by code, not by position: 2 gives RECV_NO_MIND and 3 gives
         * RECV_NONE. Anything else gives RECV_ALL.
         */
        public static IMReceiveGroupMessagePolicy valueOf(int value) {
            switch (value) {
                case 0:
                    return RECV_ALL;
                case 1:
                    return RECV_TEACHER;
                case 2:
                    return RECV_NO_MIND;
                case 3:
                    return RECV_NONE;
                default:
                    return RECV_ALL;
            }
        }
    }

    public enum IMMessageNoDisturbPolicy{
        CLOSE_NO_DISTURB(0),
        OPEN_NO_DISTURB(1);

        private int value = 0;
        IMMessageNoDisturbPolicy(int value){
            this.value = value;
        }
        public int value(){
            return this.value;
        }
        /**
         * Any code other than 1 yields CLOSE_NO_DISTURB, so unknown input leaves no-disturb off.
         */
        public static IMMessageNoDisturbPolicy valueOf(int value) {
            switch (value) {
            case 0:
                return CLOSE_NO_DISTURB;
            case 1:
                return OPEN_NO_DISTURB;
            default:
                return CLOSE_NO_DISTURB;
            }
        }
    }
    public enum IMOriginType{
        Attention(0),
        Order(1);

        private int value = 0;
        IMOriginType(int value){
            this.value = value;
        }
        public int value(){
            return this.value;
        }

        /**
         * Only 1 maps to Order; every other code, including 0, gives Attention.
         */
        public static IMOriginType valueOf(int value) {
            switch (value) {
                case 0:
                    return Attention;
                case 1:
                    return Order;
                default:
                    return Attention;
            }
        }
    }

    /**
     * The codes are sparse (0, 2, 6, 7, 100, 101, 200) and ANONYMOUS uses -1, so value() cannot be
     * replaced by ordinal().
     */
    public enum IMMessageUserRole{
        TEACHER(0),
        STUDENT(2),
        INSTITUTION(6),
        KEFU(7),
        SYS(100),
        ADMIN(101),
        SHEQU(200),
        ANONYMOUS(-1);
        private int value = 0;
        IMMessageUserRole(int value){
            this.value = value;
        }

        public int value(){
            return this.value;
        }

        /**
         * Unlisted codes such as 1 or 3 fall back to TEACHER, so those codes do not survive a
         * round trip through this enum.
         */
        public static IMMessageUserRole valueOf(int value) {
            switch (value) {
                case 0:
                    return TEACHER;
                case 2:
                    return STUDENT;
                case 6:
                    return INSTITUTION;
                case 7:
                    return KEFU;
                case 100:
                    return SYS;
                case 101:
                    return ADMIN;
                case 200:
                    return SHEQU;
                case -1:
                    return ANONYMOUS;
                default:
                    return TEACHER;
            }
        }
    }

    public enum IMEndType {
        @SerializedName("0")
        Unknown(0),
        @SerializedName("1")
        PC_Client(1),
        @SerializedName("2")
        iPhone(2),
        @SerializedName("3")
        Android(3);

        private int type = 0;
        IMEndType(int type) {
            this.type = type;
        }

        /**
         * Code 0 has no case of its own. It and any unknown code, such as 9, both return Unknown.
         */
        public static IMEndType from(int type){
            switch (type) {
                case 1:
                    return PC_Client;
                case 2:
                    return iPhone;
                case 3:
                    return Android;
                default:
                    return Unknown;
            }
        }

        public int getType() {
            return type;
        }

    }

    /**
     * 类似微信的用户在线状态.
     */
    public enum IMUserStatus {
        /**
         * Offline is 0 and the online variants run 1 to 4.
         */
        Offline(0),
        Online(1),
        Online_PC(2),
        Online_Android(3),
        Online_iPhone(4);

        private int type = 0;
        IMUserStatus(int type) {
            this.type = type;
        }

        public int getType() {
            return this.type;
        }

        /**
         * Codes outside 0 to 4, such as 9, read as Offline.
         */
        public static IMUserStatus from(int type){
            switch (type) {
                case 0:
                    return Offline;
                case 1:
                    return Online;
                case 2:
                    return Online_PC;
                case 3:
                    return Online_Android;
                case 4:
                    return Online_iPhone;
                default:
                    return Offline;
            }
        }
    }

}
