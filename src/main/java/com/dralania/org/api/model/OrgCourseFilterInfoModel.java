/*
 * Holds three arrays of id and name options: lessonWays, courseStatus and subjects. getResult
 * returns data as a Result.
 */
package com.dralania.org.api.model;

import com.dralania.common.api.model.BaseResultModel;

public class OrgCourseFilterInfoModel extends BaseResultModel {
    public static final String CACHE_KEY = "org_course_filter_info";

    /**
     * One option. The same id and name pair serves all three arrays.
     */
    public static class FilterInfo {
        public long id;
        public String name;
    }

    public static class Result {
        public FilterInfo[] lessonWays;
        public FilterInfo[] courseStatus;
        public FilterInfo[] subjects;
    }

    public Result data;

    @Override
    public Result getResult() {
        return data;
    }


}
