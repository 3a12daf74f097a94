/*
 * Holds account details returned in data: user id and number, home page, avatar, name, hotline,
 * short name, a msg, a url and an int step. It also holds the auth_token and im_token strings.
 * data is private, so it is set through setResult and read through getResult.
 */
package com.dralania.org.api.model;

import com.dralania.common.api.model.BaseResultModel;

public class RegistModel extends BaseResultModel {


    private Result data;


    public static class Result {
        public long user_id;
        public long user_number;

        public String home_page;
        public String avatar;

        public String name;
        public String hotline;

        public String auth_token;
        public String im_token;

        public String short_name;
        public String msg;
        public String url;
        /**
         * step is an int, and this class defines no constants for its values.
         */
        public int step;

    }

    @Override
    public Result getResult() {
        return data;
    }

    public void setResult(Result data) {
        this.data = data;
    }

}
