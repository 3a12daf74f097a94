/*
 * Callback for a step that either finishes with values or is cancelled.
 */
package com.baijiahulian.pay.sdk.listener;

public interface IStepListener {
    void onStepFinished(Object... objects);

    void onStepCancel();
}
