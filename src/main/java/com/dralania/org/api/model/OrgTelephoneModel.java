/*
 * Wraps a single mobile string in Result. getResult returns data as Object, which is null until
 * data is set.
 */
package com.dralania.org.api.model;

import com.dralania.common.api.model.BaseResultModel;

public class OrgTelephoneModel extends BaseResultModel {
    public static final String cache_key = "org_telephone_model";

    public Result data;

    public static class Result {
        public String mobile;
    }

    public Object getResult() {
        return data;
    }
}
