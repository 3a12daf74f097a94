/*
 * Paging marker whose Gson annotations map the has_more and next_page JSON keys onto camelCase int
 * fields.
 */
package com.dralania.org.api.model;

import com.google.gson.annotations.SerializedName;

public class PageModel {

    @SerializedName("has_more")
    public int hasMore;

    @SerializedName("next_page")
    public int nextPage;
}
