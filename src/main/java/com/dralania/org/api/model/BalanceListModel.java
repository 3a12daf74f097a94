/*
 * Paged list of balance log entries. Result plugs into BaseListResultModel by returning Data[]
 * from getList, and additional carries the total_money sum for the list.
 */
package com.dralania.org.api.model;

import com.dralania.common.api.model.BaseListResultDataModel;
import com.dralania.common.api.model.BaseListResultModel;
import com.dralania.common.api.model.BaseResultModel;

public class BalanceListModel extends BaseResultModel {
	public static final String CACHE_KEY = "balance_list";

	public Result data;

	/**
	 * The return type is narrowed to Result, so callers reach list and additional without a cast.
	 */
	@Override
	public Result getResult() {
		return data;
	}

	public static class Result extends BaseListResultModel {
		public Data[] list;

		@Override
		public Data[] getList() {
			return list;
		}

		public Additional additional;
	}

	public static class Additional{
		public double total_money;
	}

	public static class Data extends BaseListResultDataModel {
		public int opType;
		/**
		 * Money comes as a string, so it is shown as sent rather than computed on.
		 */
		public String opMoney;
		/**
		 * 参考T_StudentfinanceLog定义，0：注册赠送1：申请退款
		 * 2：退款被拒 3：退款退回4：退款成功5：电子钱包支付6：微信支付
		 * 7：充值 8：线下支付 9-9999:新版（神策）
		 */
		public String opTypeName;
		public String opDesc;
		public String opInfo;
		public long createTime;
	}
}
