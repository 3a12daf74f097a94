/*
 * Paged teacher list response: getResult returns Result, whose getList yields Data entries that
 * each describe one teacher, and CACHE_KEY is a fixed string key for the list.
 */
package com.dralania.org.api.model;

import com.dralania.common.api.model.BaseListResultDataModel;
import com.dralania.common.api.model.BaseListResultModel;
import com.dralania.common.api.model.BaseResultModel;

import java.io.Serializable;

public class TeacherListModel extends BaseResultModel {
    public static final String CACHE_KEY = "teacher_list";
    public static class Data extends BaseListResultDataModel implements Serializable{
        public long teacherId;              //老师id
        public String avatar;               //老师头像
        public String teacherHomepageUrl;   //老师主页地址
        public String teacherUrl;           //老师课表地址
        public String teacherName;          //老师姓名
        public String createTime;           //录入时间
        /**
         * The counts are Strings, so they must be parsed before comparing or summing.
         */
        public String deliverCoursesCount;  //授课数目
        public String commentCount;         //评价条数
        public String summary;              //个人简介
        public String mobile;               //手机号
        /**
         * Both flags default to false and are mutable fields, so selection and recommendation
         * state can be set on the item itself.
         */
        public boolean isChecked = false;   //是否被选择
        public boolean isRecommend = false; //是否是被推荐的老师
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
    public Result getResult() {
        return data;
    }
}
