/*
 * Reply model whose getResult yields a single boolean, the permission check outcome, cached under
 * CACHE_KEY.
 */
package com.dralania.org.api.model;

import com.dralania.common.api.model.BaseResultModel;

public class CheckGetStudentAuthModel extends BaseResultModel {
	public static final String CACHE_KEY = "get_student_right";

	public Result data;

	@Override
	public Object getResult() {
		return data;
	}

	public static class Result {
		public boolean result;
	}

}
