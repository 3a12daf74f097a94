package com.baijiahulian.common.cropperv2;

import android.app.Activity;
import android.content.Intent;

import com.baijiahulian.common.cropperv2.model.PhotoInfo;

import java.util.List;

/**
 * Takes one picture with the camera or picks one from the album and hands it to the callback, on
 * the main thread; a cancelled choice calls nothing.
 */
public class BJCommonImageCropHelper {

    /**
     * 裁剪方式
     */
    public enum PhotoCropType {
        None
    }

    public interface OnHandlerResultCallback {
        void onHandlerSuccess(List<PhotoInfo> resultList);

        void onHandlerFailure(String errorMsg);
    }

    private static OnHandlerResultCallback sCallback;

    public static void openImageSingleCamera(Activity activity, PhotoCropType cropType, ThemeConfig themeConfig, OnHandlerResultCallback callback) {
        open(activity, PhotoSelectActivity.MODE_CAMERA, themeConfig, callback);
    }

    public static void openImageSingleAblum(Activity activity, PhotoCropType cropType, ThemeConfig themeConfig, OnHandlerResultCallback callback) {
        open(activity, PhotoSelectActivity.MODE_ALBUM, themeConfig, callback);
    }

    private static void open(Activity activity, int mode, ThemeConfig themeConfig, OnHandlerResultCallback callback) {
        sCallback = callback;
        Intent intent = new Intent(activity, PhotoSelectActivity.class);
        intent.putExtra(PhotoSelectActivity.EXTRA_MODE, mode);
        activity.startActivity(intent);
    }

    /**
     * The waiting callback, handed over once.
     */
    static OnHandlerResultCallback takeCallback() {
        OnHandlerResultCallback callback = sCallback;
        sCallback = null;
        return callback;
    }
}
