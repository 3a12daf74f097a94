/*
 * Models a page of message history: Result carries an eid and Data rows with sender, receiver,
 * time, type, id, text and an ext payload. The constants name body kinds and Chinese-labelled
 * categories; getResult returns data, possibly null.
 */
package com.dralania.org.api.model;

import com.dralania.common.api.model.BaseListResultDataModel;
import com.dralania.common.api.model.BaseListResultModel;
import com.dralania.common.api.model.BaseResultModel;

public class MsgHistoryListModel extends BaseResultModel {

    /**
     * Short body-kind codes; compare with equals, as they are strings.
     */
    public static final String TYPE_AUDIO = "audio";
    public static final String TYPE_PICTURE = "img";
    public static final String TYPE_TEXT = "txt";

    /**
     * Labels written in Chinese characters; any match against them needs the exact characters.
     */
    public static final String TYPE_REGISTER = "注册";
    public static final String TYPE_SYSTEM = "系统";
    public static final String TYPE_ORDER = "订单";
    public static final String TYPE_CHAT = "聊天";
    public static final String TYPE_COMMENT = "评论";
    public static final String TYPE_PAY = "支付";
    public static final String TYPE_COURSE = "课程";
    public static final String TYPE_ACCOUNT = "帐户";
    public static final String TYPE_CLASS = "课堂";

    public static final String CACHE_KEY_SYS = "system_message";


    public Result data;

    public static class Result extends BaseListResultModel {
        public String eid;
        public Data[] list;

        @Override
        public Data[] getList() {
            return list;
        }
    }

    public static class Data extends BaseListResultDataModel {
        public String from;
        public String to;
        public long date;
        public String type;
        public String msg_id;
        public String text;
        /**
         * ext and ext_type stay raw strings; Ext below gives a structured shape with an ExtExt
         * block and an ExtBodies array.
         */
        public String ext_type;
        public String ext;
    }

    public static class Ext {
        public ExtExt ext;
        public ExtBodies[] bodies;
    }

    // Field names match the server's JSON keys
    public static class ExtExt {
        public String n;
        public int r;
        public String a;
    }

    /**
     * Each entry mixes text fields (msg, type) with file fields (filename, url, thumb and their
     * secrets); unset ones stay null or 0.
     */
    public static class ExtBodies {
        public int length;
        public String msg;
        public String secret;
        public String type;
        public String filename;
        public String url;
        public String thumb;
        public String thumb_secret;
    }

    @Override
    public Result getResult() {
        return data;
    }
}
