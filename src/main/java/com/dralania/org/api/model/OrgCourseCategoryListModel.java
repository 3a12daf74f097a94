/*
 * Describes a list of course categories, each an id and a name. getResult returns data, and
 * Result.getList returns its Data array. The outer class, Result and Data are all Serializable.
 */
package com.dralania.org.api.model;

import com.dralania.common.api.model.BaseListResultDataModel;
import com.dralania.common.api.model.BaseListResultModel;
import com.dralania.common.api.model.BaseResultModel;

import java.io.Serializable;

public class OrgCourseCategoryListModel extends BaseResultModel implements Serializable {
    public static final String CACHE_KEY = "org_course_category_list";

    public static class Data extends BaseListResultDataModel implements Serializable {
        public long id;
        public String name;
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
    public Result getResult() {
        return this.data;
    }


}
