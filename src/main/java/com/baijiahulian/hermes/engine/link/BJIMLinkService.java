/*
 * An Android Service that owns a single WebSocketServer connection and relays traffic between it
 * and bound clients over Binder. The static bindService helper both starts and binds the service,
 * and it passes the connection parameters as Intent extras. onBind reads those extras, replaces
 * any previous socket and callback list, and returns a ServiceProxy. A client's
 * registerServerCallback is what triggers the socket connect. Server messages then go to every
 * registered callback through onMessage, and failed send requests go out through
 * handleRequestFail. onUnbind disconnects the socket and drops all callbacks.
 */
package com.baijiahulian.hermes.engine.link;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteCallbackList;
import android.os.RemoteException;

import com.baijiahulian.hermes.ILinkCallback;
import com.baijiahulian.hermes.ILinkInterface;
import com.baijiahulian.hermes.IMConstants;

import org.json.JSONException;
import org.json.JSONObject;

public class BJIMLinkService extends Service implements WebSocketServer.WSListenerProxy {

    private WebSocketServer mWebSocketServer;
    private RemoteCallbackList<ILinkCallback> mRemoteCallbackList;
    private ServiceProxy mServiceProxy;
    private String mTagName;


    /**
     * Starting the service before binding keeps it running apart from the binding. The extra keys
     * written here must match the ones onBind reads.
     */
    public static void bindService(Context context, String tagName, String host, String token, long userNumber, int userType, String deviceId, ServiceConnection serviceConnection) {
        Intent intent = new Intent(context, BJIMLinkService.class);
        intent.putExtra("name", tagName);
        intent.putExtra("address", host);
        intent.putExtra("token", token);
        intent.putExtra("userNumber", userNumber);
        intent.putExtra("userRole", userType);
        intent.putExtra("deviceId", deviceId);
        context.startService(intent);
        context.bindService(intent, serviceConnection, Context.BIND_IMPORTANT);
    }

