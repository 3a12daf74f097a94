/*
 * Send result; data holds the sent message as a MessageModel.
 */
package com.baijiahulian.hermes.engine.models;

public class SendMsgModel extends BaseResultModel {

    public MessageModel data;
}
