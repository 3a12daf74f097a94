/*
 * Pages pending recommended students. The outer model keeps a private message and a private
 * Result, read through getResult and replaced through setResult. Result holds a Pager with
 * has_more and next_page ints, a description, a dialog_text string and a List of
 * RecommendStudentModel items. None of the types declared here implement Serializable.
 */
package com.dralania.org.api.model;

import com.dralania.common.api.model.BaseResultModel;

import java.util.List;

public class RecommendStudentPendingModel extends BaseResultModel {

	private String message;

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public static class Result {
		private Pager pager;
		private String description;
		/**
		 * description and dialog_text are returned unchanged. Unlike the getters on
		 * RecommendStudentModel, they have no empty-string fallback and may return null.
		 */
		private String dialog_text;
		private List<RecommendStudentModel> items;

		public String getDescription() {
			return description;
		}

		public void setDescription(String description) {
			this.description = description;
		}

		public String getDialog_text() {
			return dialog_text;
		}

		public void setDialog_text(String dialog_text) {
			this.dialog_text = dialog_text;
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
		 * Has the same two ints as the Pager in RecommendStudentListModel, but it is a separate
		 * type and not Serializable, so the two cannot be swapped.
		 */
		public static class Pager {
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
	 * Stores the given Result as is, with no copy, so later changes to it show through getResult.
	 */
	public void setResult(Result data) {
		this.data = data;
	}
}
