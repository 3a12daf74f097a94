/*
 * Institution creation reply: getResult is narrowed to the nested Result type, so callers read
 * getShortName without a cast.
 */
package com.dralania.org.api.model;

import com.dralania.common.api.model.BaseResultModel;

/**
 * Reply to creating an institution.
 */
public class RegistSuccessModel extends BaseResultModel {

    private Result data;

    @Override
    public Result getResult() {
        return data;
    }

    public static class Result {
        /**
         * Read through getShortName; there is no setter, so it is filled only by whatever builds
         * the object from the reply.
         */
        private String short_name;

        public String getShortName() {
            return short_name;
        }
    }
}
