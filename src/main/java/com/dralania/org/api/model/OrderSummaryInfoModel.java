/*
 * Reports order counts: total, valid, unpaid and uncommented; unlike OrderRefundModel, getResult
 * here returns null when data is absent.
 */
package com.dralania.org.api.model;

import com.dralania.common.api.model.BaseResultModel;

public class OrderSummaryInfoModel extends BaseResultModel {

    public static final String CACHE_KEY = "order_summary_info";
    public Result data;

    public static class Result {
        public int totalCount;
        public int validCount;
        public int unPayCount;
        public int unCommentCount;
    }

    @Override
    public Object getResult() {
        return data;
    }

}
