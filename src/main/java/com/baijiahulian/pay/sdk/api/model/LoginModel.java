/*
 * Login response carrying mobile, token and expiry time; ApiUtils only uses its arrival to release
 * or fail the requests held for login.
 */
package com.baijiahulian.pay.sdk.api.model;

public class LoginModel extends BaseResultModel {

    public static class Data {
        public String mobile;
        public String token;
        public long expire_time;
    }

    public Data data;

    @Override
    public Object getResult() {
        return this.data;
    }
}
