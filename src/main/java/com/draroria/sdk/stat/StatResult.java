/*
 * Copies the logged subset of a RemonStatReport into final fields when constructed, so a later
 * change to the report does not alter a StatResult already built.
 */
package com.draroria.sdk.stat;

/**
 * The part of a stat report that goes into a health log (see RemonStatObserver.sendHealthData).
 */
public class StatResult {
    private final int localFrameWidth;
    private final int localFrameHeight;
    private final int localFrameRate;
    private final int remoteFrameWidth;
    private final int remoteFrameHeight;
    private final int remoteFrameRate;
    private final int availableSendBandwidth;
    private final int availableReceiveBandwidth;
    private final int rtt;
    private final int localAudioFractionLost;
    private final int remoteAudioFractionLost;
    private final int localVideoFractionLost;
    private final int remoteVideoFractionLost;
    /**
     * Candidates and codecs are copied as the report's strings and stay null if they were never
     * set.
     */
    private final String localCandidate;
    private final String remoteCandidate;
    private final String localAudioCodec;
    private final String remoteAudioCodec;
    private final String localVideoCodec;
    private final String remoteVideoCodec;

    /**
     * report must not be null, as its getters are called directly.
     */
    public StatResult(RemonStatReport report) {
        localFrameWidth = report.getLocalFrameWidth();
        localFrameHeight = report.getLocalFrameHeight();
        localFrameRate = report.getLocalFrameRate();
        remoteFrameWidth = report.getRemoteFrameWidth();
        remoteFrameHeight = report.getRemoteFrameHeight();
        // The remote frame rate is the report's received rate, not its output or decoded rate.
        remoteFrameRate = report.getFrameRateReceived();
        availableSendBandwidth = report.getAvailableSendBandwidth();
        availableReceiveBandwidth = report.getAvailableReceiveBandwidth();
        rtt = report.getRtt();
        // getValue on each loss getter returns the raw loss set on the report, so these four
        // fields hold fractions out of 255, not levels; building them still reads the client's
        // thresholds.
        localAudioFractionLost = report.getLocalAudioFractionLost().getValue();
        remoteAudioFractionLost = report.getRemoteAudioFractionLost().getValue();
        localVideoFractionLost = report.getLocalVideoFractionLost().getValue();
        remoteVideoFractionLost = report.getRemoteVideoFractionLost().getValue();
        localCandidate = report.getLocalCandidate();
        remoteCandidate = report.getRemoteCandidate();
        localAudioCodec = report.getLocalAudioCodec();
        remoteAudioCodec = report.getRemoteAudioCodec();
        localVideoCodec = report.getLocalVideoCodec();
        remoteVideoCodec = report.getRemoteVideoCodec();
    }
}
