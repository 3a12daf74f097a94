/*
 * Models a paged list of marked dates, one date string per Data row, under CACHE_KEY; getResult
 * returns data, null when absent.
 */
package com.dralania.org.api.model;

import com.dralania.common.api.model.BaseListResultDataModel;
import com.dralania.common.api.model.BaseListResultModel;
import com.dralania.common.api.model.BaseResultModel;

public class MonthMarkModel extends BaseResultModel {

    public static final String CACHE_KEY = "month_mark";

    public Result data;

    public static class Result extends BaseListResultModel {
        public Data[] list;

        @Override
        public Data[] getList() {
            return list;
        }
    }

    public static class Data extends BaseListResultDataModel {
        /**
         * Kept as the string sent; parse it before comparing dates.
         */
        public String date;
    }

    @Override
    public Result getResult() {
        return data;
    }
}
