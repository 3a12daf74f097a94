package com.baijiahulian.common.image;

import android.graphics.Bitmap;

/**
 * Interface of {@link #process(Bitmap)}, define this interface if you want to post-process bitmap you get.
 * 
 */
public interface ImageProcessor {
    /** Process Bitmap. */
    public Bitmap process(Bitmap bitmap);
}
