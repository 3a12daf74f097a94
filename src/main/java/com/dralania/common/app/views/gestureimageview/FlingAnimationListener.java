/*
 * Receives each fling step's offset and one completion call from FlingAnimation.
 */
package com.dralania.common.app.views.gestureimageview;

public interface FlingAnimationListener {
	public void onMove(float dx, float dy);
	public void onComplete();
}
