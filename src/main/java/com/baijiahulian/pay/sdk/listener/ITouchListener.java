/*
 * Callback that receives touch events and returns whether it handled them.
 */
package com.baijiahulian.pay.sdk.listener;

import android.view.MotionEvent;

public interface ITouchListener {
    boolean dispatchTouchEvent(MotionEvent ev);
}
