/*
 * Configures an organization's course storefront: listing and filtering courses, managing course
 * categories, managing recommended courses and teachers, fetching share content, and checking a
 * pay password. Each method builds an IHttpParams set, posts it with the caller's token through
 * ApiUtils.doPost, and delivers the parsed model to the listener. Id arrays are flattened into
 * comma-separated strings, mostly by parseParams. In the course list, a negative filter value
 * leaves that filter out of the request. No state is kept between calls.
 */
package com.dralania.org.api;

import android.content.Context;
import android.text.TextUtils;

import com.dralania.common.api.ApiUtils;
import com.dralania.common.api.model.ext.BooleanResultModel;
import com.dralania.common.network.HttpWorker;
import com.dralania.common.network.IHttpParams;
import com.dralania.common.network.IHttpResponse;
import com.dralania.org.api.model.OrgCategoryCourseNumListModel;
import com.dralania.org.api.model.OrgCourseCategoryListModel;
import com.dralania.org.api.model.OrgCourseCategoryModel;
import com.dralania.org.api.model.OrgCourseFilterInfoModel;
import com.dralania.org.api.model.OrgCourseListModel;
import com.dralania.org.api.model.OrgCourseRecommendIdModel;
import com.dralania.org.api.model.RecommendCourseListModel;
import com.dralania.org.api.model.RecommendTeacherListModel;
import com.dralania.org.api.model.ShareContentModel;
import com.dralania.org.api.model.VerifyPasswordModel;

public class MainConfigApi {

    public static void getAllCourseList(final Context context, String token, long groupId, long courseStatus, long subjectId, long lessonWay, int order, int orderBy, String key, int pageNum, int courseType, final IHttpResponse<OrgCourseListModel> listener) {
        // groupId, next_cursor and courseType are always sent, and the other filters are optional.
        // For example, courseStatus=-1, subjectId=5, lessonWay=-1, order=-1 and an empty key leave
        // subjectId=5 as the only optional filter in the request.
        IHttpParams params = HttpWorker.createHttpParams();
        params.put("groupId", groupId);
        if (courseStatus >= 0)
            params.put("courseStatus", courseStatus);
        if (subjectId >= 0)
            params.put("subjectId", subjectId);
        if (lessonWay >= 0)
            params.put("lessonWay", lessonWay);
        // orderBy is sent only together with order, when order is non-negative; a negative order
        // drops both keys.
        if(order >= 0) {
            params.put("order", order);
            params.put("orderBy",orderBy);
        }
        // key is dropped when null or empty, so a blank search adds no key filter.
        if (!TextUtils.isEmpty(key))
            params.put("key", key);
        params.put("next_cursor", pageNum);
        params.put("courseType", courseType);

        // pageNum serves as the cursor and is also passed as the extra argument of the paged
        // doPost overload.
        ApiUtils.doPost(context, Constants.GET_ALL_COURSE, token, params, pageNum, OrgCourseListModel.class, listener);
    }

    public static void getAllRecommendCourse(final Context context, String token, long orgId, final IHttpResponse<RecommendCourseListModel> listener) {
        IHttpParams params = HttpWorker.createHttpParams();
        params.put("orgId", orgId);
        ApiUtils.doPost(context, Constants.GET_ALL_RECOMMEND_COURSE, token, params, RecommendCourseListModel.class, listener);
    }

    public static void addRecommendCourse(final Context context, String token, long[] courseId, int courseType, final IHttpResponse<OrgCourseRecommendIdModel> listener) {
        IHttpParams params = HttpWorker.createHttpParams();
        // The course ids go out as one comma-joined string under courseIds; a null or empty array
        // sends an empty string.
        params.put("courseIds", parseParams(courseId));
        params.put("courseType", courseType);
        ApiUtils.doPost(context, Constants.ADD_RECOMMEND_COURSE, token, params, OrgCourseRecommendIdModel.class, listener);
    }

