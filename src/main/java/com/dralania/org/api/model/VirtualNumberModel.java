/*
 * Response model pairing a virtual number with a mobile number; getResult never returns null.
 */
package com.dralania.org.api.model;

import com.dralania.common.api.model.BaseResultModel;

public class VirtualNumberModel extends BaseResultModel {

    public static class Result {
        public String virtualNumber; // 虚拟号码
        public String mobile;
    }

    public Result data;

    @Override
    public Object getResult() {
        // With no data it returns a new empty Result on each call without storing it in data, so
        // the caller sees null fields.
        return data == null ? new Result(): data;
    }
}
