/*
 * Describes a list of recommended courses. getResult returns data, and Result.getList returns its
 * Data array. Each row holds the course id, name, photo, teacher, begin time, two urls, type,
 * lesson way, the recommend flag and recommendId, group name, student counts and two prices. It
 * has much the same shape as OrgCourseListModel.Data, but with no groupId, courseStudents or
 * checked flags, and neither type here is Serializable.
 */
package com.dralania.org.api.model;

import com.dralania.common.api.model.BaseListResultDataModel;
import com.dralania.common.api.model.BaseListResultModel;
import com.dralania.common.api.model.BaseResultModel;

public class RecommendCourseListModel extends BaseResultModel {
    public static final String CACHE_KEY = "recommend_course_list";

    public static class Data extends BaseListResultDataModel {

        public String beginTime;
        public String editUrl;
        public int courseType;
        public int lessonWay;
        public boolean recommend;
        public int maxStudent;
        public int purchaseStudent;
        public long id;
        public String groupName;
        public String name;
        public String photo;
        public String teacherName;
        public String url;
        public long recommendId;
        /**
         * originalPrice and price are separate doubles, and this class does not derive one from
         * the other.
         */
        public double originalPrice;
        public double price;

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
