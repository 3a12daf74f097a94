/*
 * Base envelope shared by every API response: request id, status code, message and server
 * timestamp. Subclasses override getResult to expose their own payload, and ApiUtils routes on
 * code, where only CODE_SUCCESS counts as success.
 */
package com.baijiahulian.pay.sdk.api.model;

import com.baijiahulian.common.network.model.IBaseModel;

public abstract class BaseResultModel implements IBaseModel {

    public static final int CODE_SUCCESS = 0;

    public String rid;
    public int code;
    public String msg;
    public long ts;

    public Object getResult() {
        return null;
    }

}
