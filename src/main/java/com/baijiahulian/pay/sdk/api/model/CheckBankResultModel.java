/*
 * Response to a bank check; the payload is a single ItemBankInfo, which getResult returns
 * unchanged.
 */
package com.baijiahulian.pay.sdk.api.model;

import java.io.Serializable;

public class CheckBankResultModel extends BaseResultModel implements Serializable {

    public ItemBankInfo data;

    @Override
    public Object getResult() {
        return data;
    }
}
