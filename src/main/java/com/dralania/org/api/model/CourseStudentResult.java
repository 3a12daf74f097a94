/*
 * Reply model for a course's student page. getResult falls back to an empty Result when data is
 * absent.
 */
package com.dralania.org.api.model;

import com.dralania.common.api.model.BaseResultModel;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class CourseStudentResult extends BaseResultModel {

    public Result data;

    @Override
    public Object getResult() {
        return data == null ? new Result() : data;
    }

    public static class Result {
        public List<CourseStudentModel> studentList;

        public PageModel pager;

        public int role;

        /**
         * SerializedName reads the capitalised OrgClassCourseInfo key into courseInfo.
         */
        @SerializedName("OrgClassCourseInfo")
        public CourseModel courseInfo;
    }
    
}
