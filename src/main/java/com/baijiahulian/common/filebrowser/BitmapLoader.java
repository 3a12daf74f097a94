/*
 * Decodes images from content Uris, optionally downsampled to a requested size, and keeps each
 * result in a static NewLRUCache keyed by the Uri plus the size, so a repeat load returns the same
 * Bitmap; clear swaps in an empty cache.
 */
package com.baijiahulian.common.filebrowser;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import java.io.IOException;
import java.io.InputStream;

/**
 * 读取图片，读过的留在内存缓存中
 */
class BitmapLoader {

    private static NewLRUCache<String, Bitmap> sCache = new NewLRUCache<String, Bitmap>();

    /**
     * @param maxWidth  最大宽度，null 表示原图
     * @param maxHeight 最大高度，null 表示原图
     */
    static Bitmap load(Context context, Uri uri, Integer maxWidth, Integer maxHeight) throws IOException {
        // The size is part of the key, so one Uri at different sizes is cached separately; null
        // sizes give a key ending in "nullxnull".
        String key = uri + "#" + maxWidth + "x" + maxHeight;
        Bitmap bitmap = sCache.get(key);
        if (bitmap != null) {
            return bitmap;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        if (maxWidth != null && maxHeight != null) {
            // A bounds-only pass fills outWidth and outHeight without allocating pixels.
            options.inJustDecodeBounds = true;
            decode(context, uri, options);
            int sample = 1;
            // The sample doubles while halving once more still leaves both sides at least the
            // maximum; e.g. 4000x3000 with max 1000x1000 moves to 2, then 1000x750 is under 1000
            // high, so it stays 2.
            while (options.outWidth / (sample * 2) >= maxWidth && options.outHeight / (sample * 2) >= maxHeight) {
                sample *= 2;
            }
            // Fresh options drop inJustDecodeBounds so the second decode returns pixels.
            options = new BitmapFactory.Options();
            options.inSampleSize = sample;
        }
        bitmap = decode(context, uri, options);
        sCache.put(key, bitmap);
        return bitmap;
    }

    static void clear() {
        sCache = new NewLRUCache<String, Bitmap>();
    }

    private static Bitmap decode(Context context, Uri uri, BitmapFactory.Options options) throws IOException {
        InputStream is = context.getContentResolver().openInputStream(uri);
        if (is == null) {
            return null;
        }
        try {
            return BitmapFactory.decodeStream(is, null, options);
        } finally {
            is.close();
        }
    }
}
