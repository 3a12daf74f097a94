/*
 * Carries the refund amount as an int and two flags; getResult substitutes an empty Result, so
 * absent data reads as 0 and false.
 */
package com.dralania.org.api.model;

import com.dralania.common.api.model.BaseResultModel;

public class OrderRefundModel extends BaseResultModel {

    public Result data;

    public static class Result {
        public int refundMoney;
        public boolean havePwd;
        public boolean havePendingConfirm;
    }
    @Override
    public Object getResult() {
        return data == null ? new Result() : data;
    }
}
