/*
 * Geocoder response holding a status plus the resolved latitude and longitude with a confidence
 * value; unlike the other models it has no code field or getResult accessor.
 */
package com.dralania.common.api.model;

import com.dralania.common.network.HttpResponseResult;

public class GeoCoderResultModel extends HttpResponseResult {

	public int status;

	public Result result;

	public static class Result {
		public Location location;
		public int confidence; // 精度
	}

	public static class Location {
		public double lat;
		public double lng;
	}

}
