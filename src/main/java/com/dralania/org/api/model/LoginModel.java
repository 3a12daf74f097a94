/*
 * Holds the login reply: user identity, display names, avatar, tokens, hotline, entry page, audit
 * status and onboarding step.
 */
package com.dralania.org.api.model;

import com.dralania.common.api.model.BaseResultModel;

/**
 * 登录返回model
 */
public class LoginModel extends BaseResultModel {
    public Result data;

    public static class Result {
        /**
         * The cache key sits on Result rather than on LoginModel, so it is referenced as
         * LoginModel.Result.cache_key.
         */
        public static final String cache_key = "login_model_result";
        public long user_id;
        public long user_number;
        public String name;
        public String short_name;
        public String url;
        public String avatar;
        public String im_token;
        public String auth_token;
        public String hotline;
        // 入口地址
        public String home_page;
        // 机构审核状态
        public int audit_status;
        // 入驻机构具体步骤
        public int step;
        public String msg;
    }

    @Override
    public Object getResult() {
        return data;
    }
}
