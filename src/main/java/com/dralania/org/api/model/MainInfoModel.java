/*
 * Models home-screen data: audit status, three figures sent as strings, whether a password is set,
 * and a list of broadcast entries; getResult returns data, possibly null.
 */
package com.dralania.org.api.model;

import com.dralania.common.api.model.BaseResultModel;

import java.util.List;

public class MainInfoModel extends BaseResultModel {

    public static final String CACHE_KEY = "main_info";

    public Result data;

    public static class Result {
        public int auditStatus;


        /**
         * These come as strings; parse them before any arithmetic.
         */
        public String tuv;
        public String weekOrder;
        public String ytNewOrder;
        public boolean havePwd;

        public List<broadcast> broadcast;
    }

    public static class broadcast {
        public String flag;
        public String content;
        public String url;
    }

    @Override
    public Object getResult() {
        return data;
    }
}
