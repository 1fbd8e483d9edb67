package com.draroria.sdk.network;

import com.draroria.sdk.RemonException;

/**
 * What SignalWebSocketClient reports about its socket to the client that owns it.
 */
public interface WebSocketClientObserver {
    void onConnectSocket();

    void onDisconnectSocket();

    void onError(RemonException rce);

    /**
     * 0 when a dropped socket is expected (the client is closed), 1 when it is to be reconnected,
     * -1 when the drop is an error.
     */
    int checkStatusToRetry();
}
