/*
 * Reads the title string from the map; a missing key gives null.
 */
package com.dralania.org.action.data;

import java.util.Map;

public class SetPageTitleData extends BaseActionData {
    public String title;

    public SetPageTitleData(Map<Object, Object> data) {
        title = (String) data.get("title");
    }
}
