/*
 * Pulls organisation statistics for the data center screens: summary figures, page views or unique
 * visitors over a range, visitor sources, conversion rate and a paged detail view. Each method
 * builds its parameters, reads the user token from App at call time and posts to a URL constant.
 * The reply decodes into a model from the datacenter package.
 */
package com.dralania.org.api;

import android.content.Context;

import com.dralania.common.api.ApiUtils;
import com.dralania.common.network.HttpWorker;
import com.dralania.common.network.IHttpParams;
import com.dralania.common.network.IHttpResponse;
import com.dralania.org.App;
import com.dralania.org.activity.datacenter.model.ConvertionRateModel;
import com.dralania.org.activity.datacenter.model.DataCenterModel;
import com.dralania.org.activity.datacenter.model.OrgPVUVModel;
import com.dralania.org.activity.datacenter.model.OrgSourceModel;
import com.dralania.org.activity.datacenter.model.SegModel;

public class DataCenterApi {

    public static void getMainData(Context context, IHttpResponse<DataCenterModel> response){
        IHttpParams params = HttpWorker.createHttpParams();
        String token = App.getInstance().getUserToken();
        // The summary call sends an empty parameter set; only the token identifies whose data is
        // returned.
        ApiUtils.doPost(context, Constants.GET_DATA_CENTER, token, params, DataCenterModel.class, response);
    }

    public static void getPv(Context context, int type, int selectedRange, String unit, IHttpResponse<OrgPVUVModel> response){
        // type 0 selects the page-view URL. Any other value, such as 1 or -1, falls through to the
        // unique-visitor URL, and both decode into OrgPVUVModel.
        String url = type == 0 ? Constants.ORG_PV:Constants.ORG_UV;

        IHttpParams params = HttpWorker.createHttpParams();
        // selectedRange and unit are sent as given, with no validation here.
        params.put("range", selectedRange);
        params.put("unit", unit);

        String token = App.getInstance().getUserToken();
        ApiUtils.doPost(context, url, token, params, OrgPVUVModel.class, response);
    }

    public static void getSourcePv(Context context, int selectedRange, IHttpResponse<OrgSourceModel> response){
        // Only the range is sent for the source breakdown; unlike getPv, it takes no unit.
        String url = Constants.ORG_AREA_UV;

        IHttpParams params = HttpWorker.createHttpParams();
        params.put("range", selectedRange);

        String token = App.getInstance().getUserToken();
        ApiUtils.doPost(context, url, token, params, OrgSourceModel.class, response);
    }

    public static void getOrgTransRate(Context context, IHttpResponse<ConvertionRateModel> response){
        String url = Constants.ORG_TRANS_RATE;

        // An empty parameter set is posted, so the conversion rate depends only on the token.
        IHttpParams params = HttpWorker.createHttpParams();

        String token = App.getInstance().getUserToken();
        ApiUtils.doPost(context, url, token, params, ConvertionRateModel.class, response);
    }

    public static void getOrgDetailPV(Context context, int selectedRange, int page, IHttpResponse<SegModel> response) {
        String url = Constants.ORG_DETAIL_PV;

        IHttpParams params = HttpWorker.createHttpParams();
        params.put("range", selectedRange);
        // Detail paging uses the key "page", unlike the "next_cursor" and "pageNum" keys used by
        // other files.
        params.put("page", page);

        String token = App.getInstance().getUserToken();
        ApiUtils.doPost(context, url, token, params, SegModel.class, response);
    }
}
