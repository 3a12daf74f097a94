/*
 * Holds an array of course detail rows in data. Each row has an id, name, teacher, course number,
 * originPrice, a tempFee and a checked flag that starts false. The detail type and Result are
 * Serializable, while the outer class does not implement it.
 */
package com.dralania.org.api.model;

import com.dralania.common.api.model.BaseResultModel;

import java.io.Serializable;

public class OrgCourseModel extends BaseResultModel {
	
	public static final String cache_key = "org_course_model";
	
	public static class OrgCourseDetailModel implements Serializable {
		public long orgCourseId;
		public String courseName;
		public String teacherName;
		public long orgCourseNumber;
		public double originPrice;
		public double tempFee;
		public boolean isChecked = false;
	}
	
	public static class Result implements Serializable {
		public OrgCourseDetailModel[] list;
	}
	
	public Result data;
		
	/**
	 * Returns data as Object, so callers cast it to Result to reach list.
	 */
	public  Object getResult(){
		return data;
	}
	
}
