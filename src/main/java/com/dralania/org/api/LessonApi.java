/*
 * Queries the lesson calendar: marked days of a month, the lessons of a day, a text search, and a
 * class's lesson details. Each method posts its parameters with the caller's token through
 * ApiUtils.doPost. The two paged queries pass pageNum both as next_cursor and as the extra
 * argument of the paged doPost overload.
 */
package com.dralania.org.api;

import android.content.Context;

import com.dralania.common.api.ApiUtils;
import com.dralania.common.network.HttpWorker;
import com.dralania.common.network.IHttpParams;
import com.dralania.common.network.IHttpResponse;
import com.dralania.org.api.model.ClassLessonDetailsModel;
import com.dralania.org.api.model.LessonListModel;
import com.dralania.org.api.model.MonthMarkModel;
import com.dralania.org.api.model.SearchLessonModel;

public class LessonApi {
    public static void getMonthMark(final Context context, String token, String y, String m, final IHttpResponse<MonthMarkModel> listener) {
        IHttpParams params = HttpWorker.createHttpParams();
        // Year and month are sent as strings exactly as supplied; no parsing or range check
        // happens here.
        params.put("year", y);
        params.put("month", m);
        ApiUtils.doPost(context, Constants.GET_MONTH_MARK, token, params, MonthMarkModel.class, listener);
    }

    public static void getDayLesson(final Context context, String token, String time, int pageNum, final IHttpResponse<LessonListModel> listener) {
        IHttpParams params = HttpWorker.createHttpParams();
        params.put("next_cursor", pageNum);
        params.put("time", time);
        ApiUtils.doPost(context, Constants.GET_LESSON_LIST, token, params, pageNum, LessonListModel.class, listener);
    }

    public static void searchLesson(final Context context, String token, String content, String time, final IHttpResponse<SearchLessonModel> listener) {
        IHttpParams params = HttpWorker.createHttpParams();
        // The search text goes out under query together with time; neither is checked for
        // emptiness.
        params.put("query", content);
        params.put("time", time);
        ApiUtils.doPost(context, Constants.SEARCH_LESSON_LIST, token, params, SearchLessonModel.class, listener);
    }

    public static void getClassDetails(final Context context, String token, String id, int pageNum, String time, final IHttpResponse<ClassLessonDetailsModel> listener) {
        IHttpParams params = HttpWorker.createHttpParams();
        params.put("next_cursor", pageNum);
        // The class id is sent under classCourseNumber, next to the cursor and time.
        params.put("classCourseNumber", id);
        params.put("time", time);
        ApiUtils.doPost(context, Constants.CLASS_LESSON_DETAILS, token, params, pageNum, ClassLessonDetailsModel.class, listener);
    }
}
