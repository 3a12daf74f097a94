/*
 * Fee reminder reply whose data field is public and untyped; getResult hands it back exactly as it
 * arrived, null included.
 */
package com.dralania.org.api.model;

import com.dralania.common.api.model.BaseResultModel;

/**
 * Fee reminder response (service/remind.do).
 */
public class FeeInfoModel extends BaseResultModel {

    public Object data;

    @Override
    public Object getResult() {
        return data;
    }
}
