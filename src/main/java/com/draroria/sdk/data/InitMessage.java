package com.draroria.sdk.data;

import com.draroria.sdk.RemonClient;

import java.util.List;

/**
 * Body of the REST init request, built from a client's config, and of its reply, which carries
 * the peer token, the ICE servers and the signalling URL.
 */
public class InitMessage {
    private String serviceId;
    private String key;
    private String serviceToken;
    private String os;
    private String osVersion;
    private String device;
    private String networkType;

    private String token;
    private List<IceServer> iceServers;
    private String sigurl;

    public InitMessage(RemonClient remonClient) {
        serviceId = remonClient.getConfig().getServiceId();
        key = remonClient.getConfig().getKey();
        serviceToken = remonClient.getConfig().getServiceToken();
        os = remonClient.getOs();
        osVersion = String.valueOf(remonClient.getOsVersion());
        device = remonClient.getDevice();
        networkType = remonClient.getNetworkTypeForInit();
    }

    public String getToken() {
        return token;
    }

    public List<IceServer> getIceServers() {
        return iceServers;
    }

    public String getSigurl() {
        return sigurl;
    }
}
