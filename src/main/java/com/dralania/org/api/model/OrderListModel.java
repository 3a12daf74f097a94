/*
 * Models a paged order list; each Data row carries course, teacher and student names, status,
 * totals, pay type and creation time. getResult returns data, which may be null.
 */
package com.dralania.org.api.model;

import com.dralania.common.api.model.BaseListResultDataModel;
import com.dralania.common.api.model.BaseListResultModel;
import com.dralania.common.api.model.BaseResultModel;

public class OrderListModel extends BaseResultModel {

    public static final String CACHE_KEY = "order_list";

    public Result data;

    public static class Result extends BaseListResultModel {
        public Data[] list;

        @Override
        public Data[] getList() {
            return list;
        }
    }

    public static class Data extends BaseListResultDataModel {
        public int sex;
        public String courseName;
        public String teacherDomain;
        public String teacherName;
        public String studentName;
        public long teacherId;
        /**
         * purchaseId is a String here but a long in OrderModel and OrderDetailModel.Result, so
         * convert before matching.
         */
        public String purchaseId;
        public int status;
        /**
         * total is a double and totalHours a float, unlike the string prices in OrderDetailModel.
         */
        public double total;
        public float totalHours;
        public String payType;
        public int courseType;
        public long createTime;
        public String teacher_avatar;
    }

    @Override
    public Result getResult() {
        return data;
    }
}
