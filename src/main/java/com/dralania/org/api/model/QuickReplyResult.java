/*
 * Wraps an array of quick replies with a count, an id and a VIP value, and guarantees a non-null
 * Result from getResult.
 */
package com.dralania.org.api.model;

import com.dralania.common.api.model.BaseResultModel;
import com.google.gson.annotations.SerializedName;

public class QuickReplyResult extends BaseResultModel {
    public static class Result {
        public int count;
        public int id;
        public QuickReplyModel[] list;

        /**
         * The Java field vipLevel is filled from the JSON key vip_number.
         */
        @SerializedName("vip_number")
        public int vipLevel;
    }

    public Result data;

    @Override
    public Object getResult(){
        // When data is null, this returns a new empty Result with count 0 and list null instead of
        // null. Each such call builds a fresh object, so changes to it are not kept.
        return this.data == null ? new Result() : this.data;
    }

}
