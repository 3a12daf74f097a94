/*
 * An immutable value holding a picture's path and its width and height in pixels; it is
 * Serializable, so it can travel in an Intent or Bundle.
 */
package com.baijiahulian.common.cropperv2.model;

import java.io.Serializable;

/**
 * A chosen picture: its file and its size in pixels.
 */
public class PhotoInfo implements Serializable {

    private String photoPath;
    private int width;
    private int height;

    public PhotoInfo(String photoPath, int width, int height) {
        this.photoPath = photoPath;
        this.width = width;
        this.height = height;
    }

    public String getPhotoPath() {
        return photoPath;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }
}
