/*
 * Paged list of lesson records for a class, cached under CACHE_KEY. Each Data ties a purchase id
 * and row id to a student name, an optional real-student note and a photo URL.
 */
package com.dralania.org.api.model;

import com.dralania.common.api.model.BaseListResultDataModel;
import com.dralania.common.api.model.BaseListResultModel;
import com.dralania.common.api.model.BaseResultModel;

public class ClassLessonDetailsModel extends BaseResultModel {
	public static final String CACHE_KEY = "class_lesson_details_list";

	public Result data;

	@Override
	public Result getResult() {
		return data;
	}

	public static class Result extends BaseListResultModel {
		public Data[] list;

		/**
		 * The covariant Data[] return lets callers read lesson fields directly from the base list
		 * API.
		 */
		@Override
		public Data[] getList() {
			return list;
		}
	}

	public static class Data extends BaseListResultDataModel {
		public long purchaseId;
		/**
		 * 该表的主键id，加学生姓名，可以唯一确定一节课。
		 */
		public long tid;
		/**
		 * 学生姓名
		 */
		public String student_name;
		/**
		 * 老师是否需要额外增加真实目标学生字段
		 */
		public String real_student;
		/**
		 * 老师上传课程照片URL
		 */
		public String url;
	}
}
