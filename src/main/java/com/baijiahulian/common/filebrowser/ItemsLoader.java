/*
 * Makes a JPEG thumbnail for an image Uri in the CacheManager folder, named from the hex hash of
 * the Uri text. Later calls return that file's Uri without decoding again. The image is read
 * twice, once for its size and once downsampled so both sides stay at least THUMB_SIZE, and is
 * then written at quality 80.
 */
package com.baijiahulian.common.filebrowser;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * 图片缩略图：缩小后存入 CacheManager 的目录，已有的直接返回
 */
class ItemsLoader {

    private static final int THUMB_SIZE = 128;

    /**
     * @return 缩略图文件的 Uri，图片无法读取时为 null
     */
    static Uri getThumbnail(Context context, Uri uri) {
        if (context == null || uri == null) {
            return null;
        }
        // Only the hash of the Uri string names the file, so the same Uri always finds the same
        // thumbnail.
        File thumb = new File(new CacheManager(context).getCacheDir(), Integer.toHexString(uri.toString().hashCode()) + ".jpg");
        if (thumb.exists()) {
            return Uri.fromFile(thumb);
        }
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            decode(context, uri, options);
            int sample = 1;
            // E.g. for 1024x768, halving to 512x384 and then to 256x192 still keeps both sides at
            // least 128, but 128x96 does not, so the sample is 4 and the thumbnail is decoded at
            // 256x192.
            while (options.outWidth / (sample * 2) >= THUMB_SIZE && options.outHeight / (sample * 2) >= THUMB_SIZE) {
                sample *= 2;
            }
            options = new BitmapFactory.Options();
            options.inSampleSize = sample;
            Bitmap bitmap = decode(context, uri, options);
            // Null means the stream could not be opened or the image decoded; no file is written
            // then.
            if (bitmap == null) {
                return null;
            }
            FileOutputStream os = new FileOutputStream(thumb);
            try {
                bitmap.compress(Bitmap.CompressFormat.JPEG, 80, os);
            } finally {
                // The stream is closed and the bitmap freed even if compress throws; once on disk
                // the bitmap is not needed.
                os.close();
                bitmap.recycle();
            }
            return Uri.fromFile(thumb);
        } catch (IOException e) {
            return null;
        }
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
