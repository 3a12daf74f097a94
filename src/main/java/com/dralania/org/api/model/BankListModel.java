/*
 * Paged list of banks. getResult and getList narrow their return types to Result and Data[], so
 * callers need no cast. Each Data carries an icon, a name, a code and the pay_fast flag.
 */
package com.dralania.org.api.model;

import com.dralania.common.api.model.BaseListResultDataModel;
import com.dralania.common.api.model.BaseListResultModel;
import com.dralania.common.api.model.BaseResultModel;

public class BankListModel extends BaseResultModel {
	public static final String CACHE_KEY = "bank_list";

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
		public String icon_url;
		public boolean pay_fast;
		public String name;
		public String code;
	}
}
