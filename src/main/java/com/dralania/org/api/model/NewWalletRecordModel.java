/*
 * Models a page of wallet records: a sum, a has_more flag and a list of records whose amounts,
 * colors and times all arrive as strings. It extends the pay SDK's BaseResultModel rather than the
 * common one and adds no getResult.
 */
package com.dralania.org.api.model;

import com.baijiahulian.pay.sdk.api.model.BaseResultModel;

import java.io.Serializable;
import java.util.List;

public class NewWalletRecordModel extends BaseResultModel implements Serializable {

	public static final String CACHE_KEY = "wallet_record_info";

	public Result data;

	public static class Result implements Serializable {
		public String sum;
		public int has_more;

		public List<Data> records;
	}

	public static class Data implements Serializable {
		public String op_desc;
		public String op_type;
		public String record_id;
		public String op_money;
		public String op_money_color;
		public String op_status_color;
		public String op_type_name;
		public String create_time;
		public String url;
		public String purchase_id;
		public String op_info_original;
		public String income;
        public String settlement;
	}
}
