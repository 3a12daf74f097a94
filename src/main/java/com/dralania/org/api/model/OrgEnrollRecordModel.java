/*
 * Describes a page of enroll records. Each list entry reuses OrgEnrollTableModel.Result, with
 * has_more, next_cursor and total_number alongside.
 */
package com.dralania.org.api.model;

import com.dralania.common.api.model.BaseResultModel;

public class OrgEnrollRecordModel extends BaseResultModel {
    public static final String cache_key = "org_enroll_record_model";

	public static  class Result {

        /**
         * has_more is an int, not a boolean, and next_cursor is an int while total_number is a
         * long.
         */
        public int has_more;
        public OrgEnrollTableModel.Result [] list;
        public int next_cursor;
        public long total_number;

    }

    public Result data;

    @Override
	public Object getResult(){
		return data;
	}
}
