/*
 * City, province or region list response; it is Serializable and has a cache key for each of the
 * three list kinds. Unlike BaseResultModel, success here is code 1, and the items are reached
 * through result.getList, which returns the list array.
 */
package com.dralania.common.api.model;

import com.dralania.common.network.HttpResponseResult;

import java.io.Serializable;

public class CityListModel extends HttpResponseResult implements Serializable {

	public static final String CACHE_KEY_CITY = "city_list";
	public static final String CACHE_KEY_PROVINCE = "province_list";
	public static final String CACHE_KEY_REGION = "region_list";

	public static final int SUCCESS = 1;
	public String message;
	public int code;
	public Result result;

	public Result getResult() {
		return result;
	}

	/**
	 * Result and Data also implement Serializable, because Java serialization of the outer model
	 * fails on any nested field whose class is not serializable.
	 */
	public static class Result extends BaseListResultModel implements Serializable {

		public Data[] list;

		@Override
		public Data[] getList() {
			return list;
		}
	}

	public static class Data extends BaseListResultDataModel implements Serializable {
		public long id;
		public String name;
		/**
		 * display_order, hidden and level are stored as strings as received, so compare them as
		 * text or parse them first.
		 */
		public String display_order;
		public String hidden;
		public String level;
		public String tid;
		public String bname;
		public String bid;

	}
}
