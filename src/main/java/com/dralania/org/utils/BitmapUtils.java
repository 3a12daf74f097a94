/*
 * Decodes images from a file path or a stream in two passes. The first pass reads only the bounds
 * and picks a power-of-two sample size from the requested width and height. The second pass
 * decodes the pixels at that size. File decoding can also turn the result upright using the EXIF
 * orientation tag. A decode or read failure comes back as null.
 */
package com.dralania.org.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Decodes images no larger than needed for the requested size.
 */
public class BitmapUtils {

    public static Bitmap decodeFile(String path, int reqWidth, int reqHeight) {
        return decodeFile(path, reqWidth, reqHeight, false);
    }

    /**
     * @param rotate turn the picture upright by its EXIF orientation (photos from the camera)
     */
    public static Bitmap decodeFile(String path, int reqWidth, int reqHeight, boolean rotate) {
        if (path == null) {
            return null;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        // With inJustDecodeBounds set, the decoder only fills outWidth and outHeight and returns
        // no bitmap, so the size is known without allocating pixels.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);
        options.inJustDecodeBounds = false;
        // The second pass reuses the options, now carrying the sample size, so each side of the
        // bitmap is divided by that factor.
        Bitmap bmp = BitmapFactory.decodeFile(path, options);
        if (bmp != null && rotate) {
            int degree = readDegree(path);
            if (degree != 0) {
                Matrix matrix = new Matrix();
                matrix.postRotate(degree);
                // The matrix rotation builds a new bitmap, and for 90 or 270 degrees its width and
                // height are swapped.
                Bitmap rotated = Bitmap.createBitmap(bmp, 0, 0, bmp.getWidth(), bmp.getHeight(), matrix, true);
                // createBitmap can return its source unchanged, so the original is recycled only
                // when a different bitmap came back; recycling the returned one would leave it
                // unusable.
                if (rotated != bmp) {
                    bmp.recycle();
                }
                bmp = rotated;
            }
        }
        return bmp;
    }

    public static Bitmap decodeStream(InputStream is, int reqWidth, int reqHeight) {
        if (is == null) {
            return null;
        }
        byte[] data;
        try {
            // A stream can usually be read only once, so all its bytes are buffered in memory to
            // let the bounds pass and the pixel pass read the same data.
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            byte[] buf = new byte[8 * 1024];
            int len;
            while ((len = is.read(buf)) != -1) {
                bos.write(buf, 0, len);
            }
            data = bos.toByteArray();
        } catch (IOException e) {
            return null;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeByteArray(data, 0, data.length, options);
        options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeByteArray(data, 0, data.length, options);
    }

    private static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        int inSampleSize = 1;
        // A zero or negative requested size means the image is not scaled down.
        if (reqWidth <= 0 || reqHeight <= 0) {
            return inSampleSize;
        }
        int height = options.outHeight;
        int width = options.outWidth;
        // Doubles the factor while the halved image would still meet the request in both
        // dimensions. Example: 4000x3000 with a request of 1000x700 gives 2 (2000x1500), then 4
        // (1000x750). At 8 the height would be 375, below 700, so the result is 4.
        while (height / (inSampleSize * 2) >= reqHeight && width / (inSampleSize * 2) >= reqWidth) {
            inSampleSize *= 2;
        }
        return inSampleSize;
    }

    /**
     * Maps the EXIF orientation to the degrees given to postRotate. Mirrored orientations, a
     * missing tag and an unreadable file all give 0, which means no rotation.
     */
    private static int readDegree(String path) {
        try {
            int orientation = new ExifInterface(path).getAttributeInt(ExifInterface.TAG_ORIENTATION,
                    ExifInterface.ORIENTATION_NORMAL);
            switch (orientation) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    return 90;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    return 180;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    return 270;
                default:
                    return 0;
            }
        } catch (IOException e) {
            return 0;
        }
    }
}
