/*
 * Result declares no fields. getResult returns whatever setResult stored, or null when nothing was
 * stored.
 */
package com.dralania.org.api.model;

import com.dralania.common.api.model.BaseResultModel;

public class RegistSmsGetModel extends BaseResultModel {

	
	private Result data;
	
	public static class Result {

	}

	@Override
	public Result getResult(){
		return data;
	}
	
	public void setResult(Result data){
		this.data = data;
	}
}
