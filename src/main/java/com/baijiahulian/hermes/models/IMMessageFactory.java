/*
 * Static builders for outgoing messages: each creates an IMMessage stamped with the current time,
 * sets its message type and attaches the matching body object.
 */
package com.baijiahulian.hermes.models;

import com.baijiahulian.hermes.IMConstants;
import com.baijiahulian.hermes.dao.IMMessage;

import java.util.Date;

public class IMMessageFactory {

    public static IMMessage createTxtMessage(String content) {
        IMMessage msg = new IMMessage();
        // Creation time is taken from the device clock at the moment of the call.
        msg.setCreate_at(new Date());
        msg.setMsg_t(IMConstants.IMMessageType.TXT);
        IMTxtMessageBody body = new IMTxtMessageBody(content);
        msg.setMessageBody(body);
        return msg;
    }

    /**
     * The length is stored in the audio body exactly as given; no unit or range is checked.
     */
    public static IMMessage createAudioMessage(String path, int length) {
        IMMessage msg = new IMMessage();
        msg.setCreate_at(new Date());
        msg.setMsg_t(IMConstants.IMMessageType.AUDIO);
        IMAudioMessageBody body = new IMAudioMessageBody(path, length);
        msg.setMessageBody(body);
        return msg;
    }

    public static IMMessage createImgMessage(String path, int length, int height) {
        IMMessage msg = new IMMessage();
        msg.setCreate_at(new Date());
        msg.setMsg_t(IMConstants.IMMessageType.IMG);
        // Path, length and height are handed to the image body unchanged.
        IMImgMessageBody body = new IMImgMessageBody(path, length, height);
        msg.setMessageBody(body);
        return msg;
    }

    public static IMMessage createEmojiMessage(IMEmojiMessageBody.EmojiMessageContentType type, String content, String name) {
        IMMessage msg = new IMMessage();
        msg.setCreate_at(new Date());
        msg.setMsg_t(IMConstants.IMMessageType.EMOJI);
        // A null type is passed through; the emoji body's toJsonString then fails on it.
        IMEmojiMessageBody body = new IMEmojiMessageBody(type, content, name);
        msg.setMessageBody(body);
        return msg;
    }
}
