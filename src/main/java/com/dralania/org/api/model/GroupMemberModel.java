/*
 * Splits a group's members into student and teacher arrays of ContactListModel.Data; getResult
 * returns data, null when absent, and either array may be null.
 */
package com.dralania.org.api.model;

import com.dralania.common.api.model.BaseResultModel;

public class GroupMemberModel extends BaseResultModel {

    public static final String CACHE_KEY = "group_member_list";

    public Result data;
    
    public static class Result {
        public ContactListModel.Data[] student;
        public ContactListModel.Data[] teacher;
    }

    @Override
    public Result getResult() {
        return data;
    }
}
