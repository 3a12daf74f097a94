/*
 * Group summary used inside contact and polling results; unlike most models here, it does not
 * extend BaseResultModel.
 */
package com.baijiahulian.hermes.engine.models;

public class GroupModel {

    public int membercount;
    public String avatar;
    public int owner_role;
    public String description;
    public long group_id;
    public String group_name;
    public long owner_id;
    public String name_header;

    public int push_status;

    public String remark_name;
    public String remark_header;
    public long join_time;
}
