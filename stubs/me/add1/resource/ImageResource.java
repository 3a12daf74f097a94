/*
 * Stand-in for the me.add1 image library's ImageResource (not served by Maven Central): an image
 * address and how to load it (a size limit for a thumbnail, and whether to crop to the view).
 */
package me.add1.resource;

import android.net.Uri;

public class ImageResource {
    public final Uri uri;
    int limitWidth;
    int limitHeight;
    boolean thumb;
    boolean crop;

    public ImageResource(Uri uri) {
        this.uri = uri;
    }

    public ImageResource(String url) {
        this(Uri.parse(url));
    }

    /** Width and height to decode a thumbnail at, or 0 when no thumbnail is wanted. */
    public int getThumbWidth() {
        return thumb ? limitWidth : 0;
    }

    public int getThumbHeight() {
        return thumb ? limitHeight : 0;
    }

    public boolean isCrop() {
        return crop;
    }

    public static class Builder {
        private Uri mUri;
        private int mLimitWidth;
        private int mLimitHeight;
        private boolean mThumb;
        private boolean mCrop;

        public Builder uri(Uri uri) {
            mUri = uri;
            return this;
        }

        public Builder limitWidth(int width) {
            mLimitWidth = width;
            return this;
        }

        public Builder limitHeight(int height) {
            mLimitHeight = height;
            return this;
        }

        public Builder supportThumb(boolean thumb) {
            mThumb = thumb;
            return this;
        }

        public Builder supportCorp(boolean crop) {
            mCrop = crop;
            return this;
        }

        public ImageResource build() {
            ImageResource res = new ImageResource(mUri);
            res.limitWidth = mLimitWidth;
            res.limitHeight = mLimitHeight;
            res.thumb = mThumb;
            res.crop = mCrop;
            return res;
        }
    }
}
