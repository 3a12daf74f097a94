/*
 * Group notice page: notices in data.notice_list, with an int has_more flag for paging.
 */
package com.baijiahulian.hermes.engine.models;

public class GetGroupNoticeModel extends BaseResultModel {

    public Data data;
    public long ts;

    public static class Data {
        public int has_more;
        /**
         * Typed as a String here, while is_admin is an int in the other models.
         */
        public String is_admin;
        public NoticeInfo[] notice_list;

    }

    public static class NoticeInfo {
        public String content;
        public String create_date;
        public String creator;
        public long id;

    }
}
