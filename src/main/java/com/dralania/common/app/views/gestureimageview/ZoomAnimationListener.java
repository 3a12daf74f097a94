/*
 * Receives a zoom scale with an x, y point, and a completion call.
 */
package com.dralania.common.app.views.gestureimageview;

public interface ZoomAnimationListener {
	public void onZoom(float scale, float x, float y);
	public void onComplete();
}
