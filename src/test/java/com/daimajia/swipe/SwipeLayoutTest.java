package com.daimajia.swipe;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.daimajia.swipe.interfaces.RecyclerOnClickListener;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SwipeLayoutTest {
    private final List<String> events = new ArrayList<String>();

    private SwipeLayout row() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        SwipeLayout row = new SwipeLayout(activity);
        row.addView(new View(activity), new FrameLayout.LayoutParams(100, 50)); // bottom: the delete button
        row.addView(new View(activity), new FrameLayout.LayoutParams(400, 50)); // surface
        activity.setContentView(row, new ViewGroup.LayoutParams(400, 50));
        shadowOf(Looper.getMainLooper()).idle();
        row.addSwipeListener(new SwipeLayout.SwipeListener() {
            public void onStartOpen(SwipeLayout layout) {
                events.add("startOpen");
            }

            public void onOpen(SwipeLayout layout) {
                events.add("open");
            }

            public void onStartClose(SwipeLayout layout) {
                events.add("startClose");
            }

            public void onClose(SwipeLayout layout) {
                events.add("close");
            }

            public void onUpdate(SwipeLayout layout, int leftOffset, int topOffset) {
            }

            public void onHandRelease(SwipeLayout layout, float xvel, float yvel) {
                events.add("release");
            }
        });
        return row;
    }

    private static void touch(View view, int action, float x) {
        long now = SystemClock.uptimeMillis();
        MotionEvent e = MotionEvent.obtain(now, now, action, x, 25, 0);
        view.dispatchTouchEvent(e);
        e.recycle();
    }

    private static void settle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    @Test
    public void dragOpensAndCloses() {
        SwipeLayout row = row();
        View surface = row.getChildAt(1);

        touch(row, MotionEvent.ACTION_DOWN, 350);
        touch(row, MotionEvent.ACTION_MOVE, 320);
        touch(row, MotionEvent.ACTION_MOVE, 280);
        assertEquals(-70f, surface.getTranslationX(), 0.5f);
        touch(row, MotionEvent.ACTION_UP, 280);
        settle();
        assertEquals(-100f, surface.getTranslationX(), 0.5f);
        assertEquals("[startOpen, release, open]", events.toString());

        // a drag back by less than half the button's width leaves it open; a tap closes it
        events.clear();
        touch(row, MotionEvent.ACTION_DOWN, 200);
        touch(row, MotionEvent.ACTION_MOVE, 230);
        touch(row, MotionEvent.ACTION_MOVE, 240);
        touch(row, MotionEvent.ACTION_UP, 240);
        settle();
        assertEquals(-100f, surface.getTranslationX(), 0.5f);
        touch(row, MotionEvent.ACTION_DOWN, 200);
        touch(row, MotionEvent.ACTION_UP, 200);
        settle();
        assertEquals(0f, surface.getTranslationX(), 0.5f);
        assertEquals("[startClose, release, open, startClose, close]", events.toString());
    }

    @Test
    public void recyclerListenerHearsTheGestureAndOpenFromCodeReports() {
        SwipeLayout row = row();
        row.setSwipeEnabled(false);
        row.setRecyclerListener(new RecyclerOnClickListener() {
            public void onPress(float x, float y) {
                events.add("press " + (int) x);
            }

            public void onMove(float x, float y) {
                events.add("move " + (int) x);
            }

            public void onRelease(float x, float y) {
                events.add("release " + (int) x);
            }
        });
        touch(row, MotionEvent.ACTION_DOWN, 350);
        touch(row, MotionEvent.ACTION_MOVE, 100);
        touch(row, MotionEvent.ACTION_UP, 90);
        assertEquals(0f, row.getChildAt(1).getTranslationX(), 0.5f);

        row.open(false);
        assertEquals(-100f, row.getChildAt(1).getTranslationX(), 0.5f);
        assertEquals("[press 350, move 100, release 90, startOpen, open]", events.toString());
    }
}
