/*
 * Adds to the library's cropping view a way to show the picture alone.
 */
package com.dralania.common.app.views.cropperview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/**
 * 图片裁剪控件：显示图片和可拖动的裁剪框，取出框内的图片
 */
public class CropImageView extends com.edmodo.cropper.CropImageView {

    public CropImageView(Context context) {
        super(context);
    }

    public CropImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * 只显示图片，隐藏裁剪框
     */
    public void hideCropView() {
        // Looks up the library's overlay child by its id and sets it GONE, so it takes no space;
        // nothing here shows it again.
        findViewById(com.edmodo.cropper.R.id.CropOverlayView).setVisibility(View.GONE);
    }
}
