/*
 * Group profile result: name, description, counts and status fields, plus can_dismiss and can_quit
 * int flags, all directly on data.
 */
package com.baijiahulian.hermes.engine.models;

public class GroupProfileModel extends BaseResultModel {

    public Data data;

    public static class Data {
        public String group_name;
        public int can_dismiss;
        public int can_quit;
        public String description;
        /**
         * Unlike GroupDetailModel, this result includes no member list or notice.
         */
        public int maxusers;
        public int membercount;
        public int status;
        public int msg_status;
        public long create_time;
        public long group_id;
        public String avatar;
        public long user_id;
        public int user_role;
        public int push_status;
    }
}
