/*
 * Response to a bind-card payment; its only payload is the pay_flag inside data, which getResult
 * returns.
 */
package com.baijiahulian.pay.sdk.api.model;

public class BindCardPayResultModel extends BaseResultModel {
    public Data data;

    public static class Data {
        public int pay_flag;
    }

    @Override
    public Object getResult() {
        return this.data;
    }
}
