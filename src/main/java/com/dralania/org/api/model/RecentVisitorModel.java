/*
 * Describes recent visitors. getResult returns data as Object, and Result.getList returns its Data
 * array. Each row has a user name, an avatar url and id, a dest string, a long visit time, a url,
 * sid, im_user_name and a hasOrder int. Result also carries an int days beside the list.
 */
package com.dralania.org.api.model;

import com.dralania.common.api.model.BaseListResultDataModel;
import com.dralania.common.api.model.BaseListResultModel;
import com.dralania.common.api.model.BaseResultModel;

public class RecentVisitorModel extends BaseResultModel {
	
	public static final String CACHE_KEY = "recent_visitor";
	
	public static class Data extends BaseListResultDataModel{

		public String user_name;

		public String avatar;

		public long avatarID;
		
		public String dest;

		/**
		 * visitTime is a long with no unit conversion in this class.
		 */
		public long visitTime;

		public String url;

        public String sid;

        public String im_user_name;

        /**
         * hasOrder is set to 0 explicitly, which matches the int default.
         */
        public int hasOrder = 0;
	}
	
	public static class Result extends BaseListResultModel{
		
		public int days;

		public Data[] list;
		
		public Data[] getList(){
			return list;
		}

	}

	public Result data;
	
	public Object getResult(){
		return this.data;
	}
}
