/*
 * A single system notice with url, title, content and creation time; the time is kept as an
 * unparsed string.
 */
package com.baijiahulian.pay.sdk.api.model;

public class SystemNoticeModel extends BaseResultModel {


    public static class Data {
        public String url;
        public String title;
        public String content;
        public String create_time;
    }

    public Data data;

    @Override
    public Object getResult() {
        return this.data;
    }
}
