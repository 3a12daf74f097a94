/*
 * Holds a card's title, text, link and thumbnail, read only through getters and filled from JSON.
 */
package com.baijiahulian.hermes.models;

import com.baijiahulian.hermes.IMEnvironment;

/**
 * Card message body (a link with title, text and thumbnail), built by the server; Gson serializes
 * the whole object.
 */
public class IMCardMessageBody implements IMMessageBody {
    private String title;
    private String content;
    private String url;
    private String thumb;

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }

    public String getUrl() {
        return url;
    }

    public String getThumb() {
        return thumb;
    }

    @Override
    public String toJsonString() {
        // Gson writes the four fields under their own names.
        return IMEnvironment.getInstance().getGson().toJson(this);
    }

    @Override
    public void initWithJsonString(String json) {
        // Copies the parsed values into this object rather than returning a new one, since the
        // interface fills an existing body; keys missing from the JSON leave their fields null.
        IMCardMessageBody model = IMEnvironment.getInstance().getGson().fromJson(json, IMCardMessageBody.class);
        this.title = model.title;
        this.content = model.content;
        this.url = model.url;
        this.thumb = model.thumb;
    }
}
