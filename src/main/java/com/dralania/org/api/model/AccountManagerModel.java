/*
 * Reply model whose getResult returns an adviser's name, avatar, mobile and introduction together
 * with a member flag, or null when the reply carried no data.
 */
package com.dralania.org.api.model;

import com.dralania.common.api.model.BaseResultModel;

public class AccountManagerModel extends BaseResultModel {
    public Result data;

    @Override
    public Object getResult() {
        return data;
    }

    public static class Result {
        public String adviser;
        public String adviserAvatar;
        public String adviserMobile;
        public String introduction;
        public boolean member;
    }
}
