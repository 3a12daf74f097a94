/*
 * Reply model holding one float money threshold, typed Result by getResult and cached under
 * CACHE_KEY.
 */
package com.dralania.org.api.model;

import com.dralania.common.api.model.BaseResultModel;

public class ConfirmMoneyThreshold extends BaseResultModel {
	public static final String CACHE_KEY = "confirm_money_threshold";

	public Result data;

	@Override
	public Result getResult() {
		return data;
	}
	
	public static class Result{
		public float money;
	}

}
