/*
 * Contract for message bodies that write and restore themselves as JSON strings.
 */
package com.baijiahulian.hermes.models;

public interface IMMessageBody {
    String toJsonString();
    void initWithJsonString(String json);
}
