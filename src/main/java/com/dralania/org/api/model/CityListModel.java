/*
 * Paged city list, cached under CACHE_KEY. Result supplies BaseListResultModel's getList with
 * Data[] entries, and each entry holds an id, a name and a numeric level.
 */
package com.dralania.org.api.model;

import com.dralania.common.api.model.BaseListResultDataModel;
import com.dralania.common.api.model.BaseListResultModel;
import com.dralania.common.api.model.BaseResultModel;

public class CityListModel extends BaseResultModel {
	public static final String CACHE_KEY = "city_list";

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
		public int id;
		public String name;
		public int level;
	}
}
