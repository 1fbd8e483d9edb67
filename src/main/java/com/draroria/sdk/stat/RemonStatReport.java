/*
 * Holds one snapshot of a connection's stats through plain setters and derives a health level from
 * it. Packet losses are stored raw, in units of 1/255, and each loss getter wraps the raw value in
 * a FractionLost whose level comes from the client's audio or video thresholds, or the defaults.
 * getHealthRating combines the four loss levels with a level for the round trip time, and toString
 * prints that rating, so both depend on the client's thresholds at call time.
 */
package com.draroria.sdk.stat;

import com.draroria.sdk.RemonClient;

import java.util.List;

/**
 * One stat report of a connection, filled by RemonStatObserver from the peer connection's stats.
 */
public class RemonStatReport {
    /**
     * Round trip times (ms) up to which the levels 1 to 4 hold; anything slower is level 5.
     */
    private static final int[] RTT_LEVELS = {150, 300, 500, 800};

    /**
     * Only read for its threshold lists; marked transient so serializers that honour the modifier,
     * such as Java serialization, leave it out. Null is allowed and means the default thresholds.
     */
    private final transient RemonClient remonClient;
    private String fullStatReport;
    private int availableSendBandwidth;
    private int availableReceiveBandwidth;
    private int localFrameWidth;
    private int localFrameHeight;
    private int localFrameRate;
    private int remoteFrameWidth;
    private int remoteFrameHeight;
    private int frameRateOutput;
    private int frameRateDecoded;
    private int frameRateReceived;
    /**
     * Round trip time in milliseconds, matched against RTT_LEVELS.
     */
    private int rtt;
    private int bytesReceived;
    private int localAudioInputLevel;
    private int remoteAudioOutputLevel;
    private String localVideoCodec;
    private String localAudioCodec;
    private String remoteVideoCodec;
    private String remoteAudioCodec;
    private String localVideoSSRC;
    private String localAudioSSRC;
    private String remoteVideoSSRC;
    private String remoteAudioSSRC;
    private int localVideoPacketsSent;
    private int localVideoBytesSent;
    private int localAudioPacketsSent;
    private int localAudioBytesSent;
    private int remoteVideoPacketsReceived;
    private int remoteVideoBytesReceived;
    private int remoteAudioPacketsReceived;
    private int remoteAudioBytesReceived;
    private String localCandidate;
    private String remoteCandidate;
    /**
     * The four losses are raw fraction lost values out of 255, e.g. 26 is about a tenth of the
     * packets; their levels are only worked out in the getters.
     */
    private int localVideoFractionLost;
    private int localAudioFractionLost;
    private int remoteVideoFractionLost;
    private int remoteAudioFractionLost;

    public RemonStatReport(RemonClient remonClient) {
        this.remonClient = remonClient;
    }

    /**
     * The worst level of the four losses, each against the client's audio or video thresholds,
     * and of the round trip time; its value is the loss that was worst.
     */
    public RatingValue getHealthRating() {
        // Worst of the four loss levels; each getter builds a new FractionLost, so the thresholds
        // are read afresh for every rating.
        int level = Math.max(
                Math.max(getLocalAudioFractionLost().getLevel(), getRemoteAudioFractionLost().getLevel()),
                Math.max(getLocalVideoFractionLost().getLevel(), getRemoteVideoFractionLost().getLevel()));
        // Starts at 5, the level past the last bound, and keeps it when no bound is met: rtt 320
        // passes 150 and 300, stops at 500 and becomes level 3, while rtt 900 stays 5.
        int rttLevel = RTT_LEVELS.length + 1;
        for (int i = 0; i < RTT_LEVELS.length; i++) {
            if (rtt <= RTT_LEVELS[i]) {
                rttLevel = i + 1;
                break;
            }
        }
        // Compared raw across audio and video, so the value need not be the loss that set the
        // level: audio 30 is level 4 against 5, 13, 26, 51 and video 40 is level 3 against 13, 26,
        // 51, giving level 4 with value 40.
        int worstLost = Math.max(Math.max(localAudioFractionLost, remoteAudioFractionLost),
                Math.max(localVideoFractionLost, remoteVideoFractionLost));
        // The final level is the worse of loss and round trip; a link with rtt 0 and no loss is
        // level 1.
        return new RatingValue(Math.max(level, rttLevel), worstLost);
    }

