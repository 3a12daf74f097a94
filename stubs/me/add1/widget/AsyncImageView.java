/*
 * Stand-in for the me.add1 image library's AsyncImageView (not served by Maven Central): an
 * ImageView that loads its ImageResource through Universal-Image-Loader (set up with defaults if
 * the app has not set it up yet), shaped as a plain, circular or round-cornered image; the default
 * drawable shows while loading, on failure and when there is no resource.
 */
package me.add1.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.core.display.CircleBitmapDisplayer;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;
import com.nostra13.universalimageloader.core.imageaware.ImageViewAware;

import me.add1.resource.ImageResource;

public class AsyncImageView extends ImageView {

    public enum Shape {
        SQUARE, CIRCLE, ROUND;

        /** The shape of a layout's "shape" value (0 square, 1 circle, 2 round corners). */
        public static Shape valueOf(int value) {
            return value >= 0 && value < values().length ? values()[value] : SQUARE;
        }
    }

    protected int mRadius;
    private Shape mShape = Shape.SQUARE;
    private Drawable mDefaultDrawable;

    public AsyncImageView(Context context) {
        super(context);
    }

    public AsyncImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setShape(Shape shape) {
        mShape = shape;
    }

    public void setRadius(int radius) {
        mRadius = radius;
    }

    public void setDefaultDrawable(Drawable drawable) {
        mDefaultDrawable = drawable;
        setImageDrawable(drawable);
    }

    public void setResource(ImageResource resource) {
        ImageLoader loader = ImageLoader.getInstance();
        if (!loader.isInited()) {
            loader.init(ImageLoaderConfiguration.createDefault(getContext().getApplicationContext()));
        }
        ImageViewAware target = new ImageViewAware(this);
        if (resource == null || resource.uri == null) {
            loader.cancelDisplayTask(target);
            setImageDrawable(mDefaultDrawable);
            return;
        }
        if (resource.isCrop()) {
            setScaleType(ScaleType.CENTER_CROP);
        }
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .showImageOnLoading(mDefaultDrawable)
                .showImageOnFail(mDefaultDrawable)
                .showImageForEmptyUri(mDefaultDrawable)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .displayer(mShape == Shape.CIRCLE ? new CircleBitmapDisplayer()
                        : mShape == Shape.ROUND && mRadius > 0 ? new RoundedBitmapDisplayer(mRadius)
                        : new SimpleBitmapDisplayer())
                .build();
        ImageSize size = resource.getThumbWidth() > 0 && resource.getThumbHeight() > 0
                ? new ImageSize(resource.getThumbWidth(), resource.getThumbHeight()) : null;
        loader.displayImage(resource.uri.toString(), target, options, size, null, null);
    }
}
