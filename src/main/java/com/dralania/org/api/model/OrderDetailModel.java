/*
 * Holds one order's detail: course and plan, student, prices, income, status, confirmation
 * progress and refund costs.
 */
package com.dralania.org.api.model;

import com.dralania.common.api.model.BaseResultModel;

public class OrderDetailModel extends BaseResultModel {

    public Result data;

    public static class Result {
        public String coursePlan;
        public String courseName;
        public String coursePrice;
        public String coursePictureUrl;
        /**
         * pendingConfirm and hasConfirmed are floats, so fractional values such as 1.5 survive.
         */
        public float pendingConfirm;
        public int courseType;
        public String stuMessage;
        public int courseWay;
        public String orderTimeStr;
        public long studentNumber;
        public int courseRule;
        public long courseId;
        public String mobile;
        public int buyCount;
        public String studentName;
        public String remark;
        public String className;
        public long purchaseId;
        public int orderStatus;
        public String courseTotalPrice;
        public String realIncome;
        public float hasConfirmed;
        public String key;


        public String refundReason;
        public String appleChannelCost;
        public String poundage;
        public String coupon;
    }

    @Override
    public Object getResult() {
        // Returns an empty Result when data is null, so callers read 0 and null fields (courseId
        // 0, courseName null) instead of getting null.
        return data == null ? new Result() : data;
    }
}
