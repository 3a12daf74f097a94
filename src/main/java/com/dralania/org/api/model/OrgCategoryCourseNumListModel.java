/*
 * Describes a list of course counts per group. The outer object holds a Result in data, and that
 * Result holds an array of Data rows. Each row pairs a group id and name with a course count.
 * getResult returns data and Result.getList returns its array, so both are null until something
 * sets them.
 */
package com.dralania.org.api.model;

import com.dralania.common.api.model.BaseListResultDataModel;
import com.dralania.common.api.model.BaseListResultModel;
import com.dralania.common.api.model.BaseResultModel;

import java.io.Serializable;

public class OrgCategoryCourseNumListModel extends BaseResultModel implements Serializable {
    public static final String CACHE_KEY = "org_category_course_num_list";

    /**
     * One row: groupId is a long, groupName is a string, and courseNum is an int that starts at 0.
     */
    public static class Data extends BaseListResultDataModel implements Serializable {

        public long groupId;
        public String groupName;
        public int courseNum;

    }

    public static class Result extends BaseListResultModel implements Serializable {

        public Data[] list;
        @Override
        public Data[] getList() {
            return list;
        }


    }

    public Result data;
    @Override
    public Result getResult(){
        return this.data;
    }


}
