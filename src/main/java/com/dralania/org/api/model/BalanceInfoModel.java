/*
 * Reply model for an account's balance, cached under CACHE_KEY. getResult returns totals, bound
 * cards, withdrawal limits and any owed-money notice. Every nested class is Serializable, as Java
 * serialization requires for each object the Result reaches.
 */
package com.dralania.org.api.model;

import com.dralania.common.api.model.BaseResultModel;

import java.io.Serializable;

public class BalanceInfoModel extends BaseResultModel implements Serializable{
	public static final String CACHE_KEY = "balance_info";

    public Result data;

    @Override
    public Object getResult() {
        return data;
    }

    public static class Result implements Serializable{
        public double balance;//余额
        public BindBank[] bank;//结算银行卡
        public double currentWeekIncome;//本周收入
        public double currentMonthIncome;//本月收入
        public double freezeMoney;//冻结金额（成功支付但未完成教程，无法被提现）
        /**
         * By the comment, income equals balance plus freezeMoney. For example, balance 80 and
         * freezeMoney 20 give income 100.
         */
        public double income;//学生成功支付后，机构可分成的总金额。可结算提现的范围（balance + freezeMoney = income）
        public long drawLimit;//提现上限
        public long drawLeft;//本月结算次数（例如| 一个月结算三次 ）
        /**
         * This is set only when money is owed; it holds the amount with a message and a URL.
         */
        public OweInfo oweinfo;
        public double expectedEarning;
    }

    public static class OweInfo implements Serializable{
        public double owemoney;
        public String msg;
        public String url;
    }

    public static class BindBank implements Serializable{
        public long id;
        public String bankNo;//银行卡号
    }
}
