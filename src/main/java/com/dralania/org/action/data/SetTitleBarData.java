/*
 * Reads the display flag from the map; the value must be a non-null Boolean.
 */
package com.dralania.org.action.data;

import java.util.Map;

public class SetTitleBarData extends BaseActionData {
    public boolean display;

    public SetTitleBarData(Map<Object, Object> data) {
        display = (Boolean) data.get("display");
    }
}
