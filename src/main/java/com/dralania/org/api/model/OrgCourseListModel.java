/*
 * Describes a list of courses. data holds a Result whose getList returns an array of Data rows.
 * Each row carries the course id, name, begin time, photo, teacher, two prices, group, recommend
 * id and student counts, plus two boolean flags. The outer class, Result and Data all implement
 * Serializable.
 */
package com.dralania.org.api.model;

import com.dralania.common.api.model.BaseListResultDataModel;
import com.dralania.common.api.model.BaseListResultModel;
import com.dralania.common.api.model.BaseResultModel;

import java.io.Serializable;

public class OrgCourseListModel extends BaseResultModel implements Serializable {
    public static final String CACHE_KEY = "org_course_list";

    public static class Data extends BaseListResultDataModel implements Serializable {

		public long id;
		public String name;
        public String beginTime;
		public String photo;
        public String teacherName;
        /**
         * originalPrice and price are separate doubles, and nothing in this class derives one from
         * the other.
         */
        public double originalPrice;
		public double price;
		public int lessonWay;
        public String url;
		public String editUrl;
		public int courseType;
		public boolean recommend;
        public String groupName;
		public long groupId;
        public long recommendId;

        /**
         * purchaseStudent and maxStudent are int counts, while courseStudents is a separate string
         * kept beside them and not computed from them.
         */
        public int purchaseStudent;
        public int maxStudent;
        public String courseStudents;

		/**
		 * Both flags start false on each new Data and are independent of the recommend field.
		 */
		public boolean isChecked = false;
        public boolean isSelectChecked = false;

    }
	
	public static class Result extends BaseListResultModel implements Serializable {

		public Data[] list;
		@Override
		public Data[] getList() {
			return list;
		}
		

	}

	public Result data;
	@Override
	public Result getResult(){
		return this.data;
	}


}
