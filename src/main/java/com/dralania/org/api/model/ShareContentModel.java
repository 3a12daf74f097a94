/*
 * Serializable share payload: Result holds one ShareContent per share channel plus top-level
 * title, content, pic and url, and type tells which of the two TYPE_ constants the content belongs
 * to.
 */
package com.dralania.org.api.model;

import com.dralania.common.api.model.BaseResultModel;

import java.io.Serializable;

public class ShareContentModel extends BaseResultModel implements Serializable {
    public static final String CACHE_KEY = "share_content";

    public static final int TYPE_TEACHER = 1;//推荐教师类型
    public static final int TYPE_ORG = 2;//机构推荐类型

    public static class ShareContent implements Serializable {
        /**
         * Text fields start as empty strings, so an unset value reads as an empty string rather
         * than null; orgName has no initializer and stays null until set.
         */
        public String title = "";
        public String content = "";
        public String url = "";
        public String pic = "";
        public String orgName;
    }

    public static class Result implements Serializable {
        /**
         * Values 1 and 2 match TYPE_TEACHER and TYPE_ORG.
         */
        public int type;//1.推荐老师  2.机构

        /**
         * A channel object that is never set stays null, so callers check it before reading its
         * fields.
         */
        public ShareContent qzone;
        public ShareContent share_weibo;
        public ShareContent qq;
        public ShareContent sms;
        public ShareContent sina_weibo;
        public ShareContent weixin_circle;
        public ShareContent weixin_friend;
        public String title;
        public String content;
        public String pic;
        public String url;
    }

    public Result data;

    @Override
    public Result getResult() {
        return data;
    }

}
