/*
 * Serializable push message made of a title, a description, an id and a PushCustomModel payload,
 * with getters for every field except the id.
 */
package com.dralania.org.push;

import java.io.Serializable;

/**
 * 推送展示内容(字符串)
 */
public class BJPushModel implements Serializable{

    public String title;

    public String description;

    public PushCustomModel custom_content;

    public String id;

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public PushCustomModel getCustom_content() {
        return custom_content;
    }
}
