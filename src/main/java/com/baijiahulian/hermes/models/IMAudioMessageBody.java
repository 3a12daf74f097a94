/*
 * Audio message body holding a file path, a url and a length, serialized to and from JSON through
 * the shared Gson from IMEnvironment.
 */
package com.baijiahulian.hermes.models;

import com.baijiahulian.hermes.IMEnvironment;

public class IMAudioMessageBody implements IMMessageBody {
    private String file;
    private String url;
    private int length;

    public String getFile() {
        return file;
    }

    public void setFile(String file) {
        this.file = file;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setLength(int length) {
        this.length = length;
    }

    public String getUrl() {
        return url;
    }

    public int getLength() {
        return length;
    }

    public IMAudioMessageBody() {
    }

    public IMAudioMessageBody(String file, int length) {
        this.file = file;
        this.length = length;
    }

    @Override
    public String toJsonString() {
        // Gson writes the three fields under their own names: file, url and length.
        return IMEnvironment.getInstance().getGson().toJson(this);
    }

    @Override
    public void initWithJsonString(String json) {
        // Parses into a temporary instance and copies every field, so keys absent from the JSON
        // become null or 0 here.
        IMAudioMessageBody model = IMEnvironment.getInstance().getGson().fromJson(json, IMAudioMessageBody.class);
        this.url = model.url;
        this.file = model.file;
        this.length = model.length;
    }
}
