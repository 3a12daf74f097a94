/*
 * One auto-response entry; Gson maps create_time to createTime, and the other fields keep their
 * JSON names.
 */
package com.baijiahulian.hermes.engine.models;

import com.google.gson.annotations.SerializedName;

public class AutoResponseModel extends BaseResultModel {

    @SerializedName("create_time")
    public String createTime;
    public String content;
    public long id;
    public boolean selected;
}
