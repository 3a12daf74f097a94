/*
 * Search result whose items carry the same fields as GroupDetailModel.Member, plus forbid_status.
 */
package com.baijiahulian.hermes.engine.models;

public class SearchResultModel extends BaseResultModel {

    public Data data;
    public long ts;

    public static class Data {
        public SearchItemModel[] list;
    }

    public static class SearchItemModel {
        public int is_admin;
        public String avatar;
        public int user_role;
        public int is_major;
        public long user_id;
        public int push_status;
        public int forbid_status;
        public String user_name;
        public long user_number;
        public int msg_status;
    }
}
