/*
 * Models a list of splash items stored under CACHE_KEY; getResult returns data, possibly null.
 */
package com.dralania.org.api.model;

import com.dralania.common.api.model.BaseResultModel;

import java.util.List;

public class KaiPingModel extends BaseResultModel{

    public static final String CACHE_KEY = "wel_kaiPing";

    public Result data;

    public static class Result {
        public List<KaiPingItemModel> items;
    }

    public static class KaiPingItemModel {
        public String material;
        /**
         * seconds and both times are strings, so parse them before comparing with a clock or
         * counting down.
         */
        public String seconds;
        public String start_time;
        public String end_time;
        public String clickThrough;
    }

    @Override
    public Object getResult() {
        return data;
    }
}
