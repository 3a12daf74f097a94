package com.baijiahulian.common.image.zoomableImage.zoomable;

import android.graphics.Matrix;
import android.graphics.RectF;
import android.view.MotionEvent;

/**
 * The ZoomableController is responsible for transformations used for zooms and pans.
 * It is stateful.
 */
public interface ZoomableController {

  /**
   * Returns the active transformation.
   */
  Matrix getTransform();

  /**
   * Updates the view's bounds.
   */
  void setViewBounds(RectF bounds);

  /**
   * Updates the image's bounds.
   */
  void setImageBounds(RectF bounds);

  /**
   * Sets the zoomable controller listener, which will be called when the transformation changes.
   */
  void setListener(Listener listener);

  /** Returns the active scale factor */
  float getScaleFactor();

  /**
   * Enables or disables the zoomable controller.
   */
  void setEnabled(boolean enabled);

  /**
   * Returns whether the zoomable controller is enabled.
   */
  boolean isEnabled();

  /**
   * Processes the touch event to compute the new transformation.
   */
  boolean onTouchEvent(MotionEvent event);

  /**
   * Listener which will get notified when the transform changes.
   */
  interface Listener {

    /**
     * Called when the transform changes.
     */
    void onTransformChanged(Matrix transform);

  }
}
