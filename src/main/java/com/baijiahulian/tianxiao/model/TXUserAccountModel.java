/*
 * Account fields filled from snake_case JSON keys, with each key mapped onto a camelCase field by
 * @SerializedName.
 */
package com.baijiahulian.tianxiao.model;

import com.google.gson.annotations.SerializedName;

/**
 * 登录注册返回的用户信息
 */
public class TXUserAccountModel extends TXDataModel {

    /**
     * Numeric fields whose keys are absent from the JSON keep their Java defaults (0), so zero can
     * mean either missing or truly zero.
     */
    @SerializedName("user_id")
    public long userId;
    @SerializedName("name")
    public String name;
    @SerializedName("short_name")
    public String shortName;
    @SerializedName("avatar")
    public String avatar;
    @SerializedName("hotline")
    public String hotline;
    @SerializedName("url")
    public String url;
    @SerializedName("home_page")
    public String homePage;
    @SerializedName("user_number")
    public long userNumber;
    @SerializedName("im_token")
    public String imToken;
    @SerializedName("auth_token")
    public String authToken;
    @SerializedName("step")
    public int step;
    @SerializedName("msg")
    public String msg;

}
