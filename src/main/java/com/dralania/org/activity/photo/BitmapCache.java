/*
 * Loads bitmaps for image views. displayBmp first answers from a map of soft references keyed by
 * path; on a miss it clears the view and hands decoding to one shared background thread, which
 * tries the thumbnail and then the source file. The result is posted back to the main looper,
 * where it is cached and passed to the callback. mCache is touched only there and in displayBmp,
 * so displayBmp has to be called on the main thread.
 */
package com.dralania.org.activity.photo;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.widget.ImageView;

import java.lang.ref.SoftReference;
import java.util.HashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Decodes album pictures off the main thread into small bitmaps and keeps them while memory
 * allows.
 */
public class BitmapCache {

    private static final String TAG = BitmapCache.class.getSimpleName();

    /** Longest side of a decoded picture, in pixels. */
    private static final int MAX_SIZE = 256;

    /**
     * One thread is shared by every BitmapCache, so decodes run one at a time in the order they
     * were requested.
     */
    private static final ExecutorService EXECUTOR = Executors.newSingleThreadExecutor();

    private final Handler mHandler = new Handler(Looper.getMainLooper());

    /**
     * Soft references let the system reclaim bitmaps under memory pressure; a cleared entry counts
     * as a miss and is decoded again.
     */
    private final HashMap<String, SoftReference<Bitmap>> mCache = new HashMap<String, SoftReference<Bitmap>>();

    public interface ImageCallback {
        /**
         * params[0] is the source path that was asked for.
         */
        void imageLoad(ImageView imageView, Bitmap bitmap, Object... params);
    }

    /**
     * Shows the picture of sourcePath, from its thumbnail file when it has one; the callback gets
     * the bitmap on the main thread.
     */
    public void displayBmp(final ImageView imageView, final String thumbPath, final String sourcePath,
                           final ImageCallback callback) {
        if (TextUtils.isEmpty(thumbPath) && TextUtils.isEmpty(sourcePath)) {
            Log.e(TAG, "no paths");
            return;
        }
        // The key is the thumbnail path whenever there is one, even when that thumbnail fails to
        // decode and the source bitmap is stored under it.
        final String key = TextUtils.isEmpty(thumbPath) ? sourcePath : thumbPath;
        SoftReference<Bitmap> reference = mCache.get(key);
        Bitmap cached = reference == null ? null : reference.get();
        if (cached != null) {
            callback.imageLoad(imageView, cached, sourcePath);
            return;
        }
        // Blanks whatever a recycled view showed before, while the decode runs.
        imageView.setImageBitmap(null);
        EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                Bitmap bitmap = null;
                if (!TextUtils.isEmpty(thumbPath)) {
                    bitmap = decode(thumbPath);
                }
                if (bitmap == null && !TextUtils.isEmpty(sourcePath)) {
                    bitmap = decode(sourcePath);
                }
                final Bitmap result = bitmap;
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (result != null) {
                            mCache.put(key, new SoftReference<Bitmap>(result));
                        }
                        // Called even with a null result, when both decodes failed.
                        callback.imageLoad(imageView, result, sourcePath);
                    }
                });
            }
        });
    }

    private static Bitmap decode(String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        int sample = 1;
        // Doubles the sample until both sides fit in MAX_SIZE. For example, 1000x800 fails at 1
        // and at 2 (500x400), then fits at 4 (250x200). An unreadable file leaves negative bounds,
        // so the sample stays 1.
        while (options.outWidth / sample > MAX_SIZE || options.outHeight / sample > MAX_SIZE) {
            sample *= 2;
        }
        options = new BitmapFactory.Options();
        options.inSampleSize = sample;
        return BitmapFactory.decodeFile(path, options);
    }
}
