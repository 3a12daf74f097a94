/*
 * Wraps one string value in Result. getResult returns data as Object, which is null until data is
 * set.
 */
package com.dralania.org.api.model;

import com.dralania.common.api.model.BaseResultModel;

public class RecommendStudentPhoneModel extends BaseResultModel {
    public static class Result {
        public String value;

    }

    public Result data;

    @Override
    public Object getResult(){
        return this.data;
    }
}
