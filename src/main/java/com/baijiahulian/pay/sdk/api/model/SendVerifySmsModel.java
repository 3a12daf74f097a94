/*
 * SMS verification response whose payload is a plain string, returned directly by getResult.
 */
package com.baijiahulian.pay.sdk.api.model;

public class SendVerifySmsModel extends BaseResultModel {

    public String data;

    @Override
    public Object getResult() {
        return this.data;
    }

}
