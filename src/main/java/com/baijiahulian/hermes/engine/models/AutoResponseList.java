/*
 * Auto-response listing: data.setting holds the content_id and enable flag, and data.list holds
 * the entries.
 */
package com.baijiahulian.hermes.engine.models;

import com.google.gson.annotations.SerializedName;

public class AutoResponseList extends BaseResultModel {

    public Data data;

    public static class Data {
        public Setting setting;

        public AutoResponseModel[] list;
    }

    public static class Setting {
        /**
         * Gson maps the JSON key content_id to this camel-case field.
         */
        @SerializedName("content_id")
        public long contentId;
        public boolean enable;
    }
}
