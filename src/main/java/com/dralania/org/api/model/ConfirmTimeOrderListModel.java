/*
 * Paged list of time-confirmation orders, one Data per student purchase. Each entry holds student
 * and teacher identity, lesson way, creation time, total and remaining hours, and order and
 * remaining amounts. Data is Serializable so a single entry can be handed on whole, and its Date
 * field is Serializable as well.
 */
package com.dralania.org.api.model;

import com.dralania.common.api.model.BaseListResultDataModel;
import com.dralania.common.api.model.BaseListResultModel;
import com.dralania.common.api.model.BaseResultModel;

import java.io.Serializable;
import java.util.Date;

public class ConfirmTimeOrderListModel extends BaseResultModel {

    public Result data;

    @Override
    public Result getResult() {
        return data;
    }

    public static class Result extends BaseListResultModel {
        public Data[] list;

        @Override
        public Data[] getList() {
            return list;
        }
    }

    public static class Data extends BaseListResultDataModel implements Serializable {
        public long user_id;//学生id
        public String user_avatar_url;//学生头像
        public String user_name;//学生名
        public String subject_name;//课程标签+款项描述   例：该生报名[钢琴]课程审至[2015年06月]
        public String lesson_way;//上课方式
        public String teacher_user_name;//老师名字
        public String purchase_id;//总课程id
        public String teacher_avatar_url;//老师头像
        /**
         * Date is parsed from the reply, so the parser must turn the server value into a Date.
         */
        public Date create_time;//创建时间  unix时间戳
        public float total_length;//总服务时长 单位：小时
        public float last_length;//剩余服务时长 单位：小时
        public double pay_money;//订单金额 单位：元
        public float last_pay_money;//剩余金额  单位：元
        /**
         * This starts at -1 rather than 0, so a field never filled in stays apart from a 0 sent by
         * the server.
         */
        public int use_plat_ensure = -1;//是否铁铂账面托管   内部使用
    }

}
