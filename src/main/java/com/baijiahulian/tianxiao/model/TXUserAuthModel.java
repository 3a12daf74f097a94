/*
 * Holds the same fields as TXUserAccountModel, but they are named exactly as the JSON keys, so no
 * @SerializedName is needed.
 */
package com.baijiahulian.tianxiao.model;

public class TXUserAuthModel extends TXDataModel {

    public long user_id;
    public String name;
    public String short_name;
    public String avatar;
    public String hotline;
    public String url;
    public String home_page;
    public long user_number;
    public String im_token;
    public String auth_token;
    public int step;
    public String msg;
}
