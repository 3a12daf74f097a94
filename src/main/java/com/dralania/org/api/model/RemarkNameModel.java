/*
 * Response model whose getResult hands back data, a Result carrying one header string, or null
 * while data is unset.
 */
package com.dralania.org.api.model;

import com.dralania.common.api.model.BaseResultModel;

public class RemarkNameModel extends BaseResultModel {
    public static class Result {
        public String header;
    }

    public Result data;

    @Override
    public Object getResult() {
        return data;
    }
}