    public static void delRecommendCourse(final Context context, String token, long[] courseId, final IHttpResponse<BooleanResultModel> listener) {
        IHttpParams params = HttpWorker.createHttpParams();
        // Despite the parameter name courseId, the joined values are sent under the key
        // recommendIds.
        params.put("recommendIds", parseParams(courseId));
        ApiUtils.doPost(context, Constants.DEL_RECOMMEND_COURSE, token, params, BooleanResultModel.class, listener);
    }

    public static void sortRecommendCourse(final Context context, String token, long[] courseId, final IHttpResponse<BooleanResultModel> listener) {
        IHttpParams params = HttpWorker.createHttpParams();
        // parseParams keeps array order, so {9,4} goes out as "9,4".
        params.put("recommendIds", parseParams(courseId));
        ApiUtils.doPost(context, Constants.SORT_RECOMMEND_COURSE, token, params, BooleanResultModel.class, listener);
    }

    public static void getAllCategory(final Context context, String token, final IHttpResponse<OrgCourseCategoryListModel> listener) {
        IHttpParams params = HttpWorker.createHttpParams();
        ApiUtils.doPost(context, Constants.GET_ALL_COURSE_CATEGORY, token, params, OrgCourseCategoryListModel.class, listener);
    }

    public static void getAllCategoryCourse(final Context context, String token, final IHttpResponse<OrgCategoryCourseNumListModel> listener) {
        IHttpParams params = HttpWorker.createHttpParams();
        ApiUtils.doPost(context, Constants.GET_ALL_CATEGORY_COURSE, token, params, OrgCategoryCourseNumListModel.class, listener);
    }

    public static void addCourseCategory(final Context context, String token, String name, final IHttpResponse<OrgCourseCategoryModel> listener) {
        IHttpParams params = HttpWorker.createHttpParams();
        params.put("name", name);
        ApiUtils.doPost(context, Constants.ADD_COURSE_CATEGORY, token, params, OrgCourseCategoryModel.class, listener);
    }

    public static void delCourseCategory(final Context context, String token, long groupId, final IHttpResponse<BooleanResultModel> listener) {
        IHttpParams params = HttpWorker.createHttpParams();
        params.put("groupId", groupId);
        ApiUtils.doPost(context, Constants.DEL_COURSE_CATEGORY, token, params, BooleanResultModel.class, listener);
    }

    public static void sortCourseCategory(final Context context, String token, long[] groupId, final IHttpResponse<BooleanResultModel> listener) {
        IHttpParams params = HttpWorker.createHttpParams();
        // Group ids are joined in array order and sent under groupIds.
        params.put("groupIds", parseParams(groupId));
        ApiUtils.doPost(context, Constants.SORT_COURSE_CATEGORY, token, params, BooleanResultModel.class, listener);
    }

    public static void updateCourseCategory(final Context context, String token, long groupId, String name, final IHttpResponse<BooleanResultModel> listener) {
        IHttpParams params = HttpWorker.createHttpParams();
        params.put("groupId", groupId);
        params.put("name", name);
        ApiUtils.doPost(context, Constants.UPDATE_COURSE_CATEGORY, token, params, BooleanResultModel.class, listener);
    }

