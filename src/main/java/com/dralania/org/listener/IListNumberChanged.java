/*
 * Passes a new count and an optional extra object to a listener.
 */
package com.dralania.org.listener;

/**
 * 用于通知集合中每一个元素的变化
 */
public interface IListNumberChanged {
    void onNumberChanged(int number, Object extra);
}
