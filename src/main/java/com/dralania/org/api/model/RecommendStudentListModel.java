/*
 * Pages recommended students. The outer model keeps a private message and a private Result, read
 * through getResult and replaced through setResult. Result holds a Pager with has_more and
 * next_page ints, a List of RecommendStudentModel items, a vip_status int and a vip_url. All state
 * sits behind getters and setters, and every type involved, including the item type, is
 * Serializable.
 */
package com.dralania.org.api.model;

import com.dralania.common.api.model.BaseResultModel;

import java.io.Serializable;
import java.util.List;

public class RecommendStudentListModel extends BaseResultModel implements Serializable {

	/**
	 * message is private and has its own getter and setter on this class.
	 */
	private String message;

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public static class Result implements Serializable {
		private Pager pager;
		private List<RecommendStudentModel> items;
		private int vip_status;
		private String vip_url;

		public int getVip_status() {
			return vip_status;
		}

		public void setVip_status(int vip_status) {
			this.vip_status = vip_status;
		}

		public String getVip_url() {
			return vip_url;
		}

		public void setVip_url(String vip_url) {
			this.vip_url = vip_url;
		}

		public Pager getPager() {
			return pager;
		}

		public void setPager(Pager pager) {
			this.pager = pager;
		}

		public List<RecommendStudentModel> getItems() {
			return items;
		}

		public void setItems(List<RecommendStudentModel> items) {
			this.items = items;
		}

		/**
		 * Pager is Serializable like its enclosing Result, so the whole Result can be serialized.
		 * The Pager in RecommendStudentPendingModel is not Serializable.
		 */
		public static class Pager implements Serializable {
			private int has_more;
			private int next_page;

			public int getHas_more() {
				return has_more;
			}

			public void setHas_more(int has_more) {
				this.has_more = has_more;
			}

			public int getNext_page() {
				return next_page;
			}

			public void setNext_page(int next_page) {
				this.next_page = next_page;
			}
		}
	}

	private Result data;

	@Override
	public Result getResult() {
		return data;
	}

	/**
	 * Stores the given Result as is, with no copy, so later changes to it are visible through
	 * getResult.
	 */
	public void setResult(Result data) {
		this.data = data;
	}


}
