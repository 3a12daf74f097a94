/*
 * Routes a broadcast Intent from the Baidu push service to a BJPushReceiver callback and reports
 * whether the action belonged to Baidu. Message actions become pass-through BJPushMessages, and
 * notification click actions become click messages. RECEIVE actions carry a method name and a JSON
 * content body describing bind, unbind and tag results. These are parsed and turned into
 * handlePushId, onSetTag, onDelTag or onStop calls, and bind state is also written to the
 * bindcache SharedPreferences. getErrorMessage supplies the Chinese text passed along with each
 * error code.
 */
package com.baijiahulian.common.push.baidu;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;

import com.baidu.android.pushservice.PushManager;
import com.baidu.android.pushservice.a_2;
import com.baidu.android.pushservice.util.h;
import com.baijiahulian.common.push.BJPlatformType;
import com.baijiahulian.common.push.BJPushMessage;
import com.baijiahulian.common.push.receiver.BJPushReceiver;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 百度Push
 */
public class BJBaiduReceiverProcessor {
    /**
     * The light-app variants of the message and receive actions are handled the same way as the
     * plain ones below.
     */
    private static String ACTION_LAPP_MESSAGE = "com.baidu.android.pushservice.action.LAPP_MESSAGE";
    private static String ACTION_LAPP_RECEIVE = "com.baidu.android.pushservice.action.lapp.RECEIVE";

