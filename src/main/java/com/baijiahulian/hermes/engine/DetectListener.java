/*
 * Receives the upload result as a success flag plus a failure or server message.
 */
package com.baijiahulian.hermes.engine;

/**
 * Told on the main thread whether the IM database reached the server for the detector.
 */
public interface DetectListener {
    void onDetectFinished(boolean success, String message);
}
