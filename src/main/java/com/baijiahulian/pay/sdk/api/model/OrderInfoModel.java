/*
 * Checkout description for one purchase: the order, a balance option, master and other groups of
 * pay ways, account extras such as whether a pay password exists, and the user's bound cards.
 * getResult returns the whole Data tree. Only OrderInfo and BankInfo implement Serializable, so
 * only those parts can be passed on through serialization. The close flags on both pay-way group
 * types start as false and are never set anywhere in this code.
 */
package com.baijiahulian.pay.sdk.api.model;

import java.io.Serializable;

public class OrderInfoModel extends BaseResultModel {


    public static class PayWayHelp {
        public String title;
        public String content;
    }

    public static class PayWay {
        public String id;
        public String name;
        public String icon;
        public String tips;
        public String action; //credit_pay:需要先绑卡, pcredit_pay:不需用绑卡，charge:充值
        public boolean recommend; //推荐
    }

    public static class BalancePayWays {

        public String title;
        public String icon;
        public String help;
        public String action;
        public boolean can_use_balance; //是否需要充值，如不可用额充值
        public boolean close = false;
    }

    public static class SupportPayWays {
        public String title;
        public PayWayHelp help; //付款帮助提示
        public PayWay[] list;
        public boolean close = false;
    }

    public static class UserInfo {
        public String name;
        public String owner_id;
    }

    public static class Additional {

        public boolean has_pay_password;
        public String agreement_web_url; //支付协议地址
        public String pay_key_web_url; //设置支付密码地址
        public UserInfo user_info; //用户信息
    }

    public static class BankInfo implements Serializable{
        public String title; //标题
        public String card_no; //卡号
        public String card_type; //返回列表时用于确认card_exp
        public String owner_mobile; //绑卡支付时发送短信用
        /**
         * Unlike the String card_exp in CardInfoModel, this is a boolean flag and carries no
         * expiry value.
         */
        public boolean card_exp; //是否需要输入后四位
        public String unique_id;
        public String card_id;
        public String card_no_mask_mid; //中间掩码部分
        public String card_name; //返回列表时用于锁定select
        public String icon_url; //银行icon
        public int pay_flag; //1可以支付，0不能支付
        /**
         * Both limits are whole fen, so a pay_each of 500000 means a single payment of at most
         * 5000 yuan.
         */
        public int pay_day; //单日限额，分为单位
        public int pay_each; //单笔限额，分
        public int use_passwd; //是否需要支付密码，0:不支持，1:必须
    }

    public static class OrderInfo implements Serializable {
        public long purchase_id; //id
        public String purchase_name; //购买项目名称
        public String teacher_name; //老师
        public String course_name; //课程
        /**
         * The type is boxed, so the value is null until it is set. In fen, a value of 1999.0 means
         * 19.99 yuan.
         */
        public Float need_pay_money; //需要支付的金额 单位:分
        public String notice; //提示：仅供参考
    }

    public static class Data {
        public OrderInfo order;
        public BalancePayWays balance;
        public SupportPayWays master;
        public SupportPayWays other;
        public Additional additional;
        /**
         * The array is never initialized here, so check it for null as well as for zero length
         * before listing cards.
         */
        public BankInfo[] bank_list;
    }

    public Data data;

    @Override
    public Object getResult() {
        return this.data;
    }

}
