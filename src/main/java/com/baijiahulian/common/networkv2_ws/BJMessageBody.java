package com.baijiahulian.common.networkv2_ws;

/**
 * A text frame given to {@link BJWebSocketClient#sendMessage}.
 */
public class BJMessageBody {

    private String content;

    public BJMessageBody(String content) {
        this.content = content;
    }

    public String getContent() {
        return content;
    }
}
