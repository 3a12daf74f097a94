/*
 * Polling result: groups, per-group unread counts, messages, ops flags and users, plus info.fid.
 */
package com.baijiahulian.hermes.engine.models;

public class PollingResultModel extends BaseResultModel {

    public Data data;

    public static class Data {
        public GroupModel[] groups;
        public UnReadNum[] unread_number;
        public Info info;

        public MessageModel[] msgs;
        public int[] ops;
        public UserModel[] users;
    }

    public static class UnReadNum {
        public long group_id;
        public int num;
    }

    public static class Info {
        public long fid;
    }

    /**
     * A constant on the outer class; ops is an int array, so its entries are read by position.
     */
    public static final int OP_INDEX_REFRESH_CONTACTS = 0;      // 联系人数据刷新
}
