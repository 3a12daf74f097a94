/*
 * Ordered from the most logging output to none.
 */
package com.valravia.hubble.sdk.model;

/**
 * log等级：debug 打印全部，error 只打印错误，none 不打印
 */
public enum LogLevel {
    debug, error, none
}
