/*
 * Reads the force flag from the map; the value must be a non-null Boolean.
 */
package com.dralania.org.action.data;

import java.util.Map;

public class GoBackData extends BaseActionData {
    public boolean force;

    public GoBackData(Map<Object, Object> data) {
        force = (Boolean) data.get("force");
    }
}
