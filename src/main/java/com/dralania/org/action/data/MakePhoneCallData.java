/*
 * Reads the phone_number entry from the map as a string. A Double is cut to its whole part, so
 * 12345.0 gives "12345" rather than "12345.0"; other values use toString, so the key must be
 * present.
 */
package com.dralania.org.action.data;

import java.util.Map;

public class MakePhoneCallData extends BaseActionData {
    public String phone;

    public MakePhoneCallData(Map<Object, Object> data) {
        Object phoneObj = data.get("phone_number");
        if (phoneObj instanceof String) {
            phone = (String) phoneObj;
        } else if (phoneObj instanceof Double) {
            phone = Long.toString(((Double) phoneObj).longValue());
        } else {
            phone = phoneObj.toString();
        }
    }
}
