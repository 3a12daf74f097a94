/*
 * A photo's paths, ids, selection flag and optional raw bytes, made serializable so lists travel
 * in Intent extras.
 */
package com.dralania.org.activity.photo;

import java.io.Serializable;

public class ImageItem implements Serializable {

    public String imagePath;
    public String imageUrl;
    public String thumbnailPath;
    public boolean isSelected = false;
    public String imageId;
    public int task_id;
    public String storgeId;
    public byte[] imageData;
}
