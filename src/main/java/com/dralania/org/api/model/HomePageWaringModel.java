/*
 * Carries a home-page warning: a QR code string and an ordered list of content lines, some marked
 * as titles.
 */
package com.dralania.org.api.model;

import com.dralania.common.api.model.BaseResultModel;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class HomePageWaringModel extends BaseResultModel implements Serializable {

    public Result data;

    public static class Result {
        public String qrcode;
        public List<WarningContentModel> itemList;
    }

    public static class WarningContentModel {
        @SerializedName("title")
        public boolean isTitle;
        @SerializedName("cotent")
        public String content;
    }

    @Override
    public Object getResult() {
        // Falls back to an empty Result, so callers get a non-null object whose qrcode and
        // itemList are null.
        return data == null ? new Result() : data;
    }
}
