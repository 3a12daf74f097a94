/*
 * Encodes text as a QR code with ZXing at the image view's current size. It turns the bit matrix
 * into black and white pixels, puts the bitmap in the view and returns it. Empty text, a missing
 * view or an encoding error give null, and the view is left unchanged.
 */
package com.dralania.org.utils;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.text.TextUtils;
import android.widget.ImageView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.util.HashMap;
import java.util.Map;

/**
 * Draws a QR code of a text into an image view, sized to the view.
 */
public class QrUtils {

    public static Bitmap createQrImage(String content, ImageView imageView) {
        if (TextUtils.isEmpty(content) || imageView == null) {
            return null;
        }
        int width = imageView.getWidth();
        int height = imageView.getHeight();
        // Before layout the view reports a size of 0, so a 400x400 bitmap is made instead.
        if (width <= 0 || height <= 0) {
            width = height = 400;
        }
        try {
            Map<EncodeHintType, Object> hints = new HashMap<>();
            hints.put(EncodeHintType.CHARACTER_SET, "utf-8");
            // A margin of 1 keeps only a narrow quiet zone of blank modules around the code.
            hints.put(EncodeHintType.MARGIN, 1);
            BitMatrix matrix = new QRCodeWriter().encode(content, BarcodeFormat.QR_CODE, width, height, hints);
            int[] pixels = new int[width * height];
            for (int y = 0; y < height; y++) {
                for (int x = 0; x < width; x++) {
                    // Pixels are stored row by row at index y*width+x, and set modules become
                    // black.
                    pixels[y * width + x] = matrix.get(x, y) ? Color.BLACK : Color.WHITE;
                }
            }
            Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            // The stride equals the width because the array holds exactly one row after another
            // with no gaps.
            bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
            imageView.setImageBitmap(bitmap);
            return bitmap;
        } catch (WriterException e) {
            return null;
        }
    }
}
