/*
 * Forwards a MotionEvent to an implementer, which returns a boolean result.
 */
package com.dralania.org.listener;

import android.view.MotionEvent;

/**
 * 用于处理一些事件分发
 */
public interface ITouchListener {
    boolean dispatchTouchEvent(final MotionEvent ev);
}
