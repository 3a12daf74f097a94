/*
 * Callbacks keyed by guid, the caller's key for one socket; onMessage and onError carry the text
 * the socket gave.
 */
package com.dralania.liveplayer;

/**
 * Told by WebSocketClient what happens on each of its native sockets, by the caller's key.
 */
public interface WebSocketListener
{
    void onOpen(String guid);

    void onMessage(String guid, String message);

    void onClose(String guid);

    void onError(String guid, String message);
}