    /**
     * The unbind runs only when a connection is given. The service is always stopped afterwards.
     * Any exception is printed and swallowed; for example, Android throws IllegalArgumentException
     * when unbinding a connection that is not bound.
     */
    public static void unbindService(Context context, ServiceConnection serviceConnection) {
        try {
            if (serviceConnection != null) {
                context.unbindService(serviceConnection);
            }
            Intent kill = new Intent(context, BJIMLinkService.class);
            context.stopService(kill);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    @Override
    public void onCreate() {
        super.onCreate();
        LogHelper.logInfo("BJIMLinkService", " service created");
    }


    @Override
    public IBinder onBind(Intent intent) {


        // mTagName is used as the log tag and is compared with the proxy's name in onUnbind.
        mTagName = intent.getStringExtra("name");

        String host = intent.getStringExtra("address");
        // A repeat bind replaces the socket, so the old one is disconnected first and two
        // connections never stay open at once.
        if (mWebSocketServer != null) {
            mWebSocketServer.disConnect();
        }

        mWebSocketServer = new WebSocketServer(this, mTagName, host, this);

        String token = intent.getStringExtra("token");   //do md5 in proxy
        // The defaults are 0 for a missing userNumber and STUDENT for a missing role.
        long userNumber = intent.getLongExtra("userNumber", 0);    //user id
        int userType = intent.getIntExtra("userRole", IMConstants.IMMessageUserRole.STUDENT.value());  //user type
        String deviceId = intent.getStringExtra("deviceId");
        mWebSocketServer.initializeParams(token, userNumber, userType, deviceId);



        // Killing the old list stops callbacks registered under an earlier binding from receiving
        // later broadcasts.
        if (this.mRemoteCallbackList != null) {
            this.mRemoteCallbackList.kill();
        }

        this.mRemoteCallbackList = new RemoteCallbackList<>();
        this.mServiceProxy = new ServiceProxy(mTagName);
        LogHelper.logInfo(mTagName, " bind service and connect server.");
        return mServiceProxy;
    }

    @Override
    public boolean onUnbind(Intent intent) {
        // Order: the socket goes down first, then the callbacks are killed, so no further server
        // messages reach clients being dropped.
        if (this.mWebSocketServer != null) {
            this.mWebSocketServer.disConnect();
            mWebSocketServer = null;
        }
        if (this.mRemoteCallbackList != null) {
            this.mRemoteCallbackList.kill();
        }
        this.mRemoteCallbackList = null;
        if (this.mServiceProxy.name.equals(mTagName)) {
            this.mServiceProxy = null;
        }
        LogHelper.logInfo(mTagName, " unbind service and disconnect server.");
        return super.onUnbind(intent);
    }

    @Override
    public void onDestroy() {

        LogHelper.logInfo(mTagName, " service destroy");
        super.onDestroy();

        if (mRemoteCallbackList != null) {
            mRemoteCallbackList.kill();
        }
    }




    /**
     * The raw outgoing text is parsed as JSON, and only message_send_req frames that carry both
     * param and sign are reported. For example, a frame with message_type message_send_req, param
     * "a=1" and sign "7" produces handleRequestFail("7", "a=1", code, errorMsg) on every callback.
     * Other message types are ignored, and malformed JSON is only printed.
     */
    @Override
    public void onSentMessageFailure(String host, String message, int code, String errorMsg) {
        LogHelper.logInfo(mTagName, "send fail: [" + code + "]");
        try {

            JSONObject request = new JSONObject(message);

            String messageType = null;
            if (request.has("message_type")) {
                messageType = request.getString("message_type");
            }

            if (IMWSMessageType.MESSAGE_SEND_REQ.equals(messageType)) {
                if (request.has("param") && request.has("sign")) {
                    String requestId = request.getString("sign");
                    String params = request.getString("param");
                    // The field is read once, so the null check and the broadcast use the same
                    // list even if onUnbind clears the field in the meantime.
                    RemoteCallbackList<ILinkCallback> callbackList = this.mRemoteCallbackList;
                    if (callbackList != null) {
                        // RemoteCallbackList does not allow overlapping beginBroadcast calls, so
                        // broadcasts from different threads are serialized on the list itself.
                        synchronized (callbackList) {
                            int count = callbackList.beginBroadcast();
                            for (int i = 0; i < count; i++) {
                                try {
                                    // A RemoteException from one dead client is printed, and the
                                    // loop goes on to the rest.
                                    callbackList.getBroadcastItem(i).handleRequestFail(requestId, params, code, errorMsg);
                                } catch (RemoteException e) {
                                    e.printStackTrace();
                                }
                            }
                            // Every beginBroadcast must be paired with finishBroadcast before the
                            // next broadcast can start.
                            callbackList.finishBroadcast();
                        }
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Every server message is forwarded unparsed to all callbacks. Exceptions from a single
     * callback, or from the broadcast as a whole, are swallowed so that one client cannot break
     * delivery.
     */
    @Override
    public void onMessage(String wsURL, String type, String requestId, String message) {


        if (mRemoteCallbackList != null) {
            try {
                synchronized (mRemoteCallbackList) {
                    int count = this.mRemoteCallbackList.beginBroadcast();
                    for (int i = 0; i < count; i++) {
                        try {
                            this.mRemoteCallbackList.getBroadcastItem(i).handleServerResponse(type, requestId, message);
                        } catch (RemoteException e) {
                            e.printStackTrace();
                        } catch (Exception e) {
                            //pass
                        }
                    }
                    this.mRemoteCallbackList.finishBroadcast();
                }
            } catch (Exception e) {
                //pass
            }
        }

    }



    /**
     * The Binder object handed to clients. Its calls arrive on Binder threads and act on whatever
     * socket and callback list the service holds at that moment.
     */
    private class ServiceProxy extends ILinkInterface.Stub {
        private String name;

        private ServiceProxy(String name) {
            this.name = name;
        }

        @Override
        public void postRequest(String messageType, String params, String requestId) throws RemoteException {
            BJIMLinkService.this.mWebSocketServer.sendRequest(messageType, params, requestId);
        }

        @Override
        public void registerServerCallback(ILinkCallback callback) throws RemoteException {
            // The socket connects only once a client is listening, so early server messages have a
            // receiver.
            BJIMLinkService.this.mRemoteCallbackList.register(callback);
            if (mWebSocketServer != null) {
                mWebSocketServer.connect();
            }
        }

        @Override
        public void unregisterServerCallback(ILinkCallback callback) throws RemoteException {
            BJIMLinkService.this.mRemoteCallbackList.unregister(callback);
        }

    }


}
