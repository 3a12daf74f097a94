/*
 * Paged course list response: getResult returns Result, whose getList gives Data items, each with
 * string ids, a name and a Price of four float amounts.
 */
package com.dralania.org.api.model;

import com.dralania.common.api.model.BaseListResultDataModel;
import com.dralania.common.api.model.BaseListResultModel;
import com.dralania.common.api.model.BaseResultModel;

import java.io.Serializable;

public class TeacherCourseListModel extends BaseResultModel {
    /**
     * data : {"list":[{"course_id":"538","name":"12","subject_id":"42","price":{"student":0.1,"teacher":95761,"online":95761,"discuss":95761}}],"total_count":1,"has_more":0,"next_page":0}
     */

    public Result data;

    @Override
    public Result getResult() {
        return data;
    }

    /**
     * Float fields keep about seven significant digits, so 95761 in the sample is stored exactly
     * while 0.1 is stored as the nearest float value.
     */
    public static class Price implements Serializable {
        /**
         * student : 0.1
         * teacher : 95761.0
         * online : 95761.0
         * discuss : 95761.0
         */
        public float student;
        public float teacher;
        public float online;
        public float discuss;
    }
    public static class Data extends BaseListResultDataModel implements Serializable{
        public String course_id;
        public String name;
        public String subject_id;
        public Price price;
    }
    public static class Result extends BaseListResultModel {
        public Data[] list;
        @Override
        public Data[] getList() {
            return list;
        }
    }
}