    /**
     * 解析消息，返回是否为百度云Push消息
     */
    public static boolean parseMessage(Context context, Intent intent, BJPushReceiver cb) {
        // Stays false only for an empty action or one outside the Baidu set. Once an action
        // matches, it is true even if later data is missing and nothing is dispatched.
        boolean isPush = false;

        String action = intent.getAction();
        // 判断是否是百度云Push消息
        if (TextUtils.isEmpty(action)) {
            return isPush;
        } else if (action.equals("com.baidu.android.pushservice.action.MESSAGE") || action.equals(ACTION_LAPP_MESSAGE)) {
            isPush = true;
            // Push消息
            Bundle bundle = intent.getExtras();
            // An intent without extras still counts as a Baidu push, but no message is delivered.
            if (bundle == null) {
                return isPush;
            }

            // The message_string extra becomes the payload of the PassThrough message.
            String message = bundle.getString("message_string");
            String customMsg = bundle.getString("extra_extra_custom_content");
            BJPushMessage pushMessage = new BJPushMessage();
            pushMessage.platform = BJPlatformType.Baidu;
            pushMessage.message = message;
            pushMessage.type = BJPushMessage.MessageType.PassThrough;
            cb.handleReceiveMessage(context, pushMessage);

            if (a_2.d > 0) {
                h.a("message " + message + " at time of " + System.currentTimeMillis(), context);
            }

        } else if (action.equals("com.baidu.android.pushservice.action.RECEIVE") || action.equals(ACTION_LAPP_RECEIVE)) {
            // The RECEIVE branch dispatches on the method extra. An empty method ends processing
            // while still returning true.
            isPush = true;
            // 处理百度云Push返回的结果，例如绑定、解绑定、设置tag等
            String method = intent.getStringExtra("method");
            if (TextUtils.isEmpty(method)) {
                return isPush;
            }
            // The result code arrives as the int extra named error_msg and defaults to 0, which
            // getErrorMessage reports as success.
            int errorCode = intent
                    .getIntExtra("error_msg", 0);
            // A missing "content" extra leaves the content empty. The bytes are decoded with the
            // platform default charset.
            byte[] contentBytes = intent.getByteArrayExtra("content");
            String content = contentBytes == null ? "" : new String(contentBytes);

            // For an arrived notification, the payload is the custom content extra, not the title
            // or description.
            if (method.equals("com.baidu.android.pushservice.action.notification.ARRIVED")) {
                String title = intent.getStringExtra("notification_title");
                String description = intent.getStringExtra("notification_content");
                String customMsg = intent.getStringExtra("extra_extra_custom_content");
                BJPushMessage pushMessage = new BJPushMessage();
                pushMessage.type = BJPushMessage.MessageType.NotificationMessageArrived;
                pushMessage.message = customMsg;
                pushMessage.platform = BJPlatformType.Baidu;

                cb.handleReceiveMessage(context, pushMessage);
            } else if (method.equals("method_bind")
                    || method.equals("method_deal_lapp_bind_intent")) {
                // Bind results need a content body, and without one no push id callback is made.
                if (TextUtils.isEmpty(content)) {
                    return isPush;
                }

                String appid = "";
                String userId = "";
                String channelId = "";
                String requestId = "";
                try {
                    // Mode 0 is Context.MODE_PRIVATE, so the cache is private to this app.
                    SharedPreferences.Editor editor = context.getSharedPreferences("bindcache", 0).edit();
                    JSONObject jsonContent = new JSONObject(content);
                    // getString and getJSONObject throw when a key is missing, which jumps to the
                    // catch below and reports empty ids.
                    requestId = jsonContent.getString("request_id");
                    JSONObject responseParams = jsonContent.getJSONObject("response_params");
                    appid = responseParams.getString("appid");
                    channelId = responseParams.getString("channel_id");
                    userId = responseParams.getString("user_id");

                    // Only an intent carrying real_bind stores the bind time, access token and
                    // secret key. Other bind intents leave those entries as they were.
                    if (intent.hasExtra("real_bind")) {
                        editor.putLong("currbindtime", System.currentTimeMillis());
                        editor.putString("access_token", intent.getStringExtra("access_token"));
                        editor.putString("secret_key", intent.getStringExtra("secret_key"));
                    }

                    editor.putString("appid", appid);
                    editor.putString("channel_id", channelId);
                    editor.putString("request_id", requestId);
                    editor.putString("user_id", userId);
                    editor.putBoolean("bind_status", true);
                    editor.putLong("version_code", h.e(context, context.getPackageName()));
                    // commit writes synchronously, so the cache is stored before the callback
                    // below runs.
                    editor.commit();
                    // For example, content
                    // {"request_id":"r1","response_params":{"appid":"a1","channel_id":"c1","user_id":"u1"}}
                    // passes c1 then u1 to handlePushId.
                    cb.handlePushId(context, BJPlatformType.Baidu, channelId, userId);

                    if (a_2.d > 0) {
                        h.a("onBind from" + context.getPackageName() + " errorCode " + errorCode + " appid " + appid
                                + " userId " + userId + " channelId " + channelId + " requestId " + requestId
                                + " at time of " + System.currentTimeMillis(), context);
                    }
                } catch (Exception e) {
                    // Any failure, such as malformed JSON or a missing key, still delivers a
                    // callback, with both ids empty.
                    cb.handlePushId(context, BJPlatformType.Baidu,  "", "");
                    if (a_2.d > 0) {
                        h.a("onBind from" + context.getPackageName() + " errorCode " + errorCode
                                + " PushConnection isConnected " + PushManager.isConnected(context) + " at time of " + System.currentTimeMillis(), context);
                    }
                }
            } else if (method.equals("method_listtags") || method.equals("method_list_lapp_tags")) {
                try {
                    JSONObject jsonContent = new JSONObject(content);

                    String requestId = jsonContent.getString("request_id");
                    ArrayList<String> tags = intent.getStringArrayListExtra("tags_list");
                } catch (JSONException e) {
                }
            } else if (method.equals("method_del_tags")
                    || method.equals("method_del_lapp_tags")) {
                try {
                    JSONObject jsonContent = new JSONObject(content);
                    String requestId = jsonContent.getString("request_id");
                    JSONObject responseParams = jsonContent
                            .getJSONObject("response_params");
                    JSONArray tagDetails = responseParams
                            .getJSONArray("details");
                    ArrayList<String> successTags = new ArrayList<String>();
                    ArrayList<String> failTags = new ArrayList<String>();
                    for (int i = 0; i < tagDetails.length(); i++) {
                        JSONObject tag = tagDetails.getJSONObject(i);
                        String name = tag.getString("tag");
                        int result = tag.getInt("result");
                        if (result == 0) {
                            successTags.add(name);
                        } else {
                            failTags.add(name);
                        }
                    }
                    // The callback reports only the intent's error code and its text. On a JSON
                    // error the code becomes -1 and the text is the parser message.
                    cb.onDelTag(context, BJPlatformType.Baidu, errorCode, getErrorMessage(errorCode));
                } catch (JSONException e) {
                    cb.onDelTag(context, BJPlatformType.Baidu, -1, e.getMessage());
                }
            } else if (method.equals("method_set_tags")
                    || method.equals("method_set_lapp_tags")) {
                try {
                    JSONObject jsonContent = new JSONObject(content);
                    String requestId = jsonContent.getString("request_id");

                    // A non-empty error_msg field inside the content skips parsing the details and
                    // reports the intent's code with an empty tag list.
                    String msg = jsonContent.optString("error_msg");
                    if (!TextUtils.isEmpty(msg)) {
                        cb.onSetTag(context, BJPlatformType.Baidu, errorCode, getErrorMessage(errorCode), new ArrayList<String>());
                    } else {
                        JSONObject responseParams = jsonContent
                                .optJSONObject("response_params");
                        JSONArray tagDetails = responseParams
                                .getJSONArray("details");
                        ArrayList<String> successTags = new ArrayList<String>();
                        ArrayList<String> failTags = new ArrayList<String>();
                        // Only succeeded names reach onSetTag. For example, details
                        // [{"tag":"a","result":0},{"tag":"b","result":1}] give successTags [a],
                        // and b is left out of the callback.
                        for (int i = 0; i < tagDetails.length(); i++) {
                            JSONObject tag = tagDetails.getJSONObject(i);
                            String name = tag.getString("tag");
                            int result = tag.getInt("result");
                            if (result == 0) {
                                successTags.add(name);
                            } else {
                                failTags.add(name);
                            }
                        }
                        cb.onSetTag(context, BJPlatformType.Baidu, errorCode, getErrorMessage(errorCode), successTags);
                    }
                } catch (JSONException e) {
                    // Parse failures report code -1 and the parser message with an empty list.
                    cb.onSetTag(context, BJPlatformType.Baidu, -1, e.getMessage(), new ArrayList<String>());
                }
            } else if (method.equals("method_unbind") || method.equals("method_lapp_unbind")) {
                // The editor is obtained outside the try so that both branches can clear
                // bind_status. An unbind is therefore recorded as not bound whether or not the
                // content parses.
                SharedPreferences.Editor editor = context.getSharedPreferences("bindcache", 0).edit();
                try {
                    JSONObject jsonContent = new JSONObject(content);
                    String requestId = jsonContent.getString("request_id");

                    cb.onStop(context, BJPlatformType.Baidu, errorCode, getErrorMessage(errorCode));

                    editor.putBoolean("bind_status", false);
                    editor.commit();
                } catch (JSONException e) {
                    // On a JSON error the intent's code is kept, but the text is the parser
                    // message rather than the getErrorMessage text.
                    cb.onStop(context, BJPlatformType.Baidu,  errorCode, e.getMessage());

                    editor.putBoolean("bind_status", false);
                    editor.commit();
                }

                if (a_2.d > 0) {
                    h.a("unbind from" + context.getPackageName() + " errorCode " + errorCode + " at time of " + System.currentTimeMillis(), context);
                }
            } else if (method.equals("method_get_lapp_bind_state")) {
                String app_key = intent.getStringExtra("secret_key");
                boolean isBind = intent.getBooleanExtra("lapp_bind_state", false);
            }
        } else if (action.equals("com.baidu.android.pushservice.action.notification.CLICK")) {
            // Click intents carry no method. The custom content extra becomes the payload of a
            // NotificationClick message.
            isPush = true;
            // Push 通知点击
            String title = intent.getStringExtra("notification_title");
            String description = intent.getStringExtra("notification_content");
            String customMsg = intent.getStringExtra("extra_extra_custom_content");
            BJPushMessage pushMessage = new BJPushMessage();
            pushMessage.type = BJPushMessage.MessageType.NotificationClick;
            pushMessage.message = customMsg;
            pushMessage.platform = BJPlatformType.Baidu;
            cb.handleReceiveMessage(context, pushMessage);
        }

        return isPush;
    }

