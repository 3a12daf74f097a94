/*
 * Holds a url and an isShow flag in Result. getResult returns data as Object, which is null until
 * data is set.
 */
package com.dralania.org.api.model;

import com.dralania.common.api.model.BaseResultModel;

public class OrgEnrollChargeModel extends BaseResultModel {
	public static class Result{
		public String url;
		public boolean isShow;
	}

	public Result data;

	@Override
	public Object getResult() {
		return this.data;
	}
}
