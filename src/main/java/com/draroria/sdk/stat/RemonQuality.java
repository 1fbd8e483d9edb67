/*
 * Builds the three entries of a session's quality log in order: startQuality records who and what
 * the call is, middleQuality records the latest packet and byte counts, and endQuality records how
 * the session finished. The entries are kept in package fields for RemonStatObserver to read.
 * Middle and end entries copy the peer and channel ids from the start entry, so startQuality must
 * run first or those ids stay null.
 */
package com.draroria.sdk.stat;

import com.draroria.sdk.Config;
import com.draroria.sdk.RemonState;

/**
 * The quality log of one session: a start entry, a middle entry every few seconds of stats and
 * an end entry, each sent by RemonStatObserver as a "quality" log.
 */
public class RemonQuality {
    public enum QualityType {
        start,
        middle,
        end
    }

    /**
     * Device and build details, attached by reference to the start and end entries but never to a
     * middle entry.
     */
    public static class QualityEnvironment {
        final String os;
        final String osVersion;
        final String device;
        final String appVersion;
        final String sdkVersion;

        public QualityEnvironment(String os, String osVersion, String device, String appVersion, String sdkVersion) {
            this.os = os;
            this.osVersion = osVersion;
            this.device = device;
            this.appVersion = appVersion;
            this.sdkVersion = sdkVersion;
        }
    }

    public static class RemonQualityDefault {
        String qualityType;
        String pId;
        String chId;
        String chType;
        String status;
        boolean videoCall;
        String audioCodec;
        String videoCodec;
        long time;
        QualityEnvironment environment;
    }

    /**
     * qualityType comes from its initializer, so every middle entry reads middle without
     * middleQuality setting it.
     */
    public static class RemonQualityMiddle {
        String qualityType = QualityType.middle.name();
        String pId;
        String chId;
        int videoPacketsReceived;
        int videoPacketsReceivedLost;
        int videoPacketsSent;
        int audioPacketsReceived;
        int audioPacketsReceivedLost;
        int audioPacketsSent;
        int framesDecoded;
        long bytesSent;
        long bytesReceived;
        long time;
    }

    private final QualityEnvironment environment;
    RemonQualityDefault qualityStart;
    /**
     * Replaced on each middleQuality call, so only the latest counts are held.
     */
    RemonQualityMiddle qualityMiddle;
    RemonQualityDefault qualityEnd;

    public RemonQuality(QualityEnvironment environment) {
        this.environment = environment;
    }

    /**
     * The status is always COMPLETE here; config must not be null, as its getters are read
     * directly.
     */
    public void startQuality(String token, String channelId, String channelType, Config config) {
        qualityStart = new RemonQualityDefault();
        qualityStart.qualityType = QualityType.start.name();
        qualityStart.pId = token;
        qualityStart.chId = channelId;
        qualityStart.chType = channelType;
        qualityStart.status = RemonState.COMPLETE.getState();
        qualityStart.videoCall = config.isVideoCall();
        qualityStart.audioCodec = config.getAudioCodec();
        qualityStart.videoCodec = config.getVideoCodec();
        qualityStart.time = System.currentTimeMillis();
        qualityStart.environment = environment;
    }

    public void middleQuality(int videoPacketsReceived, int videoPacketsReceivedLost, int videoPacketsSent,
                              int audioPacketsReceived, int audioPacketsReceivedLost, int audioPacketsSent,
                              int framesDecoded, long bytesSent, long bytesReceived) {
        // A fresh object on each call, so counts from the previous call never carry into this one.
        qualityMiddle = new RemonQualityMiddle();
        // Without a start entry pId and chId stay null rather than failing.
        if (qualityStart != null) {
            qualityMiddle.pId = qualityStart.pId;
            qualityMiddle.chId = qualityStart.chId;
        }
        qualityMiddle.videoPacketsReceived = videoPacketsReceived;
        qualityMiddle.videoPacketsReceivedLost = videoPacketsReceivedLost;
        qualityMiddle.videoPacketsSent = videoPacketsSent;
        qualityMiddle.audioPacketsReceived = audioPacketsReceived;
        qualityMiddle.audioPacketsReceivedLost = audioPacketsReceivedLost;
        qualityMiddle.audioPacketsSent = audioPacketsSent;
        qualityMiddle.framesDecoded = framesDecoded;
        qualityMiddle.bytesSent = bytesSent;
        qualityMiddle.bytesReceived = bytesReceived;
        qualityMiddle.time = System.currentTimeMillis();
    }

    public void endQuality(RemonState state) {
        // Call type and codecs come from the start entry, so the end entry describes the same
        // call; with no start entry they stay null and videoCall stays false.
        qualityEnd = new RemonQualityDefault();
        if (qualityStart != null) {
            qualityEnd.pId = qualityStart.pId;
            qualityEnd.chId = qualityStart.chId;
            qualityEnd.chType = qualityStart.chType;
            qualityEnd.videoCall = qualityStart.videoCall;
            qualityEnd.audioCodec = qualityStart.audioCodec;
            qualityEnd.videoCodec = qualityStart.videoCodec;
        }
        qualityEnd.qualityType = QualityType.end.name();
        // A null state gives a null status instead of throwing.
        qualityEnd.status = state == null ? null : state.getState();
        qualityEnd.time = System.currentTimeMillis();
        qualityEnd.environment = environment;
    }
}
