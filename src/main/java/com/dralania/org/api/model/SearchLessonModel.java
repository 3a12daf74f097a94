/*
 * Response model for a lesson list grouped in two levels: getResult returns Result, whose getList
 * yields Data groups, and each group holds a time string plus an array of LessonDetails records.
 */
package com.dralania.org.api.model;

import com.dralania.common.api.model.BaseListResultDataModel;
import com.dralania.common.api.model.BaseListResultModel;
import com.dralania.common.api.model.BaseResultModel;

import java.io.Serializable;

public class SearchLessonModel extends BaseResultModel {


    public static final String CACHE_KEY = "search_lesson_list";
    public static class LessonDetails implements Serializable {
        public String subject;
        public String time;
        public int sid;
        public String teacher_name;
        public String lessonDate;
        public long classCourseNumber;
        //订单id
        public long purchaseId;
        public long tid;
        public int lesson_status;
        public int courseType;
    }
    public static class Data extends BaseListResultDataModel{
        /**
         * Lessons in this group, one LessonDetails per lesson; the array is null until it is
         * assigned.
         */
        public LessonDetails[] data;
        public String time;
    }
    public static class Result extends BaseListResultModel{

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
