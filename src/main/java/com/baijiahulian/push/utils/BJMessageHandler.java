/*
 * Screens and unwraps incoming push messages before delivery. filterRepeatMessage drops a message
 * whose custom_content.cc id was already recorded and saves each new id through
 * BJPushMessageStorage. extractRealMessage then replaces a Jpush payload with its inner custom
 * field. Callers run them in that order and pass along a result that may be null.
 */
package com.baijiahulian.push.utils;

import android.content.Context;
import android.text.TextUtils;

import com.baijiahulian.push.BJPlatformType;
import com.baijiahulian.push.BJPushMessage;

import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public class BJMessageHandler {

    public static BJPushMessage filterRepeatMessage(Context ctx, BJPushMessage message) {
        Set<String> meesageIdSet = BJPushMessageStorage.getInstance(ctx).getPushMessageId();
        try {
            JSONObject messageObject = new JSONObject(message.message);
            // A payload without custom_content or cc throws JSONException here, so the message
            // skips filtering and is returned unchanged. An empty id is neither filtered nor
            // recorded.
            String messageId = messageObject.getJSONObject("custom_content").getString("cc");
            if (!TextUtils.isEmpty(messageId)) {
                if (meesageIdSet.contains(messageId)) {
                    message = null;
                } else {
                    meesageIdSet.add(messageId);
                    BJPushMessageStorage.getInstance(ctx).setPushMessageId(meesageIdSet);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return message;
    }

    public static BJPushMessage extractRealMessage(BJPushMessage message) {
        if (message == null) {
            return null;
        }
        try {
            JSONObject messageObject = new JSONObject(message.message);
            // Other platforms keep their content as is. A payload that is not valid JSON is also
            // returned untouched.
            if (message.platform == BJPlatformType.Jpush) {
                message.message = messageObject.getString("custom");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return message;
    }

}
