/*
 * Full-screen viewer for one image, built on AbsShowBigImageActivity, which takes its layout,
 * zoomable view id and image options from the overrides here. The image comes from one of two
 * launch extras, a URL or a local file path. Any failure to show it, or having neither extra, ends
 * the screen with a toast.
 */
package com.dralania.org.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.baijiahulian.common.image.ImageOptions;
import com.baijiahulian.common.image.activity.AbsShowBigImageActivity;
import com.dralania.org.R;
import com.dralania.org.utils.ToastUtils;

import java.io.File;

/**
 * 显示大图
 */
public class ShowBigImageActivity extends AbsShowBigImageActivity {

    private static final String INTENT_STR_URL = "url";
    private static final String INTENT_STR_FILE_PATH = "path";

    public static void launch(Context context, String url) {
        Intent i = new Intent(context, ShowBigImageActivity.class);
        i.putExtra(INTENT_STR_URL, url);
        context.startActivity(i);
    }

    /**
     * Stores only the absolute path, and onCreate builds a File from it again. A null file throws
     * here, before anything is started.
     */
    public static void launch(Context context, File file) {
        Intent i = new Intent(context, ShowBigImageActivity.class);
        i.putExtra(INTENT_STR_FILE_PATH, file.getAbsolutePath());
        context.startActivity(i);
    }

    private static final String TAG = ShowBigImageActivity.class.getSimpleName();

    public String getTAG() {
        return TAG;
    }

    @Override
    protected int getLayoutResource() {
        return R.layout.activity_show_big_image;
    }

    @Override
    protected int getZoomableViewId() {
        return R.id.show_big_image_iv;
    }

    /**
     * Uses CENTER_INSIDE scaling for the loaded image and for both the loading and failure
     * placeholders, so all three states fit the view the same way.
     */
    @Override
    protected ImageOptions getImageOptions() {
        ImageOptions.Builder builder = new ImageOptions.Builder();
        builder.setScaleTypeOnImage(ImageOptions.ScaleType.CENTER_INSIDE);
        builder.setImageOnLoading(R.drawable.ic_img_loading);
        builder.setScaleTypeOnLoading(ImageOptions.ScaleType.CENTER_INSIDE);
        builder.setImageOnFail(R.drawable.ic_img_failure);
        builder.setScaleTypeOnFail(ImageOptions.ScaleType.CENTER_INSIDE);
        return builder.build();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        String path = getIntent().getStringExtra(INTENT_STR_FILE_PATH);
        String url = getIntent().getStringExtra(INTENT_STR_URL);
        // The URL wins when both extras are set; the path is used only when the URL is null or
        // empty. If neither is set, a toast about the empty source is shown before finishing. Any
        // exception from showImage is logged with its message, shown as a toast, and ends the
        // screen.
        if (!TextUtils.isEmpty(url)) {
            try {
                showImage(url);
            } catch (Exception e) {
                Log.e(TAG, "catch exception when show image, e:" + e.getLocalizedMessage());
                ToastUtils.showMessage(ShowBigImageActivity.this, getString(R.string.show_big_image_uri_error));
                finish();
            }
        } else if (!TextUtils.isEmpty(path)) {
            try {
                File file = new File(path);
                showImage(file);
            } catch (Exception e) {
                Log.e(TAG, "catch exception when show image, e:" + e.getLocalizedMessage());
                ToastUtils.showMessage(ShowBigImageActivity.this, getString(R.string.show_big_image_uri_error));
                finish();
            }
        } else {
            ToastUtils.showMessage(ShowBigImageActivity.this, getString(R.string.show_big_image_uri_empty));
            finish();
        }
    }
}
