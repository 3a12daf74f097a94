/*
 * Keeps a set of native WebSocket connections keyed by caller-chosen guid strings. Connections are
 * created in connect and torn down in close, in release, or on their own close event. Native
 * events arrive through onOpen, onMessage, onClose and onError, which read the guid back from the
 * socket and pass it to the single registered listener.
 */
package com.dralania.liveplayer;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class WebSocketClient
{
    private final static String TAG = "WebSocketClient";

    /**
     * Maps each guid to its NativeWebSocket. An entry lives from connect until close, release or
     * an owned onClose removes it.
     */
    private HashMap wsMap = new HashMap();
    private WebSocketListener wsListener = null;

    public void release()
    {
        // Frees each native socket without calling close and without notifying the listener.
        // Removal goes through the iterator so the map can be emptied while it is walked.
        Iterator iterator = wsMap.entrySet().iterator();
        while (iterator.hasNext())
        {
            Map.Entry entry = (Map.Entry)iterator.next();
            NativeWebSocket ws = (NativeWebSocket)entry.getValue();
            if (ws != null)
            {
                ws.nativeRelease();
            }

            iterator.remove();
        }
    }
    public void connect(String guid, String url)
    {
        // Null or empty guids are ignored. A guid that is already present is not reconnected, even
        // when the url differs.
        if (guid != null && guid.length() != 0)
        {
            if (!wsMap.containsKey(guid))
            {
                NativeWebSocket ws = new NativeWebSocket(this);
                ws.setGuid(guid);

                wsMap.put(guid, ws);

                ws.nativeNew();
                ws.connect(url);
            }
        }
    }

    public void close(String guid)
    {
        NativeWebSocket ws = (NativeWebSocket)wsMap.get(guid);
        if (ws != null)
        {
            // The entry is removed before close, so a later onClose for this socket sees it as not
            // owned and skips a second nativeRelease. The listener is still told.
            wsMap.remove(guid);
            ws.close();
            ws.nativeRelease();
        }
    }

    public void send(String guid, String message)
    {
        NativeWebSocket ws = (NativeWebSocket)wsMap.get(guid);
        if (ws != null)
        {
            ws.send(message);
        }
    }


    public int getReadyState(String guid)
    {
        NativeWebSocket ws = (NativeWebSocket)wsMap.get(guid);
        if (ws != null)
        {
            return ws.getReadyState();
        }

        // -1 signals that no socket is registered for the guid.
        return -1;
    }

    public void setWebSocketListener(WebSocketListener listener)
    {
        wsListener = listener;
    }

    public void onOpen(NativeWebSocket ws)
    {
        String guid = (String)ws.getGuid();
        if (guid != null && wsListener != null)
        {
            wsListener.onOpen(guid);
        }
    }

    public void onMessage(NativeWebSocket ws, String message)
    {
        String guid = (String)ws.getGuid();
        if (guid != null && wsListener != null)
        {
            wsListener.onMessage(guid, message);
        }
    }

    public void onClose(NativeWebSocket ws)
    {
        String guid = (String)ws.getGuid();
        // Owned means the socket is still the map's entry for its guid. The entry is dropped
        // before the listener runs, so the listener can connect the same guid again, and the
        // native object is freed last. For example, when the server closes "a", the entry is
        // removed, then onClose("a") runs, then nativeRelease; after close("a"), only the listener
        // is told.
        boolean owned = guid != null && wsMap.get(guid) == ws;
        if (owned)
        {
            wsMap.remove(guid);
        }
        if (guid != null && wsListener != null)
        {
            wsListener.onClose(guid);
        }
        if (owned)
        {
            ws.nativeRelease();
        }
    }

    public void onError(NativeWebSocket ws, String message)
    {
        String guid = (String)ws.getGuid();
        if (guid != null && wsListener != null)
        {
            wsListener.onError(guid, message);
        }
    }


}
