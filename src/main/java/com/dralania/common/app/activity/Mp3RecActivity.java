/*
 * Test screen that records into test.mp3 in external storage through an Mp3Recorder, shows its
 * status in a TextView, and starts or stops it from two buttons.
 */
package com.dralania.common.app.activity;

import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.FragmentActivity;
import android.widget.Button;
import android.widget.TextView;

import com.dralania.common.app.R;
import com.dralania.common.app.mp3rec_bak.Mp3Recorder;

public class Mp3RecActivity extends FragmentActivity {

    /**
     * Built together with the activity, before any view exists; its status callback is attached in
     * onCreate.
     */
    Mp3Recorder recorder = new Mp3Recorder(Environment.getExternalStorageDirectory()+"/test.mp3", 8000);

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mp3_rec);

        TextView tvStatus = (TextView) findViewById(R.id.mp3_rec_tv_status);
        recorder.setCallback(new StatusCallback(this, tvStatus));

        ((Button)findViewById(R.id.mp3_rec_start)).setOnClickListener(new StartClickListener(this));
        ((Button)findViewById(R.id.mp3_rec_stop)).setOnClickListener(new StopClickListener(this));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The recorder shares the activity's lifetime, so it is released when the activity is
        // destroyed.
        recorder.release();
    }

}
