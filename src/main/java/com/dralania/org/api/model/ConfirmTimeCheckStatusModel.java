/*
 * Reply model for a student's time confirmation. It holds open_status, a status code and a detail
 * page URL, typed Result by getResult.
 */
package com.dralania.org.api.model;

import com.dralania.common.api.model.BaseResultModel;

public class ConfirmTimeCheckStatusModel extends BaseResultModel {
	public Result data;

	@Override
	public Result getResult() {
		return data;
	}

	public static class Result{
		/**
		 * 0 :学生没有确认过，需要展示学生提交的确认时间
		 * 1： 学生确认过，暂时不展示学生的确认时间
		 */
		public int open_status;
		public int status;
		/**
		 * 学生提款详情单H5页面地址
		 */
		public String detail_url;
	}
}
