/*
 * Reply model for one bound bank card, cached under CACHE_KEY. getResult returns its icon, bank
 * name, id and card numbers, plus the withdrawal limit, remaining count and message.
 */
package com.dralania.org.api.model;

import com.dralania.common.api.model.BaseResultModel;

public class BankInfoModel extends BaseResultModel {
	public static final String CACHE_KEY = "bank_info";

	public Result data;

	@Override
	public Object getResult() {
		return data;
	}

	public static class Result {
		public String icon_url;
		public String bankName;
		public long id;
		public String bankNo;
		public String cardNum;
		public int drawLimit;
		public int drawLeft;
		public String drawMsg;
	}
}
