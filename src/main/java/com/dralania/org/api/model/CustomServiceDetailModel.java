/*
 * Carries one support contact's easemob_name, avatar and name under CACHE_KEY; getResult returns
 * data as it stands, which is null when absent.
 */
package com.dralania.org.api.model;

import com.dralania.common.api.model.BaseResultModel;

public class CustomServiceDetailModel extends BaseResultModel {

    public static final String CACHE_KEY = "custom_service";

    public Result data;

    public static class Result {
        public String easemob_name;
        public String avatar;
        public String name;
    }

    @Override
    public Object getResult() {
        return data;
    }
}
