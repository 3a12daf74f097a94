/*
 * Reply carrying one URL, typed Result by getResult, which returns null when the reply has no
 * data.
 */
package com.dralania.org.api.model;

import com.dralania.common.api.model.BaseResultModel;

public class CreateConfirmMoneyUrlModel extends BaseResultModel {
	

	public Result data;

	@Override
	public Result getResult() {
		return data;
	}

	public static class Result{
		public String url;
	}
}
