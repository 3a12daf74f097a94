/*
 * Gets the outcome plus the parsed model; TXBaseDataService passes null when the request or the
 * parse fails.
 */
package com.baijiahulian.tianxiao.service;

import com.baijiahulian.tianxiao.model.TXDataModel;

/**
 * service层接口返回
 */
public interface ITXServiceResultReturn<T extends TXDataModel> {

    void onDataBack(TXServiceResultModel result, T model);

}
