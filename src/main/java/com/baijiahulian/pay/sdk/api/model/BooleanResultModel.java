/*
 * Response with no payload; ApiUtils sets isSuccess from code after parsing, and getResult returns
 * a boxed 0, so it is never null.
 */
package com.baijiahulian.pay.sdk.api.model;

public class BooleanResultModel extends BaseResultModel {
    public boolean isSuccess;

    @Override
    public Object getResult() {
        return 0;
    }
}
