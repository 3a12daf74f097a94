/*
 * Response model whose getResult returns data, a Result carrying a single int auth, or null while
 * data is unset.
 */
package com.dralania.org.api.model;

import com.dralania.common.api.model.BaseResultModel;

public class VerifyPasswordModel extends BaseResultModel {

    public static class Result {
        public int auth;
    }

    public Result data;

    @Override
    public Object getResult() {
        return data;
    }
}
