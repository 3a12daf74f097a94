/*
 * Sends batches of stored events to the statistics server through one shared request manager.
 * sendMessages turns each Message into JSON, adding the device facts from
 * HubbleStatisticsSDK.getSystemInfo, and posts the batch asynchronously. release cancels every
 * call still running.
 */
package com.valravia.hubble.sdk.api;

import com.baijiahulian.common.networkv2.BJNetCallback;
import com.baijiahulian.common.networkv2.BJNetRequestManager;
import com.baijiahulian.common.networkv2.BJNetworkClient;
import com.baijiahulian.common.networkv2.BJRequestBody;
import com.google.gson.JsonArray;
import com.valravia.hubble.sdk.HubbleStatisticsSDK;
import com.valravia.hubble.sdk.model.Message;

import java.util.HashMap;
import java.util.List;

/**
 * 统计服务器接口
 */
public class ServerAPI {

    /**
     * Tag attached to every call this class starts, so release can cancel them all together.
     */
    private static final Object TAG = ServerAPI.class;
    private static BJNetRequestManager netRequestManager;

    /**
     * Created on first use and then kept; connect, read and write each time out after 30 seconds.
     */
    public static synchronized BJNetRequestManager getNetRequestManager() {
        if (netRequestManager == null) {
            netRequestManager = new BJNetRequestManager(new BJNetworkClient.Builder()
                    .setConnectTimeoutAtSeconds(30)
                    .setReadTimeoutAtSeconds(30)
                    .setWriteTimeoutAtSeconds(30)
                    .build());
        }
        return netRequestManager;
    }

    /**
     * 发送一批统计数据：表单参数 data 为事件的json数组
     */
    public static void sendMessages(String url, List<Message> messages, BJNetCallback callback) {
        JsonArray array = new JsonArray();
        for (Message message : messages) {
            // getSystemInfo is asked once per message, so each element carries the device facts at
            // send time, not at event time.
            array.add(message.toJson(HubbleStatisticsSDK.getSystemInfo()));
        }
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("data", array.toString());
        getNetRequestManager().newPostCall(url, BJRequestBody.createWithFormEncode(params)).executeAsync(TAG, callback);
    }

    /**
     * Only cancels calls; the manager is kept and reused by the next sendMessages.
     */
    public static synchronized void release() {
        if (netRequestManager != null) {
            netRequestManager.cancelCalls(TAG);
        }
    }
}
