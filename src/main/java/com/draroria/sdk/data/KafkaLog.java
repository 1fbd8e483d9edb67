/*
 * One record for the log sender. The caller fills the fields it knows through the setters, and
 * getJsonKafkaLog turns the object into a JSON object in which each field becomes a key under its
 * own name. The creation time is always included.
 */
package com.draroria.sdk.data;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

import java.util.HashMap;

/**
 * One entry of the SDK's event log; fields left null are not sent.
 */
public class KafkaLog {
    /**
     * Keys come out exactly as spelled here, such as pId and svcId.
     */
    private String pId;
    private String svcId;
    private String chId;
    private String chType;
    private String status;
    private String log;
    private String logLevel;
    private String errorCode;
    private String os;
    private String osVersion;
    private String device;
    private String networkType;
    private String carrier;
    private String localCandidate;
    private String remoteCandidate;
    /**
     * Free-form extra data, serialised as a nested JSON object.
     */
    private HashMap<String, Object> meta;
    /**
     * Milliseconds since the epoch, fixed when the entry is built rather than when it is sent.
     */
    private final long time = System.currentTimeMillis();

    public void setpId(String pId) {
        this.pId = pId;
    }

    public void setSvcId(String svcId) {
        this.svcId = svcId;
    }

    public void setChId(String chId) {
        this.chId = chId;
    }

    public void setChType(String chType) {
        this.chType = chType;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public void setLog(String log) {
        this.log = log;
    }

    public void setLogLevel(String logLevel) {
        this.logLevel = logLevel;
    }

    public void setErrorCode(String errorCode) {
        this.errorCode = errorCode;
    }

    public void setOs(String os) {
        this.os = os;
    }

    public void setOsVersion(String osVersion) {
        this.osVersion = osVersion;
    }

    public void setDevice(String device) {
        this.device = device;
    }

    public void setNetworkType(String networkType) {
        this.networkType = networkType;
    }

    public void setCarrier(String carrier) {
        this.carrier = carrier;
    }

    public void setLocalCandidate(String localCandidate) {
        this.localCandidate = localCandidate;
    }

    public void setRemoteCandidate(String remoteCandidate) {
        this.remoteCandidate = remoteCandidate;
    }

    public void setMeta(HashMap<String, Object> meta) {
        this.meta = meta;
    }

    /**
     * Gson skips null fields by default, which is why unset fields are left out; a new Gson is
     * built on each call.
     */
    public JsonObject getJsonKafkaLog() {
        return new Gson().toJsonTree(this).getAsJsonObject();
    }
}
