/*
 * Paged contact list, cached under CACHE_KEY. Each Data holds display details such as avatar,
 * names, mobile and home page. It also carries an IM user name, a numeric user number and a
 * user_role code.
 */
package com.dralania.org.api.model;

import com.dralania.common.api.model.BaseListResultDataModel;
import com.dralania.common.api.model.BaseListResultModel;
import com.dralania.common.api.model.BaseResultModel;

public class ContactListModel extends BaseResultModel {
	public static final String CACHE_KEY = "contact_list";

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

	public static class Data extends BaseListResultDataModel {
		public String avatar;
		public String header;
		public String home_page;
		public String im_user_name;
		public String mobile;
		public String realname;
		public String remark_name;
		/**
		 * user_number is a long, so large numeric ids fit without overflow.
		 */
		public long user_number;
		public String user_name;
		/**
		 * 1：老师，2：家长，3：学生，4：亲友
		 */
		public int user_role;
	}
}
