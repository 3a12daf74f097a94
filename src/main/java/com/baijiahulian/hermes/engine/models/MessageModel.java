package com.baijiahulian.hermes.engine.models;

/**
 * One chat message; the _r fields hold roles and _t fields hold types.
 */
public class MessageModel {
    public long msg_id;
    public long sender;
    public int sender_r;
    public long receiver;
    public int receiver_r;
    public int chat_t;  // 1单聊 2群聊
    public int msg_t;   // 1文字 2语音 3图片 4公式 5视屏 6文件
    public String ext;
    public String body;
    public long create_at;
    /**
     * sign is the opId echoed by the socket layer.
     */
    public String sign;
    public int played;  // 0未播放 1已播放
}
