/*
 * One member's profile within a group: identity, role, is_admin, forbid_status and is_member ints,
 * with ts beside data.
 */
package com.baijiahulian.hermes.engine.models;

public class GroupMemberProfileModel extends BaseResultModel {

    public Data data;
    public long ts;

    public static class Data {
        public int is_admin;
        public String avatar;
        public int user_role;
        public long user_id;
        public int forbid_status;
        public String user_name;
        public long user_number;
        public long group_id;
        public int is_member;
    }
}
