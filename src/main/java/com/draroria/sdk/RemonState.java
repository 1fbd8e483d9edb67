package com.draroria.sdk;

/**
 * Life cycle of a client: READY until the socket connects, INIT once it has, COMPLETE while the
 * peers are connected and CLOSE after teardown.
 */
public enum RemonState {
    READY("READY"),
    INIT("INIT"),
    COMPLETE("COMPLETE"),
    CLOSE("CLOSE");

    private final String state;

    RemonState(String state) {
        this.state = state;
    }

    public String getState() {
        return state;
    }
}
