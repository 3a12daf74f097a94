/*
 * Card details returned after binding a card. The stored card record is paired with its bank's
 * name, icon, fast-pay flag and payment limits. Every nested type implements Serializable, so the
 * whole data tree can be written with Java serialization, for example to pass it between screens.
 * getResult hands out the Data object as is.
 */
package com.baijiahulian.pay.sdk.api.model;

import java.io.Serializable;

/**
 * 绑卡之后的卡信息
 */
public class CardInfoModel extends BaseResultModel implements Serializable {

    public static class CardInfo implements Serializable {
        public int id;
        public String card_no;
        public String card_type;
        public String card_exp;
        public String card_phone;
        public String card_name;
        public String card_bank;
        public String card_id_type;
        public String card_id_no;
        public int pay_flag;
        public String user_id;
    }

    public static class BankInfo implements Serializable {
        public String code;
        public String name;
        public String icon_url;
        public boolean pay_fast;
        /**
         * Same limit fields as in ItemBankInfo, where the field comments describe them as the
         * per-payment and per-day limits.
         */
        public int pay_each;
        public int pay_day;
        public String pay_info;
    }

    public static class Data implements Serializable {
        public CardInfo card_info;
        public BankInfo bank_info;
    }

    public Data data;

    @Override
    public Object getResult() {
        return this.data;
    }
}
