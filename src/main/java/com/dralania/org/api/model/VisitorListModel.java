/*
 * Paged visitor list response: getResult returns Result as a plain Object, whose getList yields
 * Data entries that each describe a visitor and whether they placed an order.
 */
package com.dralania.org.api.model;

import com.dralania.common.api.model.BaseListResultDataModel;
import com.dralania.common.api.model.BaseListResultModel;
import com.dralania.common.api.model.BaseResultModel;

public class VisitorListModel extends BaseResultModel {
    public static final String CACHE_KEY = "visitor_list";
    public static final int STATE_HAS_NO_ORDER = 0;
    public static final int STATE_HAS_ORDER = 1;

    public static class Data extends BaseListResultDataModel {
        public String sid;
        public String url;
        public String user_name;
        public String avatar;
        public String dest;
        public long userNumber;
        public long visitTime;
        /**
         * Uses the STATE_ constants, where 0 means no order and 1 means an order; the initializer
         * keeps 0 while no value is set.
         */
        public int hasOrder = STATE_HAS_NO_ORDER;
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
    public Object getResult() {
        return data;
    }
}
