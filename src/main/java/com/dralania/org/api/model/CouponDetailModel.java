/*
 * Reply model for one coupon, cached under CACHE_KEY. It gives validity dates, id, logo,
 * organisation name, received and total counts, threshold, face value, status and a URL.
 */
package com.dralania.org.api.model;

import com.dralania.common.api.model.BaseResultModel;

import java.util.Date;

public class CouponDetailModel extends BaseResultModel {
	public static final String CACHE_KEY = "coupon_detail";

	public Result data;

	@Override
	public Object getResult() {
		return data;
	}

	public static class Result {
		/**
		 * Here the dates are Date objects, while CouponListModel keeps them as strings.
		 */
		public Date effectTime;
		public Date expireTime;
		public long id;
		public String logo;
		public String orgName;
		public int recvCount;
		public int requireVal;
		public int status;
		public int totalCount;
		public String url;
		public int value;
	}
}
