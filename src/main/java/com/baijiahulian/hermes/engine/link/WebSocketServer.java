/*
 * Wraps a BJWebSocketClient as one named connection: requests are built as JSON carrying the
 * credentials from initializeParams, and incoming text frames are parsed and passed to a
 * WSListenerProxy tagged with the client name. connect, acting only from the Offline state, starts
 * a 60-second heartbeat and a device connectivity subscription, and disConnect cancels both. The
 * recorded connectivity decides whether message sends fail locally, and the client's monitor parks
 * the thread in onReconnect until the network returns. Call initializeParams before any request so
 * the credential fields are filled.
 */
package com.baijiahulian.hermes.engine.link;

import android.content.Context;
import android.net.NetworkInfo;

import com.baijiahulian.common.networkv2_ws.BJMessageBody;
import com.baijiahulian.common.networkv2_ws.BJWebSocketClient;
import com.baijiahulian.common.networkv2_ws.BJWebSocketListener;
import com.baijiahulian.hermes.IMConstants;
import com.github.pwittchen.reactivenetwork.library.Connectivity;
import com.github.pwittchen.reactivenetwork.library.ReactiveNetwork;

import java.io.InputStream;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

public class WebSocketServer implements BJWebSocketListener {
    /**
     * Updated only by the connectivity subscription, so until its first emission every
     * message_send_req fails locally.
     */
    private NetworkInfo.State mConnectivityStatus = NetworkInfo.State.DISCONNECTED;
    private BJWebSocketClient mWebSocketClient;
    private String mClientName;
    private WSListenerProxy mListenerProxy;

    private Context mContext;

    private Subscription mHeartbeatSubscription;
    private Subscription mNetworkSubscription;
    /**
     * Counts heartbeats sent while connected; it is never reset, so the even/odd pattern carries
     * across reconnects.
     */
    private int mFlagHackMessageNew = 0;

    private String token;
    private int userType;
    private long userNumber;
    private String deviceId;

    public WebSocketServer(Context context, String name, String address, WSListenerProxy listenerProxy) {
        mContext = context;
        mClientName = name;
        mWebSocketClient = new BJWebSocketClient(name);
        mListenerProxy = listenerProxy;

        mWebSocketClient.setLogLevel(BJWebSocketClient.LogLevel.Body);
        mWebSocketClient.setAddress(address);

        mWebSocketClient.setListener(this);

    }

    public void initializeParams(String token, long userNumber, int userType, String deviceId) {
        this.token = token;
        this.userNumber = userNumber;
        this.userType = userType;
        this.deviceId = deviceId;
    }

    public String getClientName() {
        return mClientName;
    }

