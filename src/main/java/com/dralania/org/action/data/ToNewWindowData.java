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
            // Only a boxed Long passes this cast; a Double from the same map would throw.
            teacherId = (Long) data.get("teacher_id");
        } else {
            // Marks that no teacher id was given.
            teacherId = -1;
        }
    }
}
