/*
 * Models the detail of one group: the caller's permissions, the group record, and three member
 * arrays split by role. getResult returns data, which may be null.
 */
package com.dralania.org.api.model;

import com.dralania.common.api.model.BaseResultModel;

public class GroupInfoModel extends BaseResultModel {

    /**
     * Message-status levels 0 to 2, an int scale like GroupInfo.msg_status.
     */
    public static final int MSG_STATUS_ALL = 0;
    public static final int MSG_STATUS_TEACHER = 1;
    public static final int MSG_STATUS_NONE = 2;

    public static final String CACHE_KEY ="group_info";

    public Result data;

    public static class Result {
        /**
         * Permissions appear both here and as GroupInfo.group_auth; either may be null, so check
         * the one you read.
         */
        public GroupAuth group_auth;
        public GroupInfo im_group_detail;
        public UserInfo[] im_group_members;
        public UserInfo[] im_group_org;
        public UserInfo[] im_group_teacher;
    }

    public static class GroupAuth{
        public boolean is_group_disband;
        public boolean is_group_edit;
        public boolean is_group_joined;
        public boolean is_group_exit;
        public boolean is_joined;
    }

    public static class GroupInfo {
        public String str_ctime;
        /**
         * The group id is a long here but a String in GroupListModel.Data.im_group_id, so convert
         * before matching the two.
         */
        public long im_group_id;
        public int status;
        public String groupname;
        public String desc;
        public String avatar_url;
        public int member_count;
        public GroupAuth group_auth;
        public String class_course_detail_url;
        public int msg_status;
    }

    public static class UserInfo {
        public String mobile;
        public String user_name;
        public long user_number;
        public String easemob_username;
        public String str_begin_time;
        public String avatar_url;
        public int user_role;
        public String remark_name;
    }

    @Override
    public Object getResult() {
        return data;
    }
}
