/*
 * Holds display options that are built through Builder and offer no setters. build copies every
 * field into a new ImageOptions, and the same Builder can be reused to make more. Resource ids use
 * 0 for unset and scale types use null; ImageLoader turns a null scale type into CENTER_CROP for
 * the loading and failure images, and leaves the shown image's scale type alone. The ImageSize and
 * the loading Drawable are stored by reference, so changing an ImageSize after build also changes
 * the built options.
 */
package com.baijiahulian.common.image;

import android.graphics.drawable.Drawable;

/**
 * How {@link ImageLoader} shows an image: placeholders for loading, failure and no URL, their
 * scale types and the size to decode at.
 */
public class ImageOptions {

    /**
     * Mirrors Fresco's scale types, and ImageLoader.scaleType maps each one by name.
     */
    public enum ScaleType {
        FIT_XY,
        FIT_START,
        FIT_CENTER,
        FIT_END,
        CENTER,
        CENTER_INSIDE,
        CENTER_CROP
    }

    /**
     * Target decode size in pixels. The no-argument form starts at 0 x 0, which ImageLoader treats
     * as no resize until both setters give positive values.
     */
    public static class ImageSize {
        private int width;
        private int height;

        public ImageSize() {
        }

        public ImageSize(int width, int height) {
            this.width = width;
            this.height = height;
        }

        public int getWidth() {
            return width;
        }

        public void setWidth(int width) {
            this.width = width;
        }

        public int getHeight() {
            return height;
        }

        public void setHeight(int height) {
            this.height = height;
        }
    }

    private int imageOnLoading;
    /**
     * Takes precedence over imageOnLoading when both are set.
     */
    private Drawable imageOnLoadingDrawable;
    private int imageOnFail;
    /**
     * Shown when the URL is empty; a value of 0 falls back to imageOnFail.
     */
    private int imageOnEmpty;
    /**
     * Scale type of the loaded image; null leaves the view's current scale type in place.
     */
    private ScaleType scaleTypeOnImage;
    private ScaleType scaleTypeOnLoading;
    /**
     * Also used for the empty-URL placeholder; null gives CENTER_CROP.
     */
    private ScaleType scaleTypeOnFail;
    private ImageSize imageSize;
    private boolean enableAliyunImage;

    private ImageOptions(Builder builder) {
        this.imageOnLoading = builder.imageOnLoading;
        this.imageOnLoadingDrawable = builder.imageOnLoadingDrawable;
        this.imageOnFail = builder.imageOnFail;
        this.imageOnEmpty = builder.imageOnEmpty;
        this.scaleTypeOnImage = builder.scaleTypeOnImage;
        this.scaleTypeOnLoading = builder.scaleTypeOnLoading;
        this.scaleTypeOnFail = builder.scaleTypeOnFail;
        this.imageSize = builder.imageSize;
        this.enableAliyunImage = builder.enableAliyunImage;
    }

    public int getImageOnLoading() {
        return imageOnLoading;
    }

    public Drawable getImageOnLoadingDrawable() {
        return imageOnLoadingDrawable;
    }

    public int getImageOnFail() {
        return imageOnFail;
    }

    public int getImageOnEmpty() {
        return imageOnEmpty;
    }

    public ScaleType getScaleTypeOnImage() {
        return scaleTypeOnImage;
    }

    public ScaleType getScaleTypeOnLoading() {
        return scaleTypeOnLoading;
    }

    public ScaleType getScaleTypeOnFail() {
        return scaleTypeOnFail;
    }

    public ImageSize getImageSize() {
        return imageSize;
    }

    /**
     * Whether the URL may get the image service's resize suffix ({@code @<h>h_<w>w_0e_1l}).
     */
    public boolean isEnableAliyunImage() {
        return enableAliyunImage;
    }

    /**
     * Each setter overwrites the previous value; the two setImageOnLoading overloads fill separate
     * fields, so both can be set at once.
     */
    public static class Builder {
        private int imageOnLoading;
        private Drawable imageOnLoadingDrawable;
        private int imageOnFail;
        private int imageOnEmpty;
        private ScaleType scaleTypeOnImage;
        private ScaleType scaleTypeOnLoading;
        private ScaleType scaleTypeOnFail;
        private ImageSize imageSize;
        private boolean enableAliyunImage;

        public Builder setImageOnLoading(int resId) {
            this.imageOnLoading = resId;
            return this;
        }

        /**
         * A drawable shown while loading; its level follows the progress (0..10000).
         */
        public Builder setImageOnLoading(Drawable drawable) {
            this.imageOnLoadingDrawable = drawable;
            return this;
        }

        public Builder setImageOnFail(int resId) {
            this.imageOnFail = resId;
            return this;
        }

        public Builder setImageOnEmpty(int resId) {
            this.imageOnEmpty = resId;
            return this;
        }

        public Builder setScaleTypeOnImage(ScaleType scaleType) {
            this.scaleTypeOnImage = scaleType;
            return this;
        }

        public Builder setScaleTypeOnLoading(ScaleType scaleType) {
            this.scaleTypeOnLoading = scaleType;
            return this;
        }

        public Builder setScaleTypeOnFail(ScaleType scaleType) {
            this.scaleTypeOnFail = scaleType;
            return this;
        }

        public Builder setImageSize(ImageSize imageSize) {
            this.imageSize = imageSize;
            return this;
        }

        public Builder setEnableAliyunImage(boolean enableAliyunImage) {
            this.enableAliyunImage = enableAliyunImage;
            return this;
        }

        /**
         * The new options share this builder's ImageSize and Drawable references, so later builds
         * from the same builder share them too.
         */
        public ImageOptions build() {
            return new ImageOptions(this);
        }
    }
}
