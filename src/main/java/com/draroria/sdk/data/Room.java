package com.draroria.sdk.data;

/**
 * A channel as the server lists it: its id and status, "WAIT" while one peer waits and
 * "COMPLETE" once the peers have connected.
 */
public class Room {
    private String id;
    private String status;

    public String getId() {
        return id;
    }

    public String getStatus() {
        return status;
    }
}
