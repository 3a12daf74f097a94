/*
 * Card info response whose payload sits at data.info; getResult returns the Result wrapper, so
 * callers must read info from it themselves.
 */
package com.dralania.common.api.model;

public class CardInfoModel extends BaseResultModel {
	public Result data;

	@Override
	public Object getResult() {
		return data;
	}

	public static class Result {
		public Info info;
	}

	public static class Info {
		public String title;
		public String thumb;
		public String url;
		public String content;
		public int type;
		public String number;
	}
}
