/*
 * Reads the url string from an action's parameter map; null if absent.
 */
package com.dralania.org.action.data;

import java.util.Map;

public class PlayAudioData extends BaseActionData {
    public String url;

    public PlayAudioData(Map<Object, Object> data) {
        url = (String) data.get("url");
    }
}