    /**
     * 根据错误码获取错误描述
     */
    public static String getErrorMessage(int errorCode) {
        String message = "";
        // Codes not listed, for example 12345, fall to the default branch and yield an empty
        // string, while 0 yields the success text.
        switch (errorCode) {
            case 0:
                message = "成功";
                break;
            case 10001:
                message = "当前网络不可用，请检查网络";
                break;
            case 10002:
                message = "服务不可用，连接server失败";
                break;
            case 10003:
                message = "服务不可用，503错误";
                break;
            case 10101:
                message = "应用集成方式错误，请检查各项声明和权限";
                break;
            case 20001:
                message = "未知错误";
                break;
            case 30600:
                message = "服务内部错误";
                break;
            case 30601:
                message = "非法函数请求，请检查您的请求内容";
                break;
            case 30602:
                message = "请求参数错误，请检查您的参数";
                break;
            case 30603:
                message = "非法构造请求，服务端验证失败";
                break;
            case 30605:
                message = "请求的数据在服务端不存在";
                break;
            case 30608:
                message = "绑定关系不存在或未找到";
                break;
            case 30609:
                message = "一个百度账户绑定设备超出个数限制";
                break;
            case 30612:
                message = "百度账户绑定应用时被禁止，需要白名单授权";
                break;
            default:
                break;
        }

        return message;
    }

}
