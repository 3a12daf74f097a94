/*
 * Paged coupon list, cached under CACHE_KEY. Each Data is Serializable so one coupon can be passed
 * on whole. getList returns Data[] directly.
 */
package com.dralania.org.api.model;

import com.dralania.common.api.model.BaseListResultDataModel;
import com.dralania.common.api.model.BaseListResultModel;
import com.dralania.common.api.model.BaseResultModel;

import java.io.Serializable;

public class CouponListModel extends BaseResultModel {
	public static final String CACHE_KEY = "coupon_list";

	public Result data;

	@Override
	public Result getResult() {
		return data;
	}

	public static class Result extends BaseListResultModel {
		public Data[] list;

		@Override
		public Data[] getList() {
			return list;
		}
	}

	public static class Data extends BaseListResultDataModel implements Serializable{
		public long id;// 优惠券id
		/**
		 * 使用说明信息
		 */
		public String url;
		/**
		 * 优惠券使用门槛
		 */
		public double requireVal;
		/**
		 * The dates stay as strings here, so any parsing or formatting happens where they are
		 * shown.
		 */
		public String effectTime;
		public String expireTime;
		/**
		 * value and requireVal are doubles, unlike the int fields in CouponDetailModel.
		 */
		public double value;
		/**
		 * (0 可使用 1 已过期 2 优惠券不足)
		 */
		public int status;
		public int totalCount;
		public int recvCount;
	}
}
