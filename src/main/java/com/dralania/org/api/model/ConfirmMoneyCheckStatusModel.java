/*
 * Paged list of students and their payment-confirmation state. Each Data gives user id, avatar,
 * name, open_status, status and comment_flag.
 */
package com.dralania.org.api.model;

import com.dralania.common.api.model.BaseListResultDataModel;
import com.dralania.common.api.model.BaseListResultModel;
import com.dralania.common.api.model.BaseResultModel;

public class ConfirmMoneyCheckStatusModel extends BaseResultModel {
	

	public Result data;

	@Override
	public Result getResult() {
		return data;
	}

	public static class Result extends BaseListResultModel{
		public Data[] list;
		/**
		 * This declares BaseListResultDataModel[] rather than Data[], unlike the sibling list
		 * models. Callers going through getList must therefore cast each element to Data to read
		 * its user fields.
		 */
		@Override
		public BaseListResultDataModel[] getList() {
			return list;
		}
		
	}

	public static class Data extends BaseListResultDataModel {
		public String user_id;
		public String user_avatar_url;
		public String user_name;
		/**
		 * 0：学生没有确认过，需要展示学生提交的确认款项
		 * 1：学生确认过，暂不展示学生的确认款项
		 */
		public int open_status;
		public int status;
		public int comment_flag;
	}
}
