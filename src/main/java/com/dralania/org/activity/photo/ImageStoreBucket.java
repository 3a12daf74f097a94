/*
 * One photo album: its id, name, cover and thumbnail paths, and image count. ImageDirActivity
 * hides albums whose count is zero.
 */
package com.dralania.org.activity.photo;

public class ImageStoreBucket {
    public String id;
    public String name;
    public String imagePath;
    public String imageThumbnailPath;
    public int imageCount;

    public ImageStoreBucket() {}

    public ImageStoreBucket(String id, String name, String imagePath, String imageThumbnailPath, int imageCount) {

        this.id = id;
        this.name = name;
        this.imagePath = imagePath;
        this.imageThumbnailPath = imageThumbnailPath;
        this.imageCount = imageCount;
    }
}
