/*
 * Paged list of teachers for time confirmation, cached under CACHE_KEY. Each Data gives the
 * teacher's id, name, avatar and a count. getResult and getList are narrowed so callers skip
 * casts.
 */
package com.dralania.org.api.model;

import com.dralania.common.api.model.BaseListResultDataModel;
import com.dralania.common.api.model.BaseListResultModel;
import com.dralania.common.api.model.BaseResultModel;

public class ConfirmTimeTeacherListModel extends BaseResultModel {
	public static final String CACHE_KEY = "cct_teacher_list";

	public Result data;

	@Override
	public Result getResult() {
		return data;
	}

	public static class Result extends BaseListResultModel{
		public Data[] list;

		@Override
		public Data[] getList() {
			return list;
		}
	}

	public static class Data extends BaseListResultDataModel{
		public String teacher_user_id;
		public String teacher_user_name;
		public String teacher_avatar_url;
		public int count;
	}
}
