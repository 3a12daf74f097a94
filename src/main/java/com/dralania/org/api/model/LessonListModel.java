/*
 * Models a paged lesson list; each Data row names teacher, subject, course and purchase ids, a
 * lesson status, course type and time string. getResult returns data, which may be null.
 */
package com.dralania.org.api.model;

import com.dralania.common.api.model.BaseListResultDataModel;
import com.dralania.common.api.model.BaseListResultModel;
import com.dralania.common.api.model.BaseResultModel;

import java.io.Serializable;

public class LessonListModel extends BaseResultModel {

    public static final String CACHE_KEY ="lesson_list";

    public Result data;

    public static class Result extends BaseListResultModel {

        public Data[] list;

        @Override
        public Data[] getList() {
            return list;
        }
    }

    /**
     * Serializable so a row can move whole through Java serialization; ids are long to stay exact
     * past the int range.
     */
    public static class Data extends BaseListResultDataModel implements Serializable{

        public long tid;
        public String teacher_name;
        public long sid;
        public String subject;
        public long classCourseNumber;
        public long purchaseId;
        public int lesson_status;
        public int courseType;
        public String time;
    }

    @Override
    public Result getResult() {
        return data;
    }
}
