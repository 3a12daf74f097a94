/*
 * Reply model for a paged course list. getResult never returns null, since a missing payload gives
 * an empty Result with null pager and course array.
 */
package com.dralania.org.api.model;

import com.dralania.common.api.model.BaseResultModel;

public class CourseListResult extends BaseResultModel {

    public Result data;

    @Override
    public Object getResult() {
        return data == null ? new Result() : data;
    }

    public static class Result {
        public PageModel pager;
        public CourseModel[] data;
    }
}
