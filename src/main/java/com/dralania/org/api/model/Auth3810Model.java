/*
 * Reply model for an authorization check, cached under CACHE_KEY. getResult returns the auth flag,
 * course and teacher page URLs, their edit URLs, course QR data and two counts.
 */
package com.dralania.org.api.model;

import com.dralania.common.api.model.BaseResultModel;

public class Auth3810Model extends BaseResultModel {
	public static final String CACHE_KEY = "auth——3810";

	public Result data;

	@Override
	public Object getResult() {
		return data;
	}

	public static class Result {
		public boolean auth;
		public String courseUrl;
		public String courseQRs;
		public String teacherUrl;
		public String courseEditUrl;
		public String teacherEditUrl;
		public int cCount;
		public int tCount;
	}

}