    /**
     * The client's thresholds where it has its own, else the defaults.
     */
    private List<FractionLost> audioThresholds() {
        // The client's list is used as it is, so it has to run from the lowest bound up: levelOf
        // takes the first entry the loss does not pass, and falls back to the last entry's level
        // when the loss passes every bound.
        return (remonClient != null && remonClient.getAudioFractionLost() != null)
                ? remonClient.getAudioFractionLost() : FractionLost.getDefaultAudioFractionLost();
    }

    private List<FractionLost> videoThresholds() {
        // Chosen independently of the audio list, so a client may set one and leave the other at
        // its default.
        return (remonClient != null && remonClient.getVideoFractionLost() != null)
                ? remonClient.getVideoFractionLost() : FractionLost.getDefaultVideoFractionLost();
    }

    /**
     * Reuses FractionLost with a different meaning: level is the measured level and value is the
     * raw loss, not a threshold. With the default lists, audio loss 20 passes 5 and 13 and stops
     * at 26, so it returns level 3 with value 20.
     */
    private static FractionLost fractionLost(List<FractionLost> thresholds, int lost) {
        return new FractionLost(FractionLost.levelOf(thresholds, lost), lost);
    }

    /**
     * Video getters use videoThresholds and audio getters audioThresholds, so the same raw loss
     * can land on different levels, e.g. 20 is level 3 for audio but level 2 for video.
     */
    public FractionLost getLocalVideoFractionLost() {
        return fractionLost(videoThresholds(), localVideoFractionLost);
    }

    public FractionLost getRemoteVideoFractionLost() {
        return fractionLost(videoThresholds(), remoteVideoFractionLost);
    }

    public FractionLost getLocalAudioFractionLost() {
        return fractionLost(audioThresholds(), localAudioFractionLost);
    }

    public FractionLost getRemoteAudioFractionLost() {
        return fractionLost(audioThresholds(), remoteAudioFractionLost);
    }

    /**
     * Setters store the raw loss unchecked; a value above the last bound takes that bound's level.
     */
    public void setLocalVideoFractionLost(int localVideoFractionLost) {
        this.localVideoFractionLost = localVideoFractionLost;
    }

    public void setLocalAudioFractionLost(int localAudioFractionLost) {
        this.localAudioFractionLost = localAudioFractionLost;
    }

    public void setRemoteVideoFractionLost(int remoteVideoFractionLost) {
        this.remoteVideoFractionLost = remoteVideoFractionLost;
    }

    public void setRemoteAudioFractionLost(int remoteAudioFractionLost) {
        this.remoteAudioFractionLost = remoteAudioFractionLost;
    }

    public void setFullStatReport(String fullStatReport) {
        this.fullStatReport = fullStatReport;
    }

    public int getAvailableSendBandwidth() {
        return availableSendBandwidth;
    }

    public void setAvailableSendBandwidth(int availableSendBandwidth) {
        this.availableSendBandwidth = availableSendBandwidth;
    }

    public int getAvailableReceiveBandwidth() {
        return availableReceiveBandwidth;
    }

    public void setAvailableReceiveBandwidth(int availableReceiveBandwidth) {
        this.availableReceiveBandwidth = availableReceiveBandwidth;
    }

    public int getLocalFrameWidth() {
        return localFrameWidth;
    }

    public void setLocalFrameWidth(int localFrameWidth) {
        this.localFrameWidth = localFrameWidth;
    }

    public int getLocalFrameHeight() {
        return localFrameHeight;
    }

    public void setLocalFrameHeight(int localFrameHeight) {
        this.localFrameHeight = localFrameHeight;
    }

    public int getLocalFrameRate() {
        return localFrameRate;
    }

    public void setLocalFrameRate(int localFrameRate) {
        this.localFrameRate = localFrameRate;
    }

    public int getRemoteFrameWidth() {
        return remoteFrameWidth;
    }

    public void setRemoteFrameWidth(int remoteFrameWidth) {
        this.remoteFrameWidth = remoteFrameWidth;
    }

    public int getRemoteFrameHeight() {
        return remoteFrameHeight;
    }

    public void setRemoteFrameHeight(int remoteFrameHeight) {
        this.remoteFrameHeight = remoteFrameHeight;
    }

    public int getFrameRateOutput() {
        return frameRateOutput;
    }

    public void setFrameRateOutput(int frameRateOutput) {
        this.frameRateOutput = frameRateOutput;
    }

    public void setFrameRateDecoded(int frameRateDecoded) {
        this.frameRateDecoded = frameRateDecoded;
    }

