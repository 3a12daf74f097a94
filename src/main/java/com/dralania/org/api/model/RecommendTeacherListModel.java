/*
 * Describes a list of recommended teachers. getResult returns data, and Result.getList returns its
 * Data array. Each row has a long id and a long user_id, a photo, name, mobile, create time and
 * two urls.
 */
package com.dralania.org.api.model;

import com.dralania.common.api.model.BaseListResultDataModel;
import com.dralania.common.api.model.BaseListResultModel;
import com.dralania.common.api.model.BaseResultModel;

public class RecommendTeacherListModel extends BaseResultModel {
    public static final String CACHE_KEY = "recommend_teacher_list";

    public static class Data extends BaseListResultDataModel {


        public long id;
        public long user_id;

        public String photo;
        public String name;
        /**
         * commentCount and deliverCoursesCount are strings, not ints, so any numeric use needs
         * parsing by the caller.
         */
        public String commentCount;
        public String deliverCoursesCount;
        public String createTime;
        public String mobile;
        public String teacherHomepageUrl;
        public String teacherUrl;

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
        return this.data;
    }


}
