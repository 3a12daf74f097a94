/*
 * Receives the press, move and release stages of a pointer gesture, each with its x and y
 * coordinates.
 */
package com.daimajia.swipe.interfaces;

public interface RecyclerOnClickListener {

    void onPress(float x, float y);

    void onMove(float x, float y);

    void onRelease(float x, float y);

}
