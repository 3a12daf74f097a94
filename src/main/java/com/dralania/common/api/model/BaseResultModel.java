/*
 * Base response model with a status code and a message; code starts at -1 so an unfilled response
 * does not equal SUCCESS, which is 0.
 */
package com.dralania.common.api.model;

import com.dralania.common.network.HttpResponseResult;

public class BaseResultModel extends HttpResponseResult {
	public static final int SUCCESS = 0;
	public int code = -1;
	public String msg;

	/**
	 * Returns null here; subclasses override this to expose their own payload.
	 */
	public Object getResult() {
		return null;
	}
}
