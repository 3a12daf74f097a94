package com.dralania.org.action.data;

import java.util.Map;

public class ToNewWindowData extends BaseActionData {
    public String url;
    public String webUrl;
    public long teacherId;

    public ToNewWindowData(Map<Object, Object> data) {
        url = (String) data.get("url");
        webUrl = (String) data.get("web_url");
        if (data.containsKey("teacher_id")) {
            // Any boxed number from the map, Long or Double, is accepted here.
            teacherId = ((Number) data.get("teacher_id")).longValue();
        } else {
            // Marks that no teacher id was given.
            teacherId = -1;
        }
    }
}
