/*
 * Reply after binding a card. getResult returns the registered phone and card number, and only
 * Result, not the outer model, is Serializable.
 */
package com.dralania.org.api.model;

import com.dralania.common.api.model.BaseResultModel;

import java.io.Serializable;

public class BindBankCardModel extends BaseResultModel {
	

	public Result data;

	@Override
	public Object getResult() {
		return data;
	}

	public static class Result implements Serializable{
		public String phone;//机构注册手机号
		public String bankNo;//所绑定的银行卡号
	}
}
