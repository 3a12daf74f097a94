package com.baijiahulian.common.networkv2_ws;

import android.util.Log;

import java.io.ByteArrayInputStream;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;
import okio.ByteString;

/**
 * One WebSocket connection on OkHttp that connects again by itself when it is lost, until
 * {@link #disconnect()}.
 */
public class BJWebSocketClient {

    private static final String TAG = BJWebSocketClient.class.getSimpleName();

    public enum State {
        Offline,
        Connecting,
        Connected
    }

    public enum LogLevel {
        None,
        Info,
        Body
    }

    private static OkHttpClient sOkHttpClient;

    private final String mClientName;
    private String mAddress;
    private LogLevel mLogLevel = LogLevel.None;
    private BJWebSocketListener mListener;
    private volatile State mState = State.Offline;
    private volatile WebSocket mWebSocket;
    private volatile boolean mClosedByUser;
    private final ExecutorService mReconnectExecutor = Executors.newSingleThreadExecutor();

    public BJWebSocketClient(String clientName) {
        this.mClientName = clientName;
    }

    public String getClientName() {
        return mClientName;
    }

    public void setLogLevel(LogLevel logLevel) {
        this.mLogLevel = logLevel;
    }

    public void setAddress(String address) {
        this.mAddress = address;
    }

    public void setListener(BJWebSocketListener listener) {
        this.mListener = listener;
    }

    public State getState() {
        return mState;
    }

    public synchronized void connect() {
        if (mState != State.Offline) {
            return;
        }
        mClosedByUser = false;
        setState(State.Connecting);
        log(LogLevel.Info, "connect " + mAddress);
        mWebSocket = client().newWebSocket(new Request.Builder().url(mAddress).build(), new SocketListener());
    }

    public synchronized void disconnect() {
        mClosedByUser = true;
        WebSocket webSocket = mWebSocket;
        mWebSocket = null;
        if (webSocket != null) {
            webSocket.close(1000, "disconnect");
        }
        setState(State.Offline);
    }

    public void sendMessage(String message) {
        WebSocket webSocket = mWebSocket;
        log(LogLevel.Body, "send " + message);
        if (webSocket == null || mState == State.Offline || !webSocket.send(message)) {
            if (mListener != null) {
                mListener.onSentMessageFailure(this, new BJMessageBody(message));
            }
        }
    }

    private static synchronized OkHttpClient client() {
        if (sOkHttpClient == null) {
            sOkHttpClient = new OkHttpClient.Builder()
                    .connectTimeout(30, TimeUnit.SECONDS)
                    .readTimeout(0, TimeUnit.SECONDS)
                    .build();
        }
        return sOkHttpClient;
    }

    private void setState(State state) {
        if (mState == state) {
            return;
        }
        mState = state;
        log(LogLevel.Info, "state " + state);
        if (mListener != null) {
            mListener.onStateChanged(this, state);
        }
    }

    private void log(LogLevel level, String text) {
        if (mLogLevel != LogLevel.None && level.ordinal() <= mLogLevel.ordinal()) {
            Log.d(TAG, "[" + mClientName + "] " + text);
        }
    }

    /**
     * The connection of this socket ended: report it and, unless the user closed it, connect again
     * after the listener's onReconnect returns.
     */
    private void onLost(WebSocket webSocket) {
        synchronized (this) {
            if (webSocket != mWebSocket) {
                return;
            }
            mWebSocket = null;
            setState(State.Offline);
        }
        if (mListener != null) {
            mListener.onClose(this);
        }
        if (mClosedByUser) {
            return;
        }
        mReconnectExecutor.execute(new Runnable() {
            @Override
            public void run() {
                if (mListener != null) {
                    mListener.onReconnect(BJWebSocketClient.this);
                }
                if (!mClosedByUser) {
                    connect();
                }
            }
        });
    }

    private class SocketListener extends WebSocketListener {

        @Override
        public void onOpen(WebSocket webSocket, Response response) {
            // under the lock: on a fast link the socket opens before connect() has stored it
            synchronized (BJWebSocketClient.this) {
                if (webSocket == mWebSocket) {
                    setState(State.Connected);
                }
            }
        }

        @Override
        public void onMessage(WebSocket webSocket, String text) {
            log(LogLevel.Body, "receive " + text);
            if (mListener != null) {
                mListener.onMessage(BJWebSocketClient.this, text);
            }
        }

        @Override
        public void onMessage(WebSocket webSocket, ByteString bytes) {
            if (mListener != null) {
                mListener.onMessage(BJWebSocketClient.this, new ByteArrayInputStream(bytes.toByteArray()));
            }
        }

        @Override
        public void onClosing(WebSocket webSocket, int code, String reason) {
            webSocket.close(code, reason);
        }

        @Override
        public void onClosed(WebSocket webSocket, int code, String reason) {
            onLost(webSocket);
        }

        @Override
        public void onFailure(WebSocket webSocket, Throwable t, Response response) {
            log(LogLevel.Info, "failure " + t);
            onLost(webSocket);
        }
    }
}
