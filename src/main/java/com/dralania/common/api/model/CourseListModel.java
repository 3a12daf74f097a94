/*
 * Course subject tree response: success is code 1, and code starts at -1 so an unfilled response
 * does not read as success. Result.getList exposes subject_list, and each Data holds its children
 * in child and records its parent_id and level.
 */
package com.dralania.common.api.model;

import com.dralania.common.network.HttpResponseResult;

public class CourseListModel extends HttpResponseResult {
	public static final String CACHE_KEY = "course_list";

	public static final int SUCCESS = 1;
	public String message;
	public int code = -1;
	public Result result;

	public Result getResult() {
		return result;
	}

	public static class Result extends BaseListResultModel{
		public Data[] subject_list;
		
		@Override
		public Data[] getList() {
			return subject_list;
		}
	}

	public static class Data extends BaseListResultDataModel {
		public Data[] child;
		public long id;
		public long parent_id;
		public String name;
		public int level;
		public String remark_name;
	}
}
