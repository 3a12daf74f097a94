/*
 * Describes a list of provinces. getResult returns data, and Result.getList returns its Data
 * array. Each row has an int id, an int level and a name.
 */
package com.dralania.org.api.model;

import com.dralania.common.api.model.BaseListResultDataModel;
import com.dralania.common.api.model.BaseListResultModel;
import com.dralania.common.api.model.BaseResultModel;

public class ProvinceListModel extends BaseResultModel {
    public static final String CACHE_KEY = "province_list";

    public static class Data extends  BaseListResultDataModel{

		/**
		 * id and level are ints here, unlike the long ids used in the course list models.
		 */
		public int id;
		public int level;
		public String name;
	}

    public static class Result extends BaseListResultModel{


        public Data[] list;

        @Override
        public Data[] getList(){
            return list;
        }

    }

    public Result data;


	public Result getResult(){
		return this.data;
	}

}
