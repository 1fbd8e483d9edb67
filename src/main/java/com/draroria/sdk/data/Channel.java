package com.draroria.sdk.data;

/**
 * The channel a client has joined or created. msType names the media server of a cast channel
 * ("Janus" or "Ms"); calls have none.
 */
public class Channel {
    private final String id;
    private final ChannelType type;
    private final String msType;

    public Channel(String id, ChannelType type, String msType) {
        this.id = id;
        this.type = type;
        this.msType = msType;
    }

    public String getId() {
        return id;
    }

    public ChannelType getType() {
        return type;
    }

    public String getMsType() {
        return msType;
    }
}
