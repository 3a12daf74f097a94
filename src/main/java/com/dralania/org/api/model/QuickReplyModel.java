/*
 * One quick reply: an id and content, plus Gson-mapped fields from the user_number, user_role and
 * create_time keys. createTime stays a string, with no date parsing.
 */
package com.dralania.org.api.model;

import com.google.gson.annotations.SerializedName;

public class QuickReplyModel {

    public int id;

    @SerializedName("user_number")
    public long userNumber;

    public String content;

    @SerializedName("user_role")
    public int userRole;

    @SerializedName("create_time")
    public String createTime;

}
