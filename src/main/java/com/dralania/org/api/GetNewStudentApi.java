/*
 * Supports the new-student screens: a count of new students, a paged list of where they came from,
 * the detail of one entry, a telephone list and a virtual number. The first three calls use the
 * caller tag with ApiUtils.doPost; the last two use the token App holds at call time. The numeric
 * values here are converted to strings before sending.
 */
package com.dralania.org.api;

import android.content.Context;

import com.dralania.common.api.ApiUtils;
import com.dralania.common.network.HttpWorker;
import com.dralania.common.network.IHttpParams;
import com.dralania.common.network.IHttpResponse;
import com.dralania.org.App;
import com.dralania.org.api.model.GetNewStudentCountModel;
import com.dralania.org.api.model.StudentFromDetailModel;
import com.dralania.org.api.model.StudentFromListModel;
import com.dralania.org.api.model.TelephoneResult;
import com.dralania.org.api.model.VirtualNumberModel;

public class GetNewStudentApi {
	
	public static void getStudentCount(Context context, String callTag, long time, IHttpResponse<GetNewStudentCountModel> response){
		IHttpParams params = HttpWorker.createHttpParams();
		// A time of 0 leaves the "time" key out. Any other value, for example 1500, is sent as the
		// string "1500".
		if(time != 0){
			params.put("time", String.valueOf(time));
		}
		ApiUtils.doPost(context, Constants.GET_NEW_STUDENT, callTag, params, GetNewStudentCountModel.class, response);
	}
	
	public static void getStudentFromList(Context context, String callTag, int page, int pageSize, IHttpResponse<StudentFromListModel> response){
		IHttpParams params = HttpWorker.createHttpParams();
		// Page and size are sent as strings; for example, page 2 with size 20 goes out as "2" and
		// "20".
		params.put("page", String.valueOf(page));
		params.put("pageSize", String.valueOf(pageSize));
		ApiUtils.doPost(context, Constants.GET_NEW_STUDENT_FROM_LIST, callTag, params, StudentFromListModel.class, response);
	}
	
	public static void getStudentDetail(Context context, String callTag, String key, IHttpResponse<StudentFromDetailModel> response){
		IHttpParams params = HttpWorker.createHttpParams();
		// key is passed through unchanged. getVirtualNumber also sends a key, together with a
		// mobile number.
		params.put("key", key);
		ApiUtils.doPost(context, Constants.GET_NEW_STUDENT_FROM_DETAIL, callTag, params, StudentFromDetailModel.class, response);
	}
	
	public static void getTelephoneList(Context context, IHttpResponse<TelephoneResult> response){
		IHttpParams params = HttpWorker.createHttpParams();
		// An empty parameter set is posted, so the telephone list depends only on the user token.
		ApiUtils.doPost(context, Constants.GET_NEW_STUDENT_TELEPHONE_LIST, App.getInstance().getUserToken(), params, TelephoneResult.class, response);
	}
	
	public static void getVirtualNumber(Context context, String telephone, String key, IHttpResponse<VirtualNumberModel> response){
		IHttpParams params = HttpWorker.createHttpParams();
		params.put("key", key);
		// The telephone argument is sent under "mobile", and the reply decodes into
		// VirtualNumberModel.
		params.put("mobile", telephone);
		ApiUtils.doPost(context, Constants.GET_NEW_STUDENT_VIRTUAL_NUMBER, App.getInstance().getUserToken(), params, VirtualNumberModel.class, response);
	}
}
