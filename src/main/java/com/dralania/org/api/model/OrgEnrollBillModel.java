/*
 * Holds a remark plus a List of bill entries. Each entry has a string id, its own remark, a long
 * storageId and a url. getResult returns data as Object.
 */
package com.dralania.org.api.model;

import com.dralania.common.api.model.BaseResultModel;

import java.util.List;

public class OrgEnrollBillModel extends BaseResultModel {

	public static class Result {
		public String remark;
        /**
         * This is a java.util.List, not an array as in the list models beside it, so it is read
         * with get and size.
         */
        public List<EnrollBillModel> list;
	}

	public static class EnrollBillModel {
		public String id;
		public String remark;
		public long storageId;
		public String url;
	}

	public Result data;

	@Override
	public Object getResult() {
		return data;
	}
}
