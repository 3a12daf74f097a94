/*
 * Base of the models shown here: it makes them cacheable and serializable, and turns a JSON string
 * into any subclass through TXJsonUtil.
 */
package com.baijiahulian.tianxiao.model;

import com.baijiahulian.tianxiao.base.cache.TXBaseCacheModel;
import com.baijiahulian.tianxiao.base.error.TXErrorModel;
import com.baijiahulian.tianxiao.base.util.TXJsonUtil;
import com.google.gson.JsonSyntaxException;

import java.io.Serializable;

public class TXDataModel extends TXBaseCacheModel implements Serializable {

    private static final String TAG = TXDataModel.class.getSimpleName();

    /**
     * Malformed JSON yields null after logging an error with the parse-failure code, so callers
     * must null-check. Only JsonSyntaxException is caught; any other exception from TXJsonUtil
     * still propagates.
     */
    public static <T extends TXDataModel> T doParse(String json, Class<T> modelClass) {
        T o;
        try {
            o = (T) TXJsonUtil.getModel(json, modelClass);
        } catch (JsonSyntaxException e) {
            o = null;
            TXErrorModel error = TXErrorModel.errorWithCode(1012021004L, e);
            error.print(TAG);
        }
        return o;
    }
}
