/*
 * Statistics response: Result carries long totals and a double income total, plus three time
 * series of PV points, each pairing a time string with a double number.
 */
package com.dralania.org.api.model;

import com.dralania.common.api.model.BaseResultModel;

public class StatisticsInfoModel extends BaseResultModel {
    public static final String CACHE_KEY = "statistics_info";

    public static class PV {
        public String time;
        public double number;
    }

    public static class Result {
        public long totalPv;
        public long orderCount;
        public long commentCount;
        public double totalIncome;

        /**
         * The three series arrays are null until assigned, so callers check them before iterating.
         */
        public PV[] pvs;  //浏览量数据
        public PV[] order; //订单数据
        public PV[] incomes;    //收益
    }

    public Result data;

    @Override
    public Result getResult() {
        return data;
    }
}
