/*
 * Callbacks carrying a scale value, a position and touch coordinates.
 */
package com.dralania.common.app.views.gestureimageview;

public interface GestureImageViewListener {
	void onScale(float scale);
	void onPosition(float x, float y);
	void onTouch(float x, float y);
}
