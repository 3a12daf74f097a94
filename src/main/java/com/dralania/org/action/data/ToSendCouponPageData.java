/*
 * Reads totalCount, recvCount and money from the map; each value must be a Double, and a missing
 * key leaves its field null.
 */
package com.dralania.org.action.data;

import java.util.Map;

public class ToSendCouponPageData extends BaseActionData {
    public Double totalCount;
    public Double recvCount;
    public Double money;

    public ToSendCouponPageData(Map<Object, Object> data) {
        totalCount = (Double) data.get("totalCount");
        recvCount = (Double) data.get("recvCount");
        money = (Double) data.get("money");
    }
}
