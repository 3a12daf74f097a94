/*
 * Response that carries data holding the new purchase id and the platform trade number, both as
 * longs.
 */
package com.baijiahulian.pay.sdk.api.model;

/**
 * 锁卡（生成vip订单）返回结构体
 */
public class CreateVipModel extends BaseResultModel {

    public static class Data {
        public long purchase_id;
        public long platform_trade_no;
    }

    public Data data;

    @Override
    public Object getResult() {
        return this.data;
    }
}
