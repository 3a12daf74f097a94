/*
 * Shows the album picture-management screen. launch starts it with no extras, getLayoutResource
 * supplies its layout, and onCreate adds the back control and takes the title from string
 * resources.
 */
package com.dralania.org.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.dralania.org.R;

/**
 * 相册 图片管理页。
 */
public class MainConfigAlbumActivity extends BaseActivity implements View.OnClickListener {

    private static final String TAG = MainConfigAlbumActivity.class.getSimpleName();

    @Override
    public String getTAG() {
        return TAG;
    }

    /**
     * Needs only a Context: the screen reads no extras, so every launch shows the same page.
     */
    public static void launch(Context context) {
        Intent intent = new Intent(context, MainConfigAlbumActivity.class);

        context.startActivity(intent);
    }

    @Override
    protected int getLayoutResource() {
        return R.layout.activity_main_config_album;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setBack();
        setTitle(getString(R.string.main_config_album_title));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){

        }
    }
}