    /**
     * The received frame rate is what StatResult logs as the remote frame rate.
     */
    public int getFrameRateReceived() {
        return frameRateReceived;
    }

    public void setFrameRateReceived(int frameRateReceived) {
        this.frameRateReceived = frameRateReceived;
    }

    public int getRtt() {
        return rtt;
    }

    public void setRtt(int rtt) {
        this.rtt = rtt;
    }

    public void setBytesReceived(int bytesReceived) {
        this.bytesReceived = bytesReceived;
    }

    public void setLocalAudioInputLevel(int localAudioInputLevel) {
        this.localAudioInputLevel = localAudioInputLevel;
    }

    public void setRemoteAudioOutputLevel(int remoteAudioOutputLevel) {
        this.remoteAudioOutputLevel = remoteAudioOutputLevel;
    }

    public String getLocalVideoCodec() {
        return localVideoCodec;
    }

    public void setLocalVideoCodec(String localVideoCodec) {
        this.localVideoCodec = localVideoCodec;
    }

    public String getLocalAudioCodec() {
        return localAudioCodec;
    }

    public void setLocalAudioCodec(String localAudioCodec) {
        this.localAudioCodec = localAudioCodec;
    }

    public String getRemoteVideoCodec() {
        return remoteVideoCodec;
    }

    public void setRemoteVideoCodec(String remoteVideoCodec) {
        this.remoteVideoCodec = remoteVideoCodec;
    }

    public String getRemoteAudioCodec() {
        return remoteAudioCodec;
    }

    public void setRemoteAudioCodec(String remoteAudioCodec) {
        this.remoteAudioCodec = remoteAudioCodec;
    }

    public void setLocalVideoSSRC(String localVideoSSRC) {
        this.localVideoSSRC = localVideoSSRC;
    }

    public void setLocalAudioSSRC(String localAudioSSRC) {
        this.localAudioSSRC = localAudioSSRC;
    }

    public void setRemoteVideoSSRC(String remoteVideoSSRC) {
        this.remoteVideoSSRC = remoteVideoSSRC;
    }

    public void setRemoteAudioSSRC(String remoteAudioSSRC) {
        this.remoteAudioSSRC = remoteAudioSSRC;
    }

    public void setLocalVideoPacketsSent(int localVideoPacketsSent) {
        this.localVideoPacketsSent = localVideoPacketsSent;
    }

    public void setLocalVideoBytesSent(int localVideoBytesSent) {
        this.localVideoBytesSent = localVideoBytesSent;
    }

    public void setLocalAudioPacketsSent(int localAudioPacketsSent) {
        this.localAudioPacketsSent = localAudioPacketsSent;
    }

    public void setLocalAudioBytesSent(int localAudioBytesSent) {
        this.localAudioBytesSent = localAudioBytesSent;
    }

    public void setRemoteVideoPacketsReceived(int remoteVideoPacketsReceived) {
        this.remoteVideoPacketsReceived = remoteVideoPacketsReceived;
    }

    public void setRemoteVideoBytesReceived(int remoteVideoBytesReceived) {
        this.remoteVideoBytesReceived = remoteVideoBytesReceived;
    }

    public void setRemoteAudioPacketsReceived(int remoteAudioPacketsReceived) {
        this.remoteAudioPacketsReceived = remoteAudioPacketsReceived;
    }

    public void setRemoteAudioBytesReceived(int remoteAudioBytesReceived) {
        this.remoteAudioBytesReceived = remoteAudioBytesReceived;
    }

    public String getLocalCandidate() {
        return localCandidate;
    }

    public void setLocalCandidate(String localCandidate) {
        this.localCandidate = localCandidate;
    }

    public String getRemoteCandidate() {
        return remoteCandidate;
    }

    public void setRemoteCandidate(String remoteCandidate) {
        this.remoteCandidate = remoteCandidate;
    }

    @Override
    public String toString() {
        // Builds the health level through getHealthRating, so printing a report reads the client's
        // thresholds; only the round trip, the level and the four raw losses appear, not the other
        // fields.
        return "RemonStatReport{rtt=" + rtt + ", health=" + getHealthRating().getLevel()
                + ", localAudioFractionLost=" + localAudioFractionLost
                + ", remoteAudioFractionLost=" + remoteAudioFractionLost
                + ", localVideoFractionLost=" + localVideoFractionLost
                + ", remoteVideoFractionLost=" + remoteVideoFractionLost + "}";
    }
}
