package com.baijiahulian.common.utils;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class ImageUtils {

    public static class PicSize {
        public int width;
        public int height;
    }

    /**
     * Width and height of the picture file, or null if it is no picture.
     */
    public static PicSize getPicSize(String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        if (options.outWidth <= 0 || options.outHeight <= 0) {
            return null;
        }
        PicSize size = new PicSize();
        size.width = options.outWidth;
        size.height = options.outHeight;
        return size;
    }

    /**
     * The picture decoded at most maxWidth x maxHeight (0: no limit on that side), keeping its
     * shape.
     */
    public static Bitmap getThumbnail(String path, int maxWidth, int maxHeight) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        options.inSampleSize = sampleSize(options.outWidth, options.outHeight, maxWidth, maxHeight);
        options.inJustDecodeBounds = false;
        Bitmap bitmap = BitmapFactory.decodeFile(path, options);
        return bitmap == null ? null : getThumbnail(bitmap, maxWidth, maxHeight);
    }

    /**
     * The bitmap scaled down to fit maxWidth x maxHeight (0: no limit on that side), keeping its
     * shape.
     */
    public static Bitmap getThumbnail(Bitmap bitmap, int maxWidth, int maxHeight) {
        float scale = 1f;
        if (maxWidth > 0 && bitmap.getWidth() > maxWidth) {
            scale = Math.min(scale, (float) maxWidth / bitmap.getWidth());
        }
        if (maxHeight > 0 && bitmap.getHeight() > maxHeight) {
            scale = Math.min(scale, (float) maxHeight / bitmap.getHeight());
        }
        if (scale >= 1f) {
            return bitmap;
        }
        return Bitmap.createScaledBitmap(bitmap, Math.max(1, (int) (bitmap.getWidth() * scale)),
                Math.max(1, (int) (bitmap.getHeight() * scale)), true);
    }

    public static Bitmap getBitmapFromContent(Context context, Uri uri) {
        InputStream in = null;
        try {
            in = context.getContentResolver().openInputStream(uri);
            return BitmapFactory.decodeStream(in);
        } catch (IOException e) {
            return null;
        } finally {
            IOUtils.closeSilently(in);
        }
    }

    /**
     * Saves the bitmap as a JPEG file; false if it cannot be written.
     */
    public static boolean BitmapToFile(Bitmap bitmap, String path) {
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(path);
            return bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        } catch (IOException e) {
            return false;
        } finally {
            IOUtils.closeSilently(out);
        }
    }

    /**
     * The file path of a content URI of the media store, or null.
     */
    public static String getRealPathFromURI(Context context, Uri uri) {
        if ("file".equals(uri.getScheme())) {
            return uri.getPath();
        }
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(uri, new String[]{MediaStore.Images.Media.DATA}, null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                return cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA));
            }
            return null;
        } catch (Exception e) {
            return null;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Puts the bitmap into the system gallery; the URI of the new image, or null.
     */
    public static String insertImage(ContentResolver resolver, Bitmap bitmap, String title, String description) {
        return MediaStore.Images.Media.insertImage(resolver, bitmap, title, description);
    }

    /**
     * The background with the icon drawn in its middle at a fifth of its width.
     */
    public static Bitmap mergeBitmp(Bitmap background, Bitmap icon) {
        Bitmap result = background.copy(Bitmap.Config.ARGB_8888, true);
        int size = result.getWidth() / 5;
        Bitmap scaled = Bitmap.createScaledBitmap(icon, size, size, true);
        Canvas canvas = new Canvas(result);
        canvas.drawBitmap(scaled, (result.getWidth() - size) / 2f, (result.getHeight() - size) / 2f, null);
        return result;
    }

    private static int sampleSize(int width, int height, int maxWidth, int maxHeight) {
        int sample = 1;
        while ((maxWidth > 0 && width / (sample * 2) >= maxWidth) || (maxHeight > 0 && height / (sample * 2) >= maxHeight)) {
            sample *= 2;
        }
        return sample;
    }
}
