package com.dralania.org.api.model;

import com.dralania.common.api.model.BaseResultModel;

import java.util.Date;

/**
 * Detail of one purchase together with its booked time slots.
 */
public class ConfirmTimeOrderDetailModel extends BaseResultModel {

    public Result data;

    @Override
    public Result getResult() {
        return data;
    }

    /**
     * 预约课程时间单
     */
    public static class Order {
        public String serial_number;//订单号
        public String purchase_id;//课程记录id
        /**
         * Date fields rely on the Gson date setup used elsewhere to parse unix timestamps.
         */
        public Date start_time;//上课时间
        public Date end_time;//下课时间
        public float length;//课程时长
        public float money;//课程金额 单位：元
    }

    /**
     * 课程基本信息
     */
    public static class Detail {
        public long user_id;
        public String user_name;
        public String user_avatar_url;//学生头像地址
        public String subject_name;//课程标签+款项描述   例：该生报名[钢琴]课程审至[2015年06月]
        public String lesson_way;//上课方式
        public String teacher_user_name;//老师名字
        public String teacher_avatar_url;//老师头像地址
        public float total_length;//【未使用老版数据可不使用】铁铂学生该生总服务时长 单位：小时
        public float last_length;//【未使用老版数据可不使用】铁铂学生该生剩余服务时长  单位：小时
        public Date create_time;//创建时间  unix 时间戳
        public float last_pay_money;//剩余付费金额 单位：元
        /**
         * A double, while the other amounts in this class are floats.
         */
        public double pay_money;//付费  单位：元
        public float allow_lesson_length;//确认时长
        public String purchase_id;//课程记录id
    }

    public static class Result {
        /**
         * Null or empty when no slots are booked.
         */
        public Order[] order;//预约课程时间单
        public Detail detail;//课程基本信息
    }
}
