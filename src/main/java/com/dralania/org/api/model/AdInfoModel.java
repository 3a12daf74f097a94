/*
 * Reply model whose getResult exposes only a Result holding one string. AdInfo, Cookies and Ad are
 * separate shapes that the data field never refers to.
 */
package com.dralania.org.api.model;

import com.dralania.common.api.model.BaseResultModel;
import com.google.gson.JsonObject;

public class AdInfoModel extends BaseResultModel {
	public static final String CACHE_KEY = "ad_info";

	public Result data;

	@Override
	public Object getResult() {
		return data;
	}

	public static class Result {
		public String result;
	}
	
	public static class AdInfo{
		/**
		 * JsonObject keeps this payload without a fixed class, so its members are read by name.
		 */
		public JsonObject data;
		public int status;
		public Cookies cookie;
	}
	
	public static class Cookies{
		public JsonObject cookie1;
	}
	
	public static class Ad{
		public String material;
		public String click;
		public String monitor;
	}

}
