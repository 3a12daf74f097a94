/*
 * Receives a single movement offset as dx and dy.
 */
package com.dralania.common.app.views.gestureimageview;

public interface MoveAnimationListener {
	public void onMove(float dx, float dy);
}
