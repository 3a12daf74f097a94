package com.dralania.common.app.views.photoview.gestures;

import android.view.MotionEvent;

/**
 * Interface definition for a callback to be invoked when a
 * touch event is dispatched to this view. The callback will be
 * invoked before the touch event is given to the view.
 */
public interface GestureDetector {

    /**
     * Analyzes the given motion event and if applicable triggers the
     * appropriate callbacks on the {@link OnGestureListener} supplied.
     *
     * @param event The current motion event.
     * @return true if the {@link OnGestureListener} consumed the event,
     * else false.
     */
    boolean onTouchEvent(MotionEvent event);

    /**
     * @return true if the user is currently dragging.
     */
    boolean isDragging();

    /**
     * @return true if the user is currently scaling.
     */
    boolean isScaling();

    /**
     * Set the listener which will receive callbacks.
     *
     * @param onGestureListener the listener.
     */
    void setOnGestureListener(OnGestureListener onGestureListener);

}
