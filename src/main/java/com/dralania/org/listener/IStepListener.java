/*
 * Signals that a step finished with untyped state, or was cancelled.
 */
package com.dralania.org.listener;

/**
 * 用于控制多个fragment之间的流程控制
 */
public interface IStepListener {
    void onStepFinished(Object... state);

    void onStepCancel();
}
