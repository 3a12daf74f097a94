/*
 * Gives subclasses a screen that inflates their layout in onCreate and shows one image in their
 * CommonImageView, asking the subclass for the options on every showImage call. showImage must
 * come after onCreate, since the view field is null before it and ImageLoader ignores a null view.
 */
package com.baijiahulian.common.image.activity;

import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.baijiahulian.common.image.CommonImageView;
import com.baijiahulian.common.image.ImageLoader;
import com.baijiahulian.common.image.ImageOptions;

import java.io.File;

/**
 * 显示大图的基类，子类给出布局、显示图片的控件和图片参数
 */
public abstract class AbsShowBigImageActivity extends FragmentActivity {

    private CommonImageView mImageView;

    protected abstract int getLayoutResource();

    protected abstract int getZoomableViewId();

    protected abstract ImageOptions getImageOptions();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getLayoutResource());
        // The view with this id must be a CommonImageView, or the cast throws.
        mImageView = (CommonImageView) findViewById(getZoomableViewId());
    }

    protected void showImage(String url) {
        ImageLoader.displayImage(url, mImageView, getImageOptions());
    }

    protected void showImage(File file) {
        ImageLoader.displayImage(Uri.fromFile(file).toString(), mImageView, getImageOptions());
    }
}
