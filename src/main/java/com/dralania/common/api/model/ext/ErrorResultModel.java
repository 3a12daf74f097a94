/*
 * Error response built empty, copied from another result model's code and message, or made from an
 * HTTP status; getResult returns httpCode boxed as an Integer.
 */
package com.dralania.common.api.model.ext;

import com.dralania.common.api.model.BaseResultModel;

public class ErrorResultModel extends BaseResultModel {
	public int httpCode;

	public ErrorResultModel() {
		super();
	}

	public ErrorResultModel(BaseResultModel model) {
		super();
		this.code = model.code;
		this.msg = model.msg;
		// A copied model error carries no HTTP status, so httpCode is 0 for it.
		this.httpCode = 0;
	}

	public ErrorResultModel(int httpCode) {
		super();
		// code keeps its default of -1 and msg stays null, so only httpCode describes this error.
		this.httpCode = httpCode;
	}

	@Override
	public Object getResult() {
		return httpCode;
	}
}
