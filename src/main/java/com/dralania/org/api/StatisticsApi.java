/*
 * Static wrappers for visit statistics: recent visitors, a paged visitor list and summary
 * statistics. Each is posted through ApiUtils.doPost with the caller's token.
 */
package com.dralania.org.api;

import android.content.Context;

import com.dralania.common.api.ApiUtils;
import com.dralania.common.network.HttpWorker;
import com.dralania.common.network.IHttpParams;
import com.dralania.common.network.IHttpResponse;
import com.dralania.org.api.model.RecentVisitorModel;
import com.dralania.org.api.model.StatisticsInfoModel;
import com.dralania.org.api.model.VisitorListModel;

public class StatisticsApi {
    /**
     * 最近来访统计数据
     */
    public static void getRecentVisitor(Context context, String token, IHttpResponse<RecentVisitorModel> callback) {
        // Passes null for params, so only the token is sent; getStatisticsInfo does the same.
        ApiUtils.doPost(context, Constants.GET_RECENT_VISITOR, token, null, RecentVisitorModel.class, callback);
    }

    /**
     * @ApiName:来访流水信息
     *
     * @param next_cursor 分页游标，同时作为请求标识传递
     */
    public static void getVisitorList(Context context, String token, int next_cursor, IHttpResponse<VisitorListModel> callback) {
        IHttpParams params = HttpWorker.createHttpParams();
        params.put("next_cursor", next_cursor);
        // next_cursor is put into the parameters and also passed as the extra argument of this
        // doPost overload, the only call here that uses the seven-argument form.
        ApiUtils.doPost(context, Constants.GET_VISITOR_LIST, token, params, next_cursor,VisitorListModel.class, callback);
    }

    /**
     * @ApiName:获取统计信息
     */
    public static void getStatisticsInfo(Context context, String token, IHttpResponse<StatisticsInfoModel> callback) {
        ApiUtils.doPost(context, Constants.GET_STATISTICS_INFO, token, null, StatisticsInfoModel.class, callback);
    }

}
