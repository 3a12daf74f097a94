/*
 * Loads contact, recent-contact and teacher lists by posting through ApiUtils with the caller tag
 * and decoding into each list model. Only the contact list takes a filter; the other two send an
 * empty parameter set.
 */
package com.dralania.org.api;

import android.content.Context;

import com.dralania.common.api.ApiUtils;
import com.dralania.common.network.HttpWorker;
import com.dralania.common.network.IHttpParams;
import com.dralania.common.network.IHttpResponse;
import com.dralania.org.api.model.ContactListModel;
import com.dralania.org.api.model.RecentContactListModel;
import com.dralania.org.api.model.TeacherListModel;

public class ContactApi {

	public static void getContactList(Context context, String callTag , int type , IHttpResponse<ContactListModel> response){
		IHttpParams params = HttpWorker.createHttpParams();
		// type is sent under "user_type" and picks which kind of contact the server returns.
		params.put("user_type", type) ;
		ApiUtils.doPost(context, Constants.GET_CONTACT_LIST_URL, callTag, params, ContactListModel.class, response);
	}

	public static void getRecentContactList(Context context, String callTag , IHttpResponse<RecentContactListModel> response){
		IHttpParams params = HttpWorker.createHttpParams();
		// An empty params object is created and passed here rather than null, unlike DiscoverApi,
		// which passes null.
		ApiUtils.doPost(context, Constants.GET_RECENT_CONTACT_LIST_URL, callTag, params, RecentContactListModel.class, response);
	}

	public static void getTeacherList(Context context, String callTag , IHttpResponse<TeacherListModel> response){
		IHttpParams params = HttpWorker.createHttpParams();
		ApiUtils.doPost(context, Constants.GET_TEACHER_LIST_URL, callTag, params, TeacherListModel.class, response);
	}
}
