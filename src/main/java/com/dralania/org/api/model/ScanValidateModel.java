/*
 * Response model whose getResult returns data, a Result that pairs an int type with a string
 * value, or null while data is unset.
 */
package com.dralania.org.api.model;

import com.dralania.common.api.model.BaseResultModel;

public class ScanValidateModel extends BaseResultModel {

    @Override
    public Object getResult() {
        return data;
    }

    public static class Result {
        public int type;
        public String value;
    }

    public Result data;
}
