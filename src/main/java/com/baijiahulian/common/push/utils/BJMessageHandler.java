/*
 * Static helpers used by the receivers' handleReceiveMessage: unwrap a JPush payload, then drop
 * messages older than a day or already seen. Both filters parse the message text as JSON and read
 * fields under "custom_content". On a JSON error the stack trace is printed and the message passes
 * through unchanged. Null in gives null out, so the filters can be chained.
 */
package com.baijiahulian.common.push.utils;

import android.content.Context;
import android.text.TextUtils;

import com.baijiahulian.common.push.BJPlatformType;
import com.baijiahulian.common.push.BJPushMessage;

import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public class BJMessageHandler {
    /**
     * 记录处理过的push消息，过滤掉重复的消息
     *
     * @param context
     * @param message 当前获取到的消息
     */
    public static BJPushMessage filterRepeatMessage(Context context, BJPushMessage message) {
        if (message == null) {
            return null;
        }

        // This is the storage's cached set itself, so adding to it below also changes that cache
        // before it is persisted.
        Set<String> shouldReceiveMessage = BJPushMessageStorage.getInstance(context).getPushMessageId();

        try {
            JSONObject jsonObject = new JSONObject(message.message);
            JSONObject ccMessage = jsonObject.getJSONObject("custom_content");
            String cc = ccMessage.getString("cc");
            // A missing "cc" throws inside getString and the message passes via the catch; an
            // empty cc passes without being recorded.
            if (!TextUtils.isEmpty(cc)) {
                if (shouldReceiveMessage.contains(cc)) {
                    return null;
                } else {
                    // Recording and saving happen only on the first sighting, so the second
                    // message with the same cc returns null above.
                    shouldReceiveMessage.add(cc);
                    BJPushMessageStorage.getInstance(context).setPushMessageId(shouldReceiveMessage);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return message;
    }

    /**
     * 处理时间早于24小时的消息
     * 
     * @param message
     * @return
     */
    public static BJPushMessage filterTimeExceedMessage(BJPushMessage message) {
        if (message == null) {
            return null;
        }
        try {
            JSONObject jsonObject = new JSONObject(message.message);
            JSONObject ccMessage = jsonObject.getJSONObject("custom_content");

            long ts = ccMessage.getLong("ts");

            // Both sides are in seconds. Example: now minus ts of 86,401 drops the message, while
            // exactly 86,400 keeps it.
            if (System.currentTimeMillis() / 1000L - ts > 86400L) { // 不处理24小时前的推送（ts为秒）
                return null;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return message;
    }

    /**
     * 处理第三方 返回的信息,并封装。
     * 
     * @param message
     * @return
     */
    public static BJPushMessage extractRealMessage(BJPushMessage message) {
        try {
            // The text must parse as a JSON object even for non-JPush platforms; if it does not,
            // the message is returned untouched.
            JSONObject jsonObject = new JSONObject(message.message);
            if (message.platform == BJPlatformType.Jpush) {
                // Mutates the passed object in place, so the caller's original message now holds
                // only the inner "custom" text.
                message.message = jsonObject.getString("custom"); // 转换极光的参数
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return message;
    }
}
