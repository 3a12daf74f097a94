/*
 * Reads the image url string from the map; null if the key is absent.
 */
package com.dralania.org.action.data;

import java.util.Map;

public class ToViewImageData extends BaseActionData {
    public String url;

    public ToViewImageData(Map<Object, Object> data) {
        url = (String) data.get("url");
    }
}
