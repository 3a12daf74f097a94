package com.baijiahulian.common.networkv2_ws;

import java.io.InputStream;

/**
 * Told what happens on a {@link BJWebSocketClient}; called on the client's own threads.
 */
public interface BJWebSocketListener {

    /**
     * Called on a background thread after the connection was lost, before the client connects
     * again; it may block to delay the reconnect.
     */
    void onReconnect(BJWebSocketClient client);

    void onClose(BJWebSocketClient client);

    void onSentMessageFailure(BJWebSocketClient client, BJMessageBody messageBody);

    void onMessage(BJWebSocketClient client, String message);

    void onMessage(BJWebSocketClient client, InputStream inputStream);

    void onStateChanged(BJWebSocketClient client, BJWebSocketClient.State state);
}
