/*
 * Describes recent contacts. getResult returns data, whose getList returns Data rows. Each row has
 * a user number, mobile, avatar, user name, remark name, an int role and im_user_name. The fields
 * use underscore names directly, with no SerializedName annotations.
 */
package com.dralania.org.api.model;

import com.dralania.common.api.model.BaseListResultDataModel;
import com.dralania.common.api.model.BaseListResultModel;
import com.dralania.common.api.model.BaseResultModel;

public class RecentContactListModel extends BaseResultModel {
	public static class Data extends BaseListResultDataModel {
        public long user_number;

        public String mobile;

        public String avatar;

        public String user_name;

        public String remark_name;

        public int user_role;

        public String im_user_name;
	}
	public static class Result extends BaseListResultModel {
		public Data[] list;
		@Override
		public Data[] getList() {
			return list;
		}
		
	}

	public Result data;
	@Override
	public Result getResult(){
		return this.data;
	}
}
