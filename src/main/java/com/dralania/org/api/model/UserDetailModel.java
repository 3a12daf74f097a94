/*
 * User detail response whose getResult returns data, a Result of identity, contact, avatar and
 * messaging fields, or null while data is unset.
 */
package com.dralania.org.api.model;

import com.dralania.common.api.model.BaseResultModel;

public class UserDetailModel extends BaseResultModel {

    public static class Result {
        public long user_number;
        public String user_name;
        public String user_name_cut;
        //机构备注名称
        public String remark_name;
        //机构头像名称
        public String avatar;
        //手机号
        public String mobile;

        //机构教师标识
        public String teacher_auth_token;

        /**
         * An int code for the kind of user; this class does not define its values.
         */
        public int user_type;

        //环信用户名
        public String easemob_name;

        public String header;

        public String home_page;
    }

    public Result data;

    @Override
    public Object getResult() {
        return data;
    }
}
