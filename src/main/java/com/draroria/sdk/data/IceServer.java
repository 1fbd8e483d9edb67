package com.draroria.sdk.data;

import java.util.List;

/**
 * A STUN or TURN server, as the init reply or the config gives it.
 */
public class IceServer {
    private List<String> urls;
    private String username;
    private String credential;

    public List<String> getUrls() {
        return urls;
    }

    public String getUsername() {
        return username;
    }

    public String getCredential() {
        return credential;
    }

    @Override
    public String toString() {
        return "IceServer{urls=" + urls + "}";
    }
}
