/*
 * Page of group members, paged by has_more; the data-level is_admin and is_major are separate from
 * the per-member fields of the same names in list.
 */
package com.baijiahulian.hermes.engine.models;

public class GroupMembersModel extends BaseResultModel {

    public Data data;

    public static class Data {
        public int has_more;
        public int is_admin;
        public int is_major;
        public GroupMemberInfo[] list;
    }

    public static class GroupMemberInfo {
        public int online_status;
        public int is_admin;
        public String avatar;
        public int user_role;
        public String detail_url;
        public long user_number;
        public int is_major;
        public String name_header;
        public long user_id;
        public String user_name;

    }
}
