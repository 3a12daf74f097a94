/*
 * Fetches the discover list with a single post carrying the caller tag and no parameters.
 */
package com.dralania.org.api;

import android.content.Context;

import com.dralania.common.api.ApiUtils;
import com.dralania.common.network.IHttpResponse;
import com.dralania.org.api.model.DiscoverListModel;

public class DiscoverApi {
	
	public static void getDiscoverList(Context context, String callTag, IHttpResponse<DiscoverListModel> response){
		// null is passed where other calls pass an empty parameter set.
		ApiUtils.doPost(context, Constants.GET_DISCOVER_LIST, callTag, null, DiscoverListModel.class, response);
	}
}
