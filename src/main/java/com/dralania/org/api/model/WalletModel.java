/*
 * Serializable wallet snapshot built on the pay SDK's BaseResultModel: data groups account
 * balances, the bank card list, any debt notice and withdrawal limits, read and written through
 * getData and setData rather than a getResult override.
 */
package com.dralania.org.api.model;

import com.baijiahulian.pay.sdk.api.model.BaseResultModel;

import java.io.Serializable;
import java.util.List;

public class WalletModel extends BaseResultModel implements Serializable {

    public static final String CACHE_KEY = "wallet_info";

    public Data data;


    public static class BankItem implements Serializable{
        public String bank_no; // 卡号
    }

    public static class Bank implements Serializable{
        public List<BankItem> withdraw_list;
    }

    public static class Owe implements Serializable{
        public double owemoney; // 欠款金额
        public String msg; // 消息
        public String url; // 页面url
    }


    // 账户信息
    public static class Account_info implements Serializable{
        /**
         * Money amounts are Strings, so they must be parsed before any arithmetic.
         */
        public String balance; // 机构余额
        public String income; // 总收入
        public String week_income; // 七天收入
        public String expected_earning; // 预期收益
        public String month_income; // 30天收入
        /**
         * An int flag rather than a boolean; this class does not say which value shows the module.
         */
        public int is_tx; // 是否显示提现模块
    }

    // 提现限制
    public static class Draw_limit implements Serializable {
        public int drawLimit;// 管理员设置的提现次数限制
        /**
         * No rule in this class keeps drawLeft at or below drawLimit.
         */
        public int drawLeft;// 剩余提现次数
    }

    public static class Data implements Serializable {
        public Account_info account_info;
        public Bank bank;
        public Owe owe;
        public Draw_limit draw_cash_limit;
    }

    public Data getData() {
        return data;
    }

    public void setData(Data data) {
        this.data = data;
    }
}
