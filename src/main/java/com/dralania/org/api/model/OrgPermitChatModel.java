/*
 * Reads one int permission value. Gson fills orgPermit from the JSON key org_permit through the
 * SerializedName annotation, and getResult returns data as Object.
 */
package com.dralania.org.api.model;

import com.dralania.common.api.model.BaseResultModel;
import com.google.gson.annotations.SerializedName;

public class OrgPermitChatModel extends BaseResultModel {
    public static final String cache_key = "org_permit_chat";

    public static class Result {
        /**
         * The annotation, not the field name, fixes the JSON key, so the Java field can be renamed
         * without changing what Gson reads.
         */
        @SerializedName("org_permit")
        public int orgPermit;
    }

    public Result data;
    @Override
    public Object getResult(){
        return data;
    }
}
