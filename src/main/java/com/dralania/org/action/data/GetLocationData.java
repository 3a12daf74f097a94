/*
 * Reads the jockeyType string from an action's parameter map, leaving it null when the key is
 * absent.
 */
package com.dralania.org.action.data;

import java.util.Map;

public class GetLocationData extends BaseActionData {
    public String jockeyType;

    public GetLocationData(Map<Object, Object> params) {
        jockeyType = (String) params.get("jockeyType");
    }
}
