/*
 * Carries an array of recommend ids as primitive longs in Result.list, returned through getResult.
 * The array stays null when nothing sets it.
 */
package com.dralania.org.api.model;

import com.dralania.common.api.model.BaseResultModel;

public class OrgCourseRecommendIdModel extends BaseResultModel {
    public static final String CACHE_KEY = "org_recommend_id_model";

    public static class Result {
        public long[] list;

    }

    public Result data;

    @Override
    public Result getResult() {
        return data;
    }


}
