/*
 * Upload response where success is code 1; getResult returns result with the uploaded item's id
 * and url, typed as Object even though this class does not extend BaseResultModel.
 */
package com.dralania.common.api.model;

import com.dralania.common.network.HttpResponseResult;

public class UploadModel extends HttpResponseResult {
	public static final int SUCCESS = 1;
	public int code;
	public Result result;
	public String message;

	public Object getResult() {
		return result;
	}

	public static class Result {
		public long id;
		public String url;
	}
}
