/*
 * Location lookup response: result holds the address split into named components, the coordinates,
 * a formatted address, a city code, and area entries for city, province and district. Status is
 * read from code with message, and there is no getResult accessor, so callers read the result
 * field directly.
 */
package com.dralania.common.api.model;

import com.dralania.common.network.HttpResponseResult;

import java.io.Serializable;

public class GeoInfoResultModel extends HttpResponseResult {
	public int code;
	public String message;

	public Result result;

	public static class Result {
		public AddressComponent addressComponent;// 地址信息
		public Location location;// 经纬度信息
		public String formatted_address;// 格式化地址
		public long cityCode;
		public Addresses area;
	}

	/**
	 * Addresses and Address are Serializable, unlike Result, so area entries can be serialized
	 * apart from the response that carried them.
	 */
	public static class Addresses implements Serializable {
		public Address city;
		public Address province;
		public Address district;
	}

	public static class Address implements Serializable {
		public long id;
		public int level;
		public String bname;
		public int d;
		public String name;
	}

	/**
	 * These are plain name strings, while area gives the same levels as entries with ids and
	 * levels.
	 */
	public static class AddressComponent {
		public String country;// 国家
		public String province;// 省份
		public String city;// 城市
		public String district;// 区县
		public String street;// 街道
	}

	public static class Location {
		public double lat;// 纬度
		public double lng;// 经度
	}

}
