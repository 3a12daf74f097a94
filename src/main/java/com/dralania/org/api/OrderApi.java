/*
 * Issues the order requests: summary, two list queries with different parameter schemes, detail,
 * refund amount and refund. getOrderSummaryInfo and getOrderList take the token from the caller
 * and page with next_cursor. fetchOrderList, fetchOrderDetail, fetchRefundMoney and doRefund read
 * the token from App.getInstance().getUserToken(), and the list among them pages with
 * pageNum/pageSize and defaults. Every call posts through ApiUtils.doPost and reports through the
 * listener.
 */
package com.dralania.org.api;

import android.content.Context;
import android.text.TextUtils;

import com.dralania.common.api.ApiUtils;
import com.dralania.common.network.HttpWorker;
import com.dralania.common.network.IHttpParams;
import com.dralania.common.network.IHttpResponse;
import com.dralania.org.App;
import com.dralania.org.api.model.OrderDetailModel;
import com.dralania.org.api.model.OrderListModel;
import com.dralania.org.api.model.OrderListResult;
import com.dralania.org.api.model.OrderRefundModel;
import com.dralania.org.api.model.OrderSummaryInfoModel;

public class OrderApi {

    /**
     * 获取订单概况
     *
     * @param listener 成功回调对象
     */
    public static void getOrderSummaryInfo(Context context, String token, IHttpResponse<OrderSummaryInfoModel> listener) {
        // No parameters are sent; params is null here.
        ApiUtils.doPost(context, Constants.GET_ORDER_SUMMARY, token, null, OrderSummaryInfoModel.class, listener);
    }

    /**
     * 获取订单列表
     *
     * @param status 列表类型(-2全部)
     * @param cursor 页码
     * @param query  搜索字段
     * @param listener 成功回调对象
     */
    public static void getOrderList(Context context,
                                    String token,
                                    int status,
                                    int cursor,
                                    String query,
                                    IHttpResponse<OrderListModel> listener) {
        IHttpParams params = HttpWorker.createHttpParams();
        // -2 selects every status and is sent as an empty string rather than left out, so the
        // status key is always present. Any other value, including other negatives, is sent as a
        // number.
        if (status != -2) {
            params.put("status", status);
        } else {
            params.put("status", "");
        }
        params.put("next_cursor", cursor);
        // Page size is fixed at 10 for this list.
        params.put("pageSize", 10);
        // A null or empty query leaves the key out entirely.
        if (!TextUtils.isEmpty(query)) {
            params.put("query", query);
        }
        // cursor is also passed to the doPost overload that accepts an extra argument.
        ApiUtils.doPost(context, Constants.GET_ORDER_LIST, token, params, cursor, OrderListModel.class, listener);
    }

    public static void fetchOrderList(Context context, final int status,
                                      int pageNum, int pageSize,
                                      String category,
                                      String keyword,
                                      IHttpResponse<OrderListResult> listener) {
        IHttpParams params = HttpWorker.createHttpParams();
        // Out-of-range paging is clamped, not rejected: pageNum 0 or -3 becomes 1 and pageSize 0
        // or -5 becomes 10, while pageNum 4 and pageSize 25 pass through.
        params.put("pageNum", pageNum < 1 ? 1 : pageNum);
        params.put("pageSize", pageSize <= 0 ? 10 : pageSize);
        // A negative status leaves orderStatus out, whereas getOrderList needs -2 and sends an
        // empty value.
        if (status >= 0) {
            params.put("orderStatus", status);
        }
        // keyword and category are each sent only when non-empty, under key and courseType.
        if (!TextUtils.isEmpty(keyword)) {
            params.put("key", keyword);
        }
        if (!TextUtils.isEmpty(category)) {
            params.put("courseType", category);
        }

        // The token comes from the App singleton, so this method has no token parameter.
        ApiUtils.doPost(context, Constants.ORDER_FETCH_LIST, App.getInstance().getUserToken(), params, OrderListResult.class, listener);
    }

    public static void fetchOrderDetail(Context context, long purchaseId, IHttpResponse<OrderDetailModel> listener) {
        IHttpParams params = HttpWorker.createHttpParams();
        // Detail, refund amount and refund share this one-parameter shape keyed by purchaseId.
        // Only the endpoint and result model differ, and fetchRefundMoney and doRefund both parse
        // OrderRefundModel.
        params.put("purchaseId", purchaseId);
        ApiUtils.doPost(context, Constants.ORDER_FETCH_DETAIL, App.getInstance().getUserToken(), params, OrderDetailModel.class, listener);
    }

    public static void fetchRefundMoney(Context context, long purchaseId, IHttpResponse<OrderRefundModel> listener) {
        IHttpParams params = HttpWorker.createHttpParams();
        params.put("purchaseId", purchaseId);
        ApiUtils.doPost(context, Constants.ORDER_FETCH_REFUND_MONEY, App.getInstance().getUserToken(), params, OrderRefundModel.class, listener);
    }

    public static void doRefund(Context context, long purchaseId, IHttpResponse<OrderRefundModel> listener) {
        IHttpParams params = HttpWorker.createHttpParams();
        params.put("purchaseId", purchaseId);
        ApiUtils.doPost(context, Constants.ORDER_REFUND, App.getInstance().getUserToken(), params, OrderRefundModel.class, listener);
    }

}
