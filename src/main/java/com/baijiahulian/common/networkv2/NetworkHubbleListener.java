package com.baijiahulian.common.networkv2;

/**
 * Handed to {@link BJNetworkClient.Builder#setEnableHubble}; told the outcome of each call.
 */
public interface NetworkHubbleListener {
    void onCallFinished(String url, int httpCode, long costMillis);
}
