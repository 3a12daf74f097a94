/*
 * Pairs a pager with an array of OrderModel items; getResult returns an empty Result rather than
 * null.
 */
package com.dralania.org.api.model;

import com.dralania.common.api.model.BaseResultModel;

public class OrderListResult extends BaseResultModel {

    public Result data;

    public static class Result {
        public PageModel pager;
        public OrderModel[] items;
    }

    @Override
    public Object getResult() {
        return data == null ? new Result() : data;
    }
}
