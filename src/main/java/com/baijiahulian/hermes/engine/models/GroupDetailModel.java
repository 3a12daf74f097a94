/*
 * Full group detail: group fields sit directly on data, with member_list, the current notice and
 * group_source nested inside.
 */
package com.baijiahulian.hermes.engine.models;

public class GroupDetailModel extends BaseResultModel {

    public Data data;

    public static class Data {
        public GroupSource group_source;

        /**
         * Uses Member, the same type that GroupSource.major_teacher_list holds.
         */
        public Member[] member_list;
        public String description;
        public String group_name;
        public long user_number;
        public int maxusers;
        public String origin_avatar;
        public int user_role;

        /**
         * Notice has the same fields as GetGroupNoticeModel.NoticeInfo but is a separate class.
         */
        public Notice notice;
        public int membercount;
        public int is_admin;
        /**
         * A long here, whereas notice dates and file create times are Strings.
         */
        public long create_time;
        public int status;
        public int msg_status;
        public long group_id;
        public String avatar;
        public long user_id;
    }

    public static class Member {
        public int is_admin;
        public String avatar;
        public int user_role;
        public int is_major;
        public long user_id;
        public int push_status;
        public String user_name;
        public long user_number;
        public int msg_status;
    }

    public static class Notice {
        public String content;
        public String create_date;
        public String creator;
        public long id;
    }

    public static class GroupSource {
        public String order_url;
        public String course_arrange;
        public String course;

        public Member[] major_teacher_list;

    }
}
