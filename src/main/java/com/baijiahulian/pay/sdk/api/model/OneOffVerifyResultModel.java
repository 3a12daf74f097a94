/*
 * Response to a one-off verification, carrying a token and an integer third_type, returned
 * together by getResult.
 */
package com.baijiahulian.pay.sdk.api.model;

public class OneOffVerifyResultModel extends BaseResultModel {

    public static class Data {
        public String token;
        public int third_type;
    }

    public Data data;


    @Override
    public Object getResult() {
        return this.data;
    }
}
