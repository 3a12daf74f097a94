/*
 * Turns a raw API result into a service result and an optional parsed model, then hands both to a
 * listener on the main thread. For codes other than success, the default result holds the API's
 * code and message. For success, the body is parsed and the result is replaced by a parsed, empty
 * or parse-failure code. Delivery goes through TXDispatchAsync, whose background step does
 * nothing.
 */
package com.baijiahulian.tianxiao.service;

import android.text.TextUtils;

import com.baijiahulian.tianxiao.api.TXApiResultModel;
import com.baijiahulian.tianxiao.base.error.TXErrorModel;
import com.baijiahulian.tianxiao.base.log.TXLog;
import com.baijiahulian.tianxiao.base.util.TXDispatchAsync;
import com.baijiahulian.tianxiao.model.TXDataModel;

public class TXBaseDataService {

    private static final String TAG = TXBaseDataService.class.getSimpleName();

    protected static <T extends TXDataModel> void processApiResult(TXApiResultModel apiResult, final Class<T> modelClass,
                                                                final ITXServiceResultReturn<T> listener) {
        // Non-success API codes keep this result untouched, so the server's code and message reach
        // the listener.
        TXServiceResultModel result = createDefaultResultModel(apiResult);
        T model = null;
        if (apiResult.code == 1012020000L) {//http请求成功
            try {
                // TextUtils.isEmpty also treats a null body as empty, giving the empty-data code
                // instead of reaching the parser.
                if (!TextUtils.isEmpty(apiResult.result)) {//json不为空
                    model = TXDataModel.doParse(apiResult.result, modelClass);
                    if (model == null){//解析失败
                        result = TXServiceResultModel.resultWithData(1012021004L);
                    } else {//解析成功
                        result = TXServiceResultModel.resultWithData(1012020000L);
                    }
                } else {//json为空
                    result = TXServiceResultModel.resultWithData(1012021006L);
                }
            } catch (Exception e) {
                // Catches what doParse lets through (anything other than JsonSyntaxException),
                // reporting it under the same parse-failure code.
                TXErrorModel error = TXErrorModel.errorWithCode(1012021004L, e);
                error.print(TAG);
                result = TXServiceResultModel.resultWithError(error);
            }
        }

        // The anonymous runnable can only capture final locals.
        final TXServiceResultModel finalResult = result;
        final T finalModel = model;
        final ITXServiceResultReturn<T> finalListener = listener;

        TXDispatchAsync.dispatchAsync(new TXDispatchAsync.TXDisPatchRunnable() {
            @Override
            public void runInBackground() {//后台处理线程
            }

            @Override
            public void runInMain() {//主线程回调逻辑
                try {
                    // A null listener is allowed; the result is then silently dropped.
                    if (finalListener != null) {
                        finalListener.onDataBack(finalResult, finalModel);
                    }
                } catch (Exception e) {
                    // Exceptions thrown by the listener are logged and stop here, so they do not
                    // escape runInMain.
                    TXLog.e(TAG, "service on data back error, e:" + e.getLocalizedMessage());
                }
            }
        });
    }

    /**
     * Raw-typed variant: it parses the body into a plain TXDataModel.
     */
    protected static void processApiResult(TXApiResultModel apiResult, ITXServiceResultReturn listener){
        processApiResult(apiResult, TXDataModel.class, listener);
    }

    /**
     * A success gets an empty message; any other code is echoed with the API's own message.
     */
    private static TXServiceResultModel createDefaultResultModel(TXApiResultModel apiResult) {
        TXServiceResultModel result;
        if (1012020000L == apiResult.code) {
            result = TXServiceResultModel.resultWithData(1012020000L, "");
        } else {
            result = TXServiceResultModel.resultWithData(apiResult.code, apiResult.message);
        }
        return result;
    }

}
