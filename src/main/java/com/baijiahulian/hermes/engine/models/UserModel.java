/*
 * One user in contact and polling results; remark_name and remark_header sit beside user_name and
 * name_header.
 */
package com.baijiahulian.hermes.engine.models;

public class UserModel {
    public long user_number;
    public int user_role;
    public String avatar;
    public int online_status;
    public String user_name;
    public String name_header;
    public long update_time;

    public String remark_name;
    public String remark_header;
}
