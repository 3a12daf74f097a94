/*
 * Wraps a single group id in Result under data. getResult returns data typed as Object, so callers
 * must cast it to Result to read groupId.
 */
package com.dralania.org.api.model;

import com.dralania.common.api.model.BaseResultModel;

public class OrgCourseCategoryModel extends BaseResultModel {
    public static final String CACHE_KEY = "org_course_category";

    public static class Result {
        public long groupId;

    }

    public Result data;

    @Override
    public Object getResult() {
        return data;
    }
}
