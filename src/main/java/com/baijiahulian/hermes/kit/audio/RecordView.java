/*
 * Popup overlay shown while a voice message is recorded: it shows elapsed time, a circle scaled to
 * the microphone level, and a cancel icon and hint when the finger moves into the cancel area.
 * startRecordingTime runs a Timer that posts message 1 each second to recordTimeHandler, which
 * formats and advances the time on the thread that built the view. setAnim drops new levels while
 * its previous 100 ms scale animation is still running. stopRecordingTime cancels the timer and
 * resets the hint and cancel icon.
 */
package com.baijiahulian.hermes.kit.audio;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baijiahulian.hermes.kit.R;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Description: 录音状态的弹出view
 */
public class RecordView extends LinearLayout {

    private static final int SDK_VERSION = Build.VERSION.SDK_INT;
    /**
     * -1 is MATCH_PARENT, so the inflated layout fills this view in both directions.
     */
    private LayoutParams params = new LayoutParams(-1, -1);

    private ImageView imgRemove;
    private ImageView imgCircle;
    private TextView txtRemind;
    private TextView txtRemind2;
    private TextView txtHint;
    private RelativeLayout rlSpeech;
    private RelativeLayout rlContainer;
    private Button bg;

    /**
     * Start scale of the next animation; 0.4 matches the scale for levels 0 and 1.
     */
    private float lastScaleCache = 0.4f;
    /**
     * True while a scale animation runs; setAnim ignores calls until its end callback clears it.
     */
    private boolean animState = Boolean.FALSE;
    private TimerTask task;
    private Timer timer;
    private int time = 0;
    /**
     * Built on the constructing thread's looper, so Timer ticks from the background thread update
     * the text on that thread.
     */
    private Handler recordTimeHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    setTime(timeFormat(time));
                    time++;
                    // Wraps after three minutes: after 2'59" is shown, time becomes 180, 180 / 60
                    // == 3, so the next tick shows 0'00".
                    if ((time / 60) == 3) time = 0;
                    break;

            }
            super.handleMessage(msg);
        }

    };

    public RecordView(Context context) {
        super(context);
        onCreate();
    }

    public RecordView(Context context, AttributeSet attrs) {
        super(context, attrs);
        onCreate();
    }

    public void onCreate() {
        setContentView(R.layout.hermes_view_record);
        setupView();
    }

    private void setupView() {
        imgRemove = (ImageView) findViewById(R.id.hermes_view_record_speech_remove);
        imgCircle = (ImageView) findViewById(R.id.hermes_view_record_img_anim);
        txtRemind = (TextView) findViewById(R.id.hermes_view_record_txt_remind);
        txtRemind2 = (TextView) findViewById(R.id.hermes_view_record_txt_remind2);
        txtHint = (TextView) findViewById(R.id.hermes_view_record_txt_hint);
        rlSpeech = (RelativeLayout) findViewById(R.id.hermes_view_record_speech_container);
        rlContainer = (RelativeLayout) findViewById(R.id.hermes_view_record_container);
        bg = (Button) findViewById(R.id.hermes_view_record_bg);

        imgCircle.setVisibility(View.INVISIBLE);
    }

    /**
     * Formats seconds as minutes ' seconds ", padding seconds below 10, e.g. 65 gives 1'05" and 75
     * gives 1'15".
     */
    private String timeFormat(int time) {
        return time % 60 < 10 ? (time / 60 + "'" + "0" + time % 60 + "\"") : (time / 60 + "'" + time % 60 + "\"");
    }

    /**
     * The icon and hint change only when visibility actually flips, so repeated calls with the
     * same flag do nothing.
     */
    public void isRemove(boolean isRemove) {
        if (isRemove) {
            if (imgRemove.getVisibility() == View.INVISIBLE) {
                imgRemove.setVisibility(View.VISIBLE);
                txtRemind2.setText(getResources().getString(R.string.hermes_release_to_cancel));
            }
        } else {
            if (imgRemove.getVisibility() == View.VISIBLE) {
                imgRemove.setVisibility(View.INVISIBLE);
                txtRemind2.setText(getResources().getString(R.string.hermes_move_up_to_cancel));
            }
        }
    }

    public ViewGroup.LayoutParams getContainerLayoutParam() {
        return rlContainer.getLayoutParams();
    }

    public void setContainerLayoutParam(RelativeLayout.LayoutParams layoutParams) {
        rlContainer.setLayoutParams(layoutParams);
    }

    public void setSpeechBg(Drawable drawable) {
        setBackgroundBySdkVersion(rlSpeech, drawable);
    }

    public void setBg(Drawable drawable) {
        setBackgroundBySdkVersion(bg, drawable);
    }

    public void setHint(String hint) {
        txtHint.setText(hint);
    }

    public void setTimeVisibility(int visibility) {
        txtRemind.setVisibility(visibility);
    }

    public void setTime(String time) {
        txtRemind.setText(time);
    }

    /**
     * Levels map in pairs: 0–1 to 0.4, 2–3 to 0.5, up to 12–13 to 1.0; larger or negative levels
     * hit default and use 1.0. Example: last scale 0.4 and level 7 animate from 0.4 to 0.7 around
     * the centre over 100 ms, and fillAfter keeps the 0.7 size.
     */
    public void setAnim(int level) {
        if (animState == Boolean.FALSE) {
            animState = Boolean.TRUE;
            float scaleCache = 1.0f;
            switch (level) {
                case 0:
                case 1:
                    scaleCache = 0.4f;
                    break;
                case 2:
                case 3:
                    scaleCache = 0.5f;
                    break;
                case 4:
                case 5:
                    scaleCache = 0.6f;
                    break;
                case 6:
                case 7:
                    scaleCache = 0.7f;
                    break;
                case 8:
                case 9:
                    scaleCache = 0.8f;
                    break;
                case 10:
                case 11:
                    scaleCache = 0.9f;
                    break;
                case 12:
                case 13:
                    scaleCache = 1.0f;
                    break;
                default:
                    scaleCache = 1.0f;
                    break;
            }
            ScaleAnimation animation =
                    new ScaleAnimation(lastScaleCache, scaleCache, lastScaleCache,
                            scaleCache, Animation.RELATIVE_TO_SELF, 0.5f,
                            Animation.RELATIVE_TO_SELF, 0.5f);
            animation.setDuration(100);
            animation.setFillAfter(Boolean.TRUE);
            animation.setAnimationListener(new Animation.AnimationListener() {

                public void onAnimationStart(Animation animation) {

                }

                public void onAnimationRepeat(Animation animation) {

                }

                public void onAnimationEnd(Animation animation) {
                    animState = Boolean.FALSE;
                    // setupView hides the circle, so it first appears when the first scale
                    // animation ends.
                    if (imgCircle.getVisibility() == View.INVISIBLE)
                        imgCircle.setVisibility(View.VISIBLE);
                }
            });
            imgCircle.startAnimation(animation);
            // Stored at once, so the next animation starts from this target size.
            lastScaleCache = scaleCache;
        }
    }

    public void setContentView(int resId) {
        // Inflated without a parent, so the layout params are set by hand before adding.
        View v = LayoutInflater.from(this.getContext()).inflate(resId, null);
        v.setLayoutParams(params);
        this.addView(v);
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    public static void setBackgroundBySdkVersion(View view, Drawable drawable) {
        if (SDK_VERSION < Build.VERSION_CODES.JELLY_BEAN) {
            view.setBackgroundDrawable(drawable);
        } else {
            view.setBackground(drawable);
        }
    }

    public void startRecordingTime() {
        // A daemon Timer fires at delay 0 and then every 1000 ms; time is reset first, so the
        // first tick shows 0'00".
        task = new TimerTask() {

            @Override
            public void run() {
                Message message = new Message();
                message.what = 1;
                recordTimeHandler.sendMessage(message);
            }
        };
        timer = new Timer(true);
        time = 0;
        timer.schedule(task, 0, 1000);
        txtRemind2.setText(getResources().getString(R.string.hermes_move_up_to_cancel));
    }

    /**
     * time is left as it is here; startRecordingTime resets it on the next start.
     */
    public void stopRecordingTime() {
        if (timer != null) {
            timer.cancel();
        }
        if (task != null) {
            task.cancel();
        }
        imgRemove.setVisibility(INVISIBLE);
        txtRemind2.setText(getResources().getString(R.string.hermes_move_up_to_cancel));
    }

}
