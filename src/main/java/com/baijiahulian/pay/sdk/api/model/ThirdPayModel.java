/*
 * Response that starts a third-party payment. Data holds pay_type plus several payloads: plain
 * query strings, WeChat-style app signing fields in WeixinResult, and a UnionPay transaction
 * number with its order number and time in UnionPayResult. Which payloads are filled depends on
 * the server reply, so callers check pay_type and test for null before reading one.
 */
package com.baijiahulian.pay.sdk.api.model;

public class ThirdPayModel extends BaseResultModel {

    public static class UnionPayResult {
        public String tn;
        public String orderNumber;
        public String orderTime;
    }
    public static class WeixinResult {
        public String appid;
        public String partnerid;
        public String prepayid;
        /**
         * The name is packageValue because package is a reserved word in Java and cannot be used
         * as a field name.
         */
        public String packageValue;
        public String noncestr;
        public String timestamp;
        public String sign;
    }

    public static class Data {
        public int pay_type;
        public String query_unionpay;
        public String query;
        public WeixinResult query_weixin;
        public UnionPayResult query_unionpays;
    }

    public Data data;

    @Override
    public Object getResult() {
        return this.data;
    }

}
