/*
 * Reply model with a comment count and an expiry time. getResult is typed Result, so no cast is
 * needed.
 */
package com.dralania.org.api.model;

import com.dralania.common.api.model.BaseResultModel;
import com.google.gson.annotations.SerializedName;

public class CommentCountModel extends BaseResultModel {

    public Result data;

    @Override
    public Result getResult() {
        return data;
    }

    public static class Result {
        public int count;

        /**
         * SerializedName maps the snake_case JSON key pre_time onto this camelCase field.
         */
        @SerializedName("pre_time")
        public long preTime;//到期的时间
    }
}
