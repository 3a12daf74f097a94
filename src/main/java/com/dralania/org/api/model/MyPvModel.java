package com.dralania.org.api.model;

import com.dralania.common.api.model.BaseResultModel;

/**
 * Summary of income, page views and comment counts.
 */
public class MyPvModel extends BaseResultModel {

    public Result data;

    public static class Result {
        public double income;
        public int pv;
        public int comment;
    }

    @Override
    public Result getResult() {
        return data;
    }
}
