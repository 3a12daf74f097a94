/*
 * Java side of one native WebSocket connection. The native methods drive the socket, and onOpen,
 * onMessage, onClose and onError forward each event, together with this instance, to the owning
 * WebSocketClient.
 */
package com.dralania.liveplayer;

public class NativeWebSocket
{
    private final static String TAG = "NativeWebSocket";
    private final static int kEventOnOpen = 1;
    private final static int kEventOnMessage = 2;
    private final static int kEventOnClose = 3;
    private final static int kEventOnError = 4;
    private long nativeContext = 0;
    /**
     * Opaque key owned by the caller. WebSocketClient stores the connection's guid string here and
     * reads it back in its callbacks.
     */
    private Object guid;

    private WebSocketClient wsClient = null;

    static
    {
        // Runs once when the class is initialised, so the library is loaded before any native
        // method can be called.
        System.loadLibrary("nativewebsocket");
    }

    public NativeWebSocket(WebSocketClient wsClient)
    {
        this.wsClient = wsClient;
    }

    /**
     * WebSocketClient calls nativeNew before connect, and calls nativeRelease after close, on an
     * owned close event, or on teardown.
     */
    public native void nativeNew();
    public native void nativeRelease();

    public native void connect(String url);
    public native void close();
    public native void send(String message);
    public native int getReadyState();

    public void onOpen()
    {
        // Each callback does nothing when the instance has no client.
        if (wsClient != null)
        {
            wsClient.onOpen(this);
        }

    }

    public void onMessage(String message)
    {
        if (wsClient != null)
        {
            wsClient.onMessage(this, message);
        }
    }

    public void onClose()
    {
        if (wsClient != null)
        {
            wsClient.onClose(this);
        }
    }

    public void onError(String msg)
    {
        if (wsClient != null)
        {
            wsClient.onError(this, msg);
        }
    }

    public Object getGuid()
    {
        return guid;
    }

    public void setGuid(Object guid)
    {
        this.guid = guid;
    }
}