    public static void addCourseToCategory(final Context context, String token, long[] courseIds, long groupId, int courseType, final IHttpResponse<BooleanResultModel> listener) {
        IHttpParams params = HttpWorker.createHttpParams();
        params.put("groupId", groupId);
        params.put("courseType", courseType);
        // Builds the comma-joined list inline rather than through parseParams. It reads
        // courseIds.length directly, so the array must not be null; an empty array sends an empty
        // courseIds string.
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < courseIds.length; i++) {
            // The first id is written bare and each later one gets a leading comma, so {2,5,8}
            // becomes "2,5,8" with no leading or trailing separator.
            if (i == 0) {
                sb.append(String.valueOf(courseIds[i]));
            } else {
                sb.append(",");
                sb.append(String.valueOf(courseIds[i]));
            }
        }
        params.put("courseIds", sb.toString());
        ApiUtils.doPost(context, Constants.ADD_COURSE_TO_CATEGORY, token, params, BooleanResultModel.class, listener);
    }

    public static void getAllRecommendTeacher(final Context context, String token, final IHttpResponse<RecommendTeacherListModel> listener) {
        IHttpParams params = HttpWorker.createHttpParams();
        ApiUtils.doPost(context, Constants.GET_ALL_RECOMMEND_TEACHER, token, params, RecommendTeacherListModel.class, listener);
    }

    public static void addRecommendTeacher(final Context context, String token, long[] teacherId, final IHttpResponse<BooleanResultModel> listener) {
        IHttpParams params = HttpWorker.createHttpParams();
        // The add, delete and sort teacher calls all send the joined ids under the same teacherIds
        // key and differ only in endpoint.
        params.put("teacherIds", parseParams(teacherId));
        ApiUtils.doPost(context, Constants.ADD_RECOMMEND_TEACHER, token, params, BooleanResultModel.class, listener);
    }

    public static void delRecommendTeacher(final Context context, String token, long[] teacherId, final IHttpResponse<BooleanResultModel> listener) {
        IHttpParams params = HttpWorker.createHttpParams();
        params.put("teacherIds", parseParams(teacherId));
        ApiUtils.doPost(context, Constants.DEL_RECOMMEND_TEACHER, token, params, BooleanResultModel.class, listener);
    }

    public static void sortRecommendTeacher(final Context context, String token, long[] ids, final IHttpResponse<BooleanResultModel> listener) {
        IHttpParams params = HttpWorker.createHttpParams();
        params.put("teacherIds", parseParams(ids));
        ApiUtils.doPost(context, Constants.SORT_RECOMMEND_TEACHER, token, params, BooleanResultModel.class, listener);
    }

    public static void getAllCourseFilterInfo(final Context context, String token, final IHttpResponse<OrgCourseFilterInfoModel> listener) {
        // Posts null params rather than an empty parameter set.
        ApiUtils.doPost(context, Constants.GET_ALL_COURSE_FILTER_INFO, token, null, OrgCourseFilterInfoModel.class, listener);
    }

    public static void getShareContent(final Context context, String token,long courseId, int courseType, final IHttpResponse<ShareContentModel> listener) {
        IHttpParams params = HttpWorker.createHttpParams();
        // courseId and courseType are both always sent.
        params.put("courseId", courseId);
        params.put("courseType", courseType);
        ApiUtils.doPost(context, Constants.GET_COURSE_SHARE_INFO, token, params, ShareContentModel.class, listener);
    }

    public static void verifyPayPassword(final Context context,String token,String password,final IHttpResponse<VerifyPasswordModel> listener){
        IHttpParams params = HttpWorker.createHttpParams();
        // The password is posted unchanged under password, and the reply is parsed as
        // VerifyPasswordModel.
        params.put("password", password);
        ApiUtils.doPost(context, Constants.VERIFY_PAY_PASSWORD, token, params, VerifyPasswordModel.class, listener);

    }

    /**
     * Joins ids into a comma-separated string and returns an empty string for a null or empty
     * array. Each id gets a leading comma, and then the first character is cut off. For example,
     * {3,7} builds ",3,7" and returns "3,7", and {5} returns "5".
     */
    private static String parseParams(long[] ids) {
        String str = "";
        // The guard keeps substring(1) from running on an empty builder, where it would throw
        // StringIndexOutOfBoundsException.
        if (ids != null && ids.length != 0) {
            StringBuilder sb = new StringBuilder();
            for (long n : ids) {
                sb.append(",").append(n);
            }
            String ids_moments = sb.toString().substring(1);
            str = ids_moments;
        }
        return str;
    }

}
