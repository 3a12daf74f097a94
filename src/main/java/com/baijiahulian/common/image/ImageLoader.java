/*
 * Sets up the Fresco pipeline once through init, then shows images in CommonImageView instances.
 * Every displayImage overload turns its source into a URL string (a res URI for a resource id, a
 * file URI for a file) and ends in the four-argument form. That form applies the options'
 * placeholders and scale types to the view's hierarchy and arms the view's listener through
 * prepareLoad. It then either clears the controller for an empty URL, or builds a request (resized
 * when the options give a positive size) and hands it to a controller from ConfigConstants.
 */
package com.baijiahulian.common.image;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import com.baijiahulian.common.image.fresco.ConfigConstants;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.drawable.ScalingUtils;
import com.facebook.drawee.generic.GenericDraweeHierarchy;
import com.facebook.imagepipeline.common.ResizeOptions;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.facebook.soloader.SoLoader;

import java.io.File;

/**
 * Shows images from URLs or resources in {@link CommonImageView}s, on Fresco.
 */
public class ImageLoader {

    /**
     * Rewrites the URL of an image before it is fetched.
     */
    public interface IUrlProcessor {
        /**
         * Receives the target view, the raw URL and the options, and returns the URL to fetch in
         * its place.
         */
        String filter(CommonImageView civ, String url, ImageOptions options);
    }

    /**
     * Starts the image pipeline with its caches under cacheDir; must run before any image view is
     * made.
     */
    public static void init(Context context, File cacheDir) {
        // Test mode is set before Fresco.initialize, so it is already in force when the pipeline
        // starts.
        if (context.getApplicationInfo().nativeLibraryDir == null) {
            // a host with no native library folder (the JVM): load no native libraries at all
            SoLoader.setInTestMode();
        }
        Fresco.initialize(context, ConfigConstants.getImagePipelineConfig(context, cacheDir));
    }

    public static void displayImage(int resId, CommonImageView view, ImageOptions options) {
        // Builds a URI with scheme res whose path is the id's decimal text; the options'
        // placeholders still apply, and no listener is set.
        displayImage(new Uri.Builder().scheme("res").path(String.valueOf(resId)).build().toString(), view, options, null);
    }

    public static void displayImage(String url, CommonImageView view, ImageOptions options) {
        displayImage(url, view, options, null);
    }

    public static void displayImage(File file, CommonImageView view, ImageOptions options) {
        displayImage(Uri.fromFile(file).toString(), view, options, null);
    }

    /**
     * Shows the image of the URL; without a URL the options' empty image (else its failure image).
     */
    public static void displayImage(String url, CommonImageView view, ImageOptions options, IImageLoadListener listener) {
        // A null view is ignored silently, before the options or the listener are touched.
        if (view == null) {
            return;
        }
        GenericDraweeHierarchy hierarchy = view.getHierarchy();
        if (options != null) {
            // The loading drawable becomes the progress-bar image and the loading id becomes the
            // placeholder; when both are set, only the drawable is used.
            if (options.getImageOnLoadingDrawable() != null) {
                hierarchy.setProgressBarImage(options.getImageOnLoadingDrawable(), scaleType(options.getScaleTypeOnLoading()));
            } else if (options.getImageOnLoading() != 0) {
                hierarchy.setPlaceholderImage(options.getImageOnLoading(), scaleType(options.getScaleTypeOnLoading()));
            }
            // Resource id 0 and null scale types mean unset, so such fields leave in place
            // whatever an earlier call set on this reused hierarchy.
            if (options.getImageOnFail() != 0) {
                hierarchy.setFailureImage(options.getImageOnFail(), scaleType(options.getScaleTypeOnFail()));
            }
            if (options.getScaleTypeOnImage() != null) {
                hierarchy.setActualImageScaleType(scaleType(options.getScaleTypeOnImage()));
            }
        }
        // Runs before either branch, so the listener and the flag describe this URL even when no
        // request is made; for an empty URL the listener is never called, because there is no
        // controller.
        view.prepareLoad(url, listener);
        if (TextUtils.isEmpty(url)) {
            view.setController(null);
            // The empty image falls back to the failure image, e.g. imageOnEmpty 0 with
            // imageOnFail set gives the failure image. With null options the result is 0, so a
            // non-zero value proves options is non-null for the next step.
            int empty = options == null ? 0 : (options.getImageOnEmpty() != 0 ? options.getImageOnEmpty() : options.getImageOnFail());
            if (empty != 0) {
                hierarchy.setPlaceholderImage(empty, scaleType(options.getScaleTypeOnFail()));
            }
            return;
        }
        ImageRequestBuilder builder = ImageRequestBuilder.newBuilderWithSource(Uri.parse(url));
        ImageOptions.ImageSize size = options == null ? null : options.getImageSize();
        // Resizing needs both sides above zero; for a 0 or negative side, no resize options are
        // set at all.
        if (size != null && size.getWidth() > 0 && size.getHeight() > 0) {
            builder.setResizeOptions(new ResizeOptions(size.getWidth(), size.getHeight()));
        }
        ImageRequest request = builder.build();
        view.setController(ConfigConstants.getDraweeController(request, view));
    }

    /**
     * Maps the options' enum onto Fresco's scale types; both null and CENTER_CROP give
     * CENTER_CROP.
     */
    private static ScalingUtils.ScaleType scaleType(ImageOptions.ScaleType scaleType) {
        if (scaleType == null) {
            return ScalingUtils.ScaleType.CENTER_CROP;
        }
        switch (scaleType) {
            case FIT_XY:
                return ScalingUtils.ScaleType.FIT_XY;
            case FIT_START:
                return ScalingUtils.ScaleType.FIT_START;
            case FIT_CENTER:
                return ScalingUtils.ScaleType.FIT_CENTER;
            case FIT_END:
                return ScalingUtils.ScaleType.FIT_END;
            case CENTER:
                return ScalingUtils.ScaleType.CENTER;
            case CENTER_INSIDE:
                return ScalingUtils.ScaleType.CENTER_INSIDE;
            default:
                return ScalingUtils.ScaleType.CENTER_CROP;
        }
    }
}
