/*
 * Supported banks, split into deposit-card and credit-card arrays of ItemBankInfo. getResult
 * returns both arrays together.
 */
package com.baijiahulian.pay.sdk.api.model;

public class SupportBankListModel extends BaseResultModel {

    public static class Data {
        public ItemBankInfo[] deposit; //储蓄卡
        public ItemBankInfo[] credit; //信用卡
    }

    public Data data;

    @Override
    public Object getResult() {
        return this.data;
    }

}
