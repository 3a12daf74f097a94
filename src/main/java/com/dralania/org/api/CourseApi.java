/*
 * Backs course management: listing courses, pausing and resuming enrollment, deleting a class,
 * changing its capacity, listing enrolled students and fetching share content. Every method posts
 * through ApiUtils with the token App holds when the call is made. Each per-course call sends
 * courseId under "courseNumber". The four course-changing calls decode their replies as
 * CourseListResult, the same type the list call uses.
 */
package com.dralania.org.api;

import android.content.Context;
import android.text.TextUtils;

import com.dralania.common.api.ApiUtils;
import com.dralania.common.network.HttpWorker;
import com.dralania.common.network.IHttpParams;
import com.dralania.common.network.IHttpResponse;
import com.dralania.org.App;
import com.dralania.org.api.model.CourseListResult;
import com.dralania.org.api.model.CourseStudentResult;
import com.dralania.org.api.model.ShareContentModel;

public class CourseApi {

    public static void fetchCourseList(Context context, int status, int pageNum, int pageSize, String courseType, String searchText, IHttpResponse<CourseListResult> response) {
        IHttpParams params = HttpWorker.createHttpParams();
        params.put("queryStatus", status);
        params.put("classType", courseType);
        params.put("pageNum", pageNum);
        params.put("pageSize", pageSize);
        // The search text is added only when it is non-empty, so null and "" both produce an
        // unfiltered list. courseType is put unconditionally, even when null.
        if(!TextUtils.isEmpty(searchText)){
            params.put("content", searchText);
        }
        ApiUtils.doPost(context, Constants.COURSE_FETCH_LIST, App.getInstance().getUserToken(), params, CourseListResult.class, response);
    }
    
    public static void pauseEnroll(Context context, long courseId, IHttpResponse<CourseListResult> response){
    	IHttpParams params = HttpWorker.createHttpParams();
    	params.put("courseNumber", courseId);
    	// resumeEnroll below posts the identical parameter set to a different endpoint, so only
    	// the URL decides whether enrollment is paused or resumed.
    	ApiUtils.doPost(context, Constants.COURSE_PAUSE_ENROLL, App.getInstance().getUserToken(), params, CourseListResult.class, response);
    }
    
    public static void resumeEnroll(Context context, long courseId, IHttpResponse<CourseListResult> response){
    	IHttpParams params = HttpWorker.createHttpParams();
    	params.put("courseNumber", courseId);
    	ApiUtils.doPost(context, Constants.COURSE_RESUME_ENROLL, App.getInstance().getUserToken(), params, CourseListResult.class, response);
    }
    
    public static void deleteClass(Context context, long courseId, IHttpResponse<CourseListResult> response){
    	IHttpParams params = HttpWorker.createHttpParams();
    	params.put("courseNumber", courseId);
    	// Deletion sends nothing beyond the course number, so the id alone selects the class that
    	// is removed.
    	ApiUtils.doPost(context, Constants.COURSE_DELETE_CLASS, App.getInstance().getUserToken(), params, CourseListResult.class, response);
    }
    
    public static void editMaxCount(Context context, long courseId, int maxCount, IHttpResponse<CourseListResult> response){
    	IHttpParams params = HttpWorker.createHttpParams();
    	params.put("courseNumber", courseId);
    	// maxCount travels as "editNumber" with no range check here, so zero or negative values
    	// reach the server unchanged.
    	params.put("editNumber", maxCount);
    	ApiUtils.doPost(context, Constants.COURSE_EDIT_MAX_COUNT, App.getInstance().getUserToken(), params, CourseListResult.class, response);
    }
    
    public static void fetchCourseStudentList(Context context, long courseId, int pageNum, IHttpResponse<CourseStudentResult> response){
    	IHttpParams params = HttpWorker.createHttpParams();
    	params.put("courseNumber", courseId);
    	// Only pageNum is sent for paging, with no page size, unlike fetchCourseList, which sends
    	// both.
    	params.put("pageNum", pageNum);
    	ApiUtils.doPost(context, Constants.COURSE_FETCH_STUDENT_LIST, App.getInstance().getUserToken(), params, CourseStudentResult.class, response);
    }

    public static void fetchShareContent(Context context, long courseId, IHttpResponse<ShareContentModel> response) {
        IHttpParams params = HttpWorker.createHttpParams();
        params.put("courseNumber", courseId);
        // Share content is looked up by course number alone and decodes into ShareContentModel.
        ApiUtils.doPost(context, Constants.COURSE_FETCH_SHARE_CONTENT, App.getInstance().getUserToken(), params, ShareContentModel.class, response);
    }
}
