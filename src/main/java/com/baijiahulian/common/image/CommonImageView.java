/*
 * Adds a load listener and a loaded flag to the Fresco drawee view. ImageLoader calls prepareLoad
 * to record the URL and listener and clear the flag, then sets a controller that reports to
 * mListener. When the final image is set, the flag turns true and the listener gets the URL, the
 * view, a snapshot bitmap and the image size; on failure it gets a wrapped error. getBitmap
 * depends on that flag, so it returns null until a load through this path has succeeded.
 */
package com.baijiahulian.common.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.util.AttributeSet;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.controller.BaseControllerListener;
import com.facebook.drawee.controller.ControllerListener;
import com.facebook.drawee.generic.GenericDraweeHierarchy;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.common.ResizeOptions;
import com.facebook.imagepipeline.image.ImageInfo;
import com.facebook.imagepipeline.request.ImageRequestBuilder;

/**
 * An image view that {@link ImageLoader} fills from a URL (Fresco; {@link ImageLoader#init} must
 * have run).
 */
public class CommonImageView extends SimpleDraweeView {

    private IImageLoadListener mLoadListener;
    private String mUrl;
    private boolean mLoaded;

    /**
     * Handed out by getListener so that a controller built elsewhere can report here; it reads
     * mUrl and mLoadListener when each callback runs, not when the load started.
     */
    private final ControllerListener<ImageInfo> mListener = new BaseControllerListener<ImageInfo>() {
        @Override
        public void onFinalImageSet(String id, ImageInfo imageInfo, Animatable animatable) {
            // Set before the listener runs, so a getBitmap call inside onSuccess already sees the
            // image as loaded.
            mLoaded = true;
            if (mLoadListener != null) {
                // A null ImageInfo reports a size of 0 x 0 to the listener.
                int width = imageInfo == null ? 0 : imageInfo.getWidth();
                int height = imageInfo == null ? 0 : imageInfo.getHeight();
                mLoadListener.onSuccess(mUrl, CommonImageView.this, getBitmap(), width, height);
            }
        }

        @Override
        public void onFailure(String id, Throwable throwable) {
            mLoaded = false;
            if (mLoadListener != null) {
                mLoadListener.onFailed(mUrl, CommonImageView.this, new ImageLoadError(throwable));
            }
        }
    };

    public CommonImageView(Context context, GenericDraweeHierarchy hierarchy) {
        super(context, hierarchy);
    }

    public CommonImageView(Context context) {
        super(context);
    }

    public CommonImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CommonImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public ControllerListener<ImageInfo> getListener() {
        return mListener;
    }

    void prepareLoad(String url, IImageLoadListener listener) {
        mUrl = url;
        mLoadListener = listener;
        mLoaded = false;
    }

    /**
     * What the view shows once its image has loaded, as a bitmap of the view's size; null before.
     */
    public Bitmap getBitmap() {
        Drawable drawable = getTopLevelDrawable();
        // Prefers the laid-out size and falls back to the drawable's intrinsic size before layout,
        // e.g. a 0 x 0 view with a 200 x 100 drawable yields a 200 x 100 bitmap; an intrinsic size
        // of -1 (a drawable without one) makes the check below return null.
        int width = getWidth() > 0 ? getWidth() : (drawable == null ? 0 : drawable.getIntrinsicWidth());
        int height = getHeight() > 0 ? getHeight() : (drawable == null ? 0 : drawable.getIntrinsicHeight());
        if (!mLoaded || drawable == null || width <= 0 || height <= 0) {
            return null;
        }
        // A new bitmap is made on every call and belongs to the caller.
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        drawable.draw(new Canvas(bitmap));
        return bitmap;
    }

    /**
     * Shows the image at the URI, decoded at the given size in pixels.
     */
    public void setImageURI(Uri uri, int width, int height) {
        // Unlike ImageLoader.displayImage, this skips prepareLoad and mListener, so no load
        // listener hears of this load and the loaded flag keeps its previous value.
        setController(Fresco.newDraweeControllerBuilder()
                .setOldController(getController())
                .setImageRequest(ImageRequestBuilder.newBuilderWithSource(uri)
                        .setResizeOptions(new ResizeOptions(width, height)).build())
                .build());
    }
}
