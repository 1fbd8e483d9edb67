package com.draroria.sdk.data;

/**
 * Kind of channel: a one-to-one call, a cast seen from its caster or a viewer, or a room.
 */
public enum ChannelType {
    P2P("P2P"),
    BROADCAST("BROADCAST"),
    VIEWER("VIEWER"),
    ROOM("ROOM");

    private final String type;

    ChannelType(String type) {
        this.type = type;
    }

    public String getType() {
        return type;
    }
}
