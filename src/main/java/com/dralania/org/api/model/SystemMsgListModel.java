/*
 * Response model for a paged list of system messages: getResult returns Result, whose getList
 * exposes the Data entries, each a message text with sender, recipient, creation time and type
 * fields.
 */
package com.dralania.org.api.model;

import com.dralania.common.api.model.BaseListResultDataModel;
import com.dralania.common.api.model.BaseListResultModel;
import com.dralania.common.api.model.BaseResultModel;

/**
 * 系统消息列表结果model
 */
public class SystemMsgListModel extends BaseResultModel {

    public static final String CACHE_KEY_SYS = "system_msg_list";
    /**
     * Category labels held as Chinese display strings; nothing in this class compares them with
     * msg_type or ext_type.
     */
    public static final String TYPE_SYSTEM = "系统";
    public static final String TYPE_CHAT = "聊天";
    public static final String TYPE_REGISTER = "注册";
    public static final String TYPE_CLASS = "课堂";
    public static final String TYPE_COURSE = "课程";
    public static final String TYPE_ORDER = "订单";
    public static final String TYPE_COMMENT = "评论";
    public static final String TYPE_PAY = "支付";
    public static final String TYPE_ACCOUNT = "帐户";

    public static class Data extends BaseListResultDataModel {
        public String msg;
        public long msg_id;
        public long send_from;
        public long send_to;
        /**
         * A long timestamp; this class does not fix its unit.
         */
        public long created_at;
        public String ext_date;
        public int msg_type;
        public String ext_type;
        public String ext_url;
    }

    public static class Result extends BaseListResultModel {
        public Data[] list;

        @Override
        public Data[] getList() {
            return list;
        }
    }

    public Result data;

    @Override
    public Result getResult() {
        return data;
    }
}
