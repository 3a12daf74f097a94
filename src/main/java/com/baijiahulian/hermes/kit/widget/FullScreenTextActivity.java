/*
 * Shows a piece of text alone on a full-screen, title-less screen and closes when the user taps
 * it. The caller passes the text through startFullScreenText as an intent extra, and onCreate
 * reads it back. A touch listener on the scroll view tells a tap from a scroll by comparing the
 * down and up points against the system touch slop.
 */
package com.baijiahulian.hermes.kit.widget;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.baijiahulian.hermes.kit.R;

public class FullScreenTextActivity extends Activity {
    private TextView textView = null;
    private LinearLayout layout;

    /**
     * Touch-down coordinates, kept from the DOWN event to the UP event of one gesture.
     */
    private int downX = 0;
    private int downY = 0;
    private int touchSlop = 0;
    private int window_height = 0; // 窗口高度

    /**
     * The context must be an Activity, since the fade transition is set on it right after the
     * launch.
     */
    public static void startFullScreenText(Context context, String text) {
        Intent intent = new Intent(context, FullScreenTextActivity.class);
        intent.putExtra("text", text);
        context.startActivity(intent);
        ((Activity)context).overridePendingTransition(R.anim.brower_in_fade, R.anim.brower_out_fade);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must be called before setContentView, because window features cannot be requested once
        // content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.hermes_activity_fullscreentext);

        ViewConfiguration configuration = ViewConfiguration.get(this);
        touchSlop = configuration.getScaledTouchSlop();
        WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        window_height = wm.getDefaultDisplay().getHeight();

        layout = (LinearLayout) findViewById(R.id.layout);
        textView = (TextView) findViewById(R.id.message);
        ScrollView scrollView = (ScrollView) findViewById(R.id.scrollView);
        scrollView.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        downX = (int) event.getX();
                        downY = (int) event.getY();
                        break;
                    case MotionEvent.ACTION_UP:
                        int upX = (int) event.getX();
                        int upY = (int) event.getY();
                        // A tap is a gesture that moved less than touchSlop on both axes. For
                        // example, with a slop of 16 px, a move of 10 px right and 3 px down
                        // closes the screen, while a move of 40 px down counts as scrolling.
                        if (Math.abs(upX - downX) < touchSlop && Math.abs(upY - downY) < touchSlop) {
                            finish();
                            overridePendingTransition(R.anim.brower_in_fade, R.anim.brower_out_fade);
                        }
                        break;
                }
                // Returning false leaves the event to the ScrollView, so scrolling still works.
                return false;
            }
        });

        String text = getIntent().getStringExtra("text");
        textView.setText(text);
        // Posted so it runs after layout, when the text view has a measured height. If the text is
        // taller than the screen, the layout is made to fill its parent in both directions.
        textView.post(new Runnable() {
            public void run() {
                if (textView.getHeight() > window_height) {
                    FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                    layout.setLayoutParams(lp);
                }
            }
        });
    }
}
