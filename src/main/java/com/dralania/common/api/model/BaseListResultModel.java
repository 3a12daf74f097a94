/*
 * Abstract base for paged list payloads, holding a total count, a next cursor and a has-more flag,
 * each in both camelCase and underscore spellings.
 */
package com.dralania.common.api.model;

public abstract class BaseListResultModel {

	/**
	 * These are the values to compare against hasMore or has_more.
	 */
	public static final int HAS_MORE = 1;
	public static final int HAS_NO_MORE = 0;
	public int totalNumber;
	public int total_number;
	public int nextCursor;
	public int next_cursor;
	public int hasMore;
	public int has_more;
	public abstract BaseListResultDataModel[] getList();
}
