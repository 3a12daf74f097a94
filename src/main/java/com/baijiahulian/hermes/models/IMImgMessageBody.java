/*
 * Describes an image message by its local file, remote url and pixel size, and converts to and
 * from JSON.
 */
package com.baijiahulian.hermes.models;

import com.baijiahulian.hermes.IMEnvironment;

/**
 * Image message body: the local file, the uploaded url and the image size; Gson serializes the
 * whole object.
 */
public class IMImgMessageBody implements IMMessageBody {
    private String file;
    private String url;
    private int width;
    private int height;

    /**
     * Empty constructor for a body that initWithJsonString then fills.
     */
    public IMImgMessageBody() {
    }

    /**
     * For a local image before sending; url stays null until setUrl is called.
     */
    public IMImgMessageBody(String file, int width, int height) {
        this.file = file;
        this.width = width;
        this.height = height;
    }

    public String getFile() {
        return file;
    }

    public String getUrl() {
        return url;
    }

    /**
     * The only setter; file and size stay as they were constructed or parsed.
     */
    public void setUrl(String url) {
        this.url = url;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    @Override
    public String toJsonString() {
        return IMEnvironment.getInstance().getGson().toJson(this);
    }

    @Override
    public void initWithJsonString(String json) {
        // Copies all four fields from the parsed copy; a missing width or height reads as 0.
        IMImgMessageBody model = IMEnvironment.getInstance().getGson().fromJson(json, IMImgMessageBody.class);
        this.file = model.file;
        this.url = model.url;
        this.width = model.width;
        this.height = model.height;
    }
}
