/*
 * Shows the album help layout and closes it when tapped anywhere.
 */
package com.dralania.org.activity.photo;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import com.dralania.org.R;

/**
 * The album's help page over the album: how photos are added, sorted and deleted; a tap closes it.
 */
public class MyPhotoHelpActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_photo_help);
        findViewById(R.id.my_photo_help_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * Both the tap and the back key end in finish, so the fade applies to either way of closing.
     */
    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(R.anim.in_fade, R.anim.out_fade);
    }
}