    /**
     * Every request carries message_type, credentials and end_type; param and sign are added only
     * when non-null. A JSONException is printed and the request dropped, with no listener
     * callback.
     */
    public void sendRequest(String method, String param, String opId) {

        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("message_type", method);
            jsonObject.put("token", token);
            jsonObject.put("user_number", String.valueOf(userNumber));
            jsonObject.put("user_role", String.valueOf(userType));
            jsonObject.put("device", deviceId);
            jsonObject.put("end_type", String.valueOf(IMConstants.IMEndType.Android.getType()));
            if (param != null) {
                jsonObject.put("param", param);
            }
            if (opId != null) {
                jsonObject.put("sign", opId);
            }

            String sndMessage = jsonObject.toString();
            // Only message sends are gated on connectivity, and they are reported back with code
            // -1 and the full JSON; heartbeats and other requests go to the client whatever the
            // recorded status.
            if (method.equals("message_send_req") && mConnectivityStatus != NetworkInfo.State.CONNECTED) {
                mListenerProxy.onSentMessageFailure(getClientName(), sndMessage, -1, "网络未连接");
            } else {
                mWebSocketClient.sendMessage(sndMessage);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void connect() {
        // Acting only from Offline keeps repeated calls from opening a second connection, and the
        // old subscriptions are cancelled first so timers and listeners never stack up.
        if (mWebSocketClient.getState() == BJWebSocketClient.State.Offline) {
            mWebSocketClient.connect();
            if (mHeartbeatSubscription != null) {
                mHeartbeatSubscription.unsubscribe();
            }
            mHeartbeatSubscription = Observable.interval(60, TimeUnit.SECONDS).observeOn(Schedulers.io()).subscribe(new Action1<Long>() {
                @Override
                public void call(Long aLong) {
                    if (mWebSocketClient.getState() == BJWebSocketClient.State.Connected) {
                        sendRequest("heart_beat", null, null);
                        // every second heartbeat also reports a "message_new" to the listener
                        if (mFlagHackMessageNew % 2 == 0) {
                            mListenerProxy.onMessage(mClientName, "message_new", "", "");
                        }
                        mFlagHackMessageNew++;
                    }
                }
            });
            if (mNetworkSubscription != null) {
                mNetworkSubscription.unsubscribe();
            }
            mNetworkSubscription = ReactiveNetwork.observeNetworkConnectivity(mContext)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Action1<Connectivity>() {
                        @Override
                        public void call(Connectivity connectivity) {
                            // Runs on the main thread; CONNECTED wakes any thread parked in
                            // onReconnect on the client's monitor.
                            mConnectivityStatus = connectivity.getState();
                            if (mConnectivityStatus == NetworkInfo.State.CONNECTED) {
                                synchronized(mWebSocketClient){
                                    mWebSocketClient.notifyAll();
                                }
                            }
                        }
                    }, new Action1<Throwable>() {
                        @Override
                        public void call(Throwable throwable) {

                        }
                    });
        }
    }

    public void disConnect() {
        // notifyAll comes first so a thread parked in onReconnect is released before the client is
        // shut down and the subscriptions are cancelled.
        synchronized(mWebSocketClient){
            mWebSocketClient.notifyAll();
        }
        mWebSocketClient.disconnect();
        if (mHeartbeatSubscription != null) {
            mHeartbeatSubscription.unsubscribe();
        }
        if(mNetworkSubscription != null){
            mNetworkSubscription.unsubscribe();
        }
    }

    @Override
    public void onReconnect(BJWebSocketClient bjWebSocketClient) {
        // Blocks the calling thread on the client's monitor. With no network it waits without
        // limit until the connectivity subscriber or disConnect calls notifyAll. With a network it
        // waits at most 5000 ms, which an early notifyAll can cut short.
        if (mConnectivityStatus != NetworkInfo.State.CONNECTED) {
            try {
                synchronized(mWebSocketClient){
                    mWebSocketClient.wait();
                }
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        } else {
            try {
                synchronized(mWebSocketClient){
                    mWebSocketClient.wait(5000);
                }
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onClose(BJWebSocketClient bjWebSocketClient) {

    }

    @Override
    public void onSentMessageFailure(BJWebSocketClient bjWebSocketClient, BJMessageBody bjMessageBody) {

        // Failures reported by the client itself use code -2 with the message body's content,
        // unlike the locally generated -1.
        mListenerProxy.onSentMessageFailure(mClientName, bjMessageBody.getContent(), -2, "消息发送失败,请重试");

    }

    @Override
    public void onMessage(BJWebSocketClient bjWebSocketClient, String msg) {
        try {
            JSONObject jsonObject = new JSONObject(msg);
            // message_type is required, so a frame without it throws and is dropped after
            // printing; sign and response are optional and passed as null when absent.
            String method = jsonObject.getString("message_type");
            String sign = null;
            String response = null;
            if (jsonObject.has("sign")) {
                sign = jsonObject.getString("sign");
            }
            if(jsonObject.has("response")){
                response = jsonObject.getString("response");
            }
            mListenerProxy.onMessage(mClientName, method, sign, response);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onMessage(BJWebSocketClient bjWebSocketClient, InputStream inputStream) {

    }

    @Override
    public void onStateChanged(BJWebSocketClient bjWebSocketClient, BJWebSocketClient.State state) {
        if (state == BJWebSocketClient.State.Connected) {
            // Each transition to Connected, including after a reconnect, opens with a
            // session_record request.
            sendRequest("session_record", null, null);
        } else if (state == BJWebSocketClient.State.Offline) {
        }

    }

    /**
     * Every callback gets the name passed to the constructor as clientName.
     */
    public interface WSListenerProxy {
        void onSentMessageFailure(String clientName, String msg, int errCode, String errMsg);

        void onMessage(String clientName, String method, String sign, String response);
    }

}
