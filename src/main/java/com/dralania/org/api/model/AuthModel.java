/*
 * Reply model holding a pass flag and a URL. getResult exposes them, and CACHE_KEY labels the
 * reply in a cache.
 */
package com.dralania.org.api.model;

import com.dralania.common.api.model.BaseResultModel;

public class AuthModel extends BaseResultModel {
	public static final String CACHE_KEY = "auth";

	public Result data;

	@Override
	public Object getResult() {
		return data;
	}

	public static class Result {
		public boolean isPass;
		public String url;
	}

}
