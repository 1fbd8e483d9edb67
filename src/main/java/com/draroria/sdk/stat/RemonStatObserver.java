/*
 * Polls WebRTC statistics on a timer for one session and turns them into a RemonStatReport, health
 * logs and quality logs. startReport resets per-session counters, creates a RemonQuality, sends
 * the start quality log and schedules StatTimerTask, which asks the client's peer connection
 * manager for stats with this observer as callback. Each onComplete caches the raw reports by id,
 * copies selected values into the report, derives per-interval loss fractions from cumulative
 * packet counters, then hands the report to the client and sends health data. stopReport cancels
 * the timer, sends the end quality log and clears mQuality, which makes later callbacks return at
 * once.
 */
package com.draroria.sdk.stat;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.draroria.sdk.RemonClient;
import com.draroria.sdk.network.Api;
import com.draroria.sdk.util.Logger;
import com.draroria.sdk.util.TaskSynchronizer;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;

import org.webrtc.StatsObserver;
import org.webrtc.StatsReport;

/**
 * A callback for STATS
 */
public class RemonStatObserver implements StatsObserver {
    private static final String TAG = "RemonStatObserver";
    private RemonClient remonClient;
    /**
     * Interval in milliseconds between stats polls; replaced from the client config in startReport
     * and also used to pace middle quality logs.
     */
    private long statPeriod = 1000;

    /**
     * Created by startReport and cancelled by startReport or stopReport; null while no session is
     * reporting.
     */
    private Timer statsTimer = null;
    /**
     * Latest RTCStats per report id; entries persist across polls until startReport clears the
     * map, so ids missing from a later poll keep their old values.
     */
    private HashMap<String, RTCStats> mStatsData = new HashMap<>();
    /**
     * Filled on each poll and passed to the client; replaced with a new instance by every
     * startReport.
     */
    private RemonStatReport mReportData;


    /**
     * Non-null only between startReport and stopReport; onComplete treats it as the sign that a
     * session is active.
     */
    private RemonQuality mQuality = null;
    /**
     * Counts polls since the last middle quality log.
     */
    private int reducerTick = 0;
    /**
     * True until the first active candidate pair of a session has been logged.
     */
    private boolean isFirstReports = true;

    /**
     * Receive-side video frame rates from the latest poll, read later by the health data task.
     */
    private int googFrameRateOutput = 0;
    private int googFrameRateDecoded = 0;
    private int googFrameRateReceived = 0;

    /**
     * Cumulative counters from earlier polls, used as baselines for per-poll deltas; each moves
     * only when its new delta is positive.
     */
    private int lastVideoPacketsSent = 0;
    private int lastVideoPacketsSentLost = 0;
    private int lastAudioPacketsSent = 0;
    private int lastAudioPacketsSentLost = 0;

    private int lastVideoPacketsReceived = 0;
    private int lastVideoPacketsReceivedLost = 0;
    private int lastAudioPacketsReceived = 0;
    private int lastAudioPacketsReceivedLost = 0;

    /**
     * Cumulative frames decoded from the latest receive video report.
     */
    private int lastFramesDecoded = 0;

    public RemonStatObserver(RemonClient remonClient) {
        this.remonClient = remonClient;
    }

    /**
     * Must run before polls produce output; calling it again cancels any running timer and starts
     * a fresh session with reset baselines.
     */
    public void startReport() {
        Logger.i(TAG, "startReport");
        // The period is read per session, so a config change applies on the next startReport.
        statPeriod = remonClient.getConfig().statPeriod;
        mReportData = new RemonStatReport(remonClient);
        // Dropping cached reports keeps ids from a previous session out of this session's report.
        mStatsData.clear();

        if(statsTimer != null) {
            statsTimer.cancel();
            statsTimer = null;
        }

        // Zero baselines make the first poll's deltas equal the full cumulative counts.
        lastVideoPacketsSent = 0;
        lastVideoPacketsSentLost = 0;
        lastAudioPacketsSent = 0;
        lastAudioPacketsSentLost = 0;
        lastVideoPacketsReceived = 0;
        lastVideoPacketsReceivedLost = 0;
        lastAudioPacketsReceived = 0;
        lastAudioPacketsReceivedLost = 0;
        lastFramesDecoded = 0;
        // Lets the first active candidate pair of this session be sent to the client's Kafka log
        // once.
        isFirstReports = true;

        if(mQuality != null){
            mQuality = null;
        }

        RemonQuality.QualityEnvironment environment = new RemonQuality.QualityEnvironment(remonClient.getOs(),
                String.valueOf(remonClient.getOsVersion()),
                remonClient.getDevice(),
                "",
                "2.9.7");
        mQuality = new RemonQuality(environment);

        // The start record carries the token, channel id, channel type and config; it must exist
        // before sendQualityLog reads mQuality.
        mQuality.startQuality(remonClient.getConfig().getToken(),
                remonClient.getChannel().getId(),
                remonClient.getChannel().getType().getType(),
                remonClient.getConfig());

        sendQualityLog(RemonQuality.QualityType.start);

        statsTimer = new Timer();
        StatTimerTask task = new StatTimerTask();
        // First poll after 500 ms, then every statPeriod ms at a fixed rate on the Timer's own
        // thread.
        statsTimer.scheduleAtFixedRate(task, 500, statPeriod);
    }

    /**
     * When no session is running this only clears mQuality; otherwise the end record is built from
     * the client's state and sent before mQuality is cleared.
     */
    public void stopReport() {
        if(statsTimer != null) {
            statsTimer.cancel();
            statsTimer = null;
        }

        if(mQuality != null){
            mQuality.endQuality(remonClient.getRemonState());
            sendQualityLog(RemonQuality.QualityType.end);
        }

        // Clearing it makes any stats callback still arriving return without touching the report.
        mQuality = null;
    }

    /**
     * Mutable copy of one StatsReport, reused across polls for the same id; Gson serialises its
     * id, type and values for the full stat report.
     */
    public class RTCStats {
        String id;
        String type;
        HashMap<String, String> values = new HashMap<>();

        void setStats(StatsReport report) {
            // Cleared so that names missing from the new report do not survive from the previous
            // one.
            values.clear();
            id = report.id;
            type= report.type;
            for (StatsReport.Value value : report.values) {
                values.put(value.name, value.value);
            }
        }

        public String get(String key) {
            return values.get(key);
        }

        /**
         * Returns 0 when the name is absent or the value does not parse as an int, e.g. "12.5"
         * gives 0, so callers cannot tell a missing value from a real zero.
         */
        int getInt(String key) {
            String r = values.get(key);
            if(r == null) return 0;
            else {
                try {
                    return Integer.parseInt(r);
                } catch (NumberFormatException e) {
                    return 0;
                }
            }
        }
    }

    /**
     * Updates the cache in place; ids not present in this batch are neither removed nor cleared.
     */
    private void setStatsData(StatsReport[] reports) {
        for (StatsReport report : reports) {
            RTCStats stats = mStatsData.get(report.id);
            if (stats == null) {
                stats = new RTCStats();
            }
            stats.setStats(report);

            mStatsData.put(report.id, stats);
        }
    }

    /**
     * Sends nothing unless the client and its WebSocket client exist and the latter is enabled.
     */
    void sendHealthData() {
        if (remonClient == null) return;
        if (remonClient.getWebSocketClient() == null) return;
        if (!remonClient.getWebSocketClient().isEnabled()) return;

        // Baselines are copied before posting so the task sends this poll's values, even though
        // the fields change on later polls.
        int videoPacketsLost = lastVideoPacketsSentLost;
        int videoPacketsReceivedLost = lastVideoPacketsReceivedLost;
        int audioPacketsLost = lastAudioPacketsSentLost;
        int audioPacketsReceivedLost = lastAudioPacketsReceivedLost;

        TaskSynchronizer.post(() -> {
            Gson gson = new Gson();
            // Every StatResult field built from the report is copied into a new object as a string
            // property; the loss keys are then overwritten with numbers below.
            StatResult result = new StatResult(mReportData);
            String json = gson.toJson(result, StatResult.class);
            JsonObject statReport = (JsonObject) JsonParser.parseString(json);

            JsonObject jsonObject = new JsonObject();

            Set<Map.Entry<String, JsonElement>> entrySet = statReport.entrySet();
            String[] strValArray = new String[]{"localAudioPacketsLost", "remoteAudioPacketsLost",
                    "localVideoPacketsLost", "remoteVideoPacketsLost", "remoteAudioPacketsLost"};

            for (Map.Entry<String, JsonElement> entry : entrySet) {
                boolean isStr = false;
                for (String s : strValArray) {
                    if (entry.getKey().equals(s)) {
                        jsonObject.addProperty(s, String.valueOf(entry.getValue()));
                        isStr = true;
                    }
                }
                if (!isStr) {
                    jsonObject.addProperty(entry.getKey(), String.valueOf(entry.getValue()));
                }
            }

            // Uses the health rating's level, not its halved value.
            jsonObject.addProperty("rating", mReportData.getHealthRating().getLevel());
            // Loss fields are the stored cumulative baselines, not the per-poll fractions.
            jsonObject.addProperty("localAudioPacketsLost", audioPacketsLost);
            jsonObject.addProperty("localVideoPacketsLost", videoPacketsLost);

            jsonObject.addProperty("remoteAudioPacketsLost", audioPacketsReceivedLost);
            jsonObject.addProperty("remoteVideoPacketsLost", videoPacketsReceivedLost);

            jsonObject.addProperty("googFrameRateOutput", googFrameRateOutput);
            jsonObject.addProperty("framesDecoded", lastFramesDecoded);
            jsonObject.addProperty("googFrameRateDecoded", googFrameRateDecoded);
            jsonObject.addProperty("googFrameRateReceived", googFrameRateReceived);

            // Channel and service identifiers let the log be matched to a session.
            jsonObject.addProperty("msType", remonClient.getChannel().getMsType());
            jsonObject.addProperty("chType", remonClient.getChannel().getType().getType());
            jsonObject.addProperty("chId", remonClient.getChannel().getId());

            jsonObject.addProperty("svcId", remonClient.getConfig().getServiceId());
            jsonObject.addProperty("pId", remonClient.getConfig().getToken());

            // Casters always send; other clients send only when the health level is 3 or higher or
            // the output frame rate is 5 or lower, e.g. level 2 at 4 fps sends, level 2 at 6 fps
            // does not.
            if(remonClient.getConfig().isCaster) {
                Api.Companion.sendLog("health", jsonObject);
            }else if(mReportData.getHealthRating().getLevel() >= 3 || mReportData.getFrameRateOutput() <= 5) {
                Api.Companion.sendLog("health", jsonObject);
            }
        });
    }


    /**
     * Serialises the start, middle or end record of mQuality and sends it as a quality log;
     * mQuality must be non-null and hold the record for the given type.
     */
    void sendQualityLog(RemonQuality.QualityType qType){
        Gson gson =  new GsonBuilder().create();
        if(qType == RemonQuality.QualityType.start){
            JsonObject jsonObject = (JsonObject)  JsonParser.parseString(gson.toJson(mQuality.qualityStart, RemonQuality.RemonQualityDefault.class));
            Api.Companion.sendLog("quality", jsonObject);
        }else if(qType == RemonQuality.QualityType.middle){
            JsonObject jsonObject = (JsonObject)  JsonParser.parseString(gson.toJson(mQuality.qualityMiddle, RemonQuality.RemonQualityMiddle.class));
            Api.Companion.sendLog("quality", jsonObject);
        }else if(qType == RemonQuality.QualityType.end){
            JsonObject jsonObject = (JsonObject)  JsonParser.parseString(gson.toJson(mQuality.qualityEnd, RemonQuality.RemonQualityDefault.class));
            Api.Companion.sendLog("quality", jsonObject);
        }
    }

    /**
     * Runs for each getStats request; returns at once before startReport or after stopReport,
     * while mQuality is null.
     */
    @Override
    public void onComplete(StatsReport[] reports) {
        if(mQuality == null) {
            return;
        }

        // The whole cache is scanned below, so values from ids absent in this batch still feed the
        // report.
        setStatsData(reports);

        String activeConnectionLocalId = "";
        String activeConnectionRemoteId = "";

        // Cumulative counts found in this poll; they stay 0 when no matching report is cached.
        int localVideoPacketsSent = 0;
        int localVideoPacketsSentLost = 0;
        int localAudioPacketsSent = 0;
        int localAudioPacketsSentLost = 0;
        int remoteVideoPacketsReceived = 0;
        int remoteVideoPacketsReceivedLost = 0;
        int remoteAudioPacketsReceived = 0;
        int remoteAudioPacketsReceivedLost = 0;

        // Every cached report, as JSON of its id, type and values.
        mReportData.setFullStatReport(new Gson().toJson(mStatsData.values()));
        // HashMap order is unspecified, so when several reports set the same field, such as rtt or
        // bytesReceived, the last one visited wins.
        for (RTCStats reportData : mStatsData.values()) {
            switch (reportData.type) {
                // Bandwidth estimates come from the VideoBwe report.
                case "VideoBwe":
                    mReportData.setAvailableSendBandwidth(reportData.getInt("googAvailableSendBandwidth"));
                    mReportData.setAvailableReceiveBandwidth(reportData.getInt("googAvailableReceiveBandwidth"));
                    break;
                case "ssrc":
                    // Direction comes from the id suffix: ids ending in send describe outgoing
                    // streams, all others incoming ones.
                    boolean bSend = reportData.id.endsWith("send");

                    int VIDEO = 1;
                    int AUDIO = 2;
                    int mediaType;
                    String mediaTypeName = reportData.get("mediaType");
                    if ("video".equals(mediaTypeName)) {
                        mediaType = VIDEO;
                    } else if ("audio".equals(mediaTypeName)) {
                        mediaType = AUDIO;
                    } else {
                        // Neither audio nor video: skip this report
                        break;
                    }
                    if (bSend) {
                        if (mediaType == VIDEO) {
                            mReportData.setLocalFrameWidth(reportData.getInt("googFrameWidthSent"));
                            mReportData.setLocalFrameHeight(reportData.getInt("googFrameHeightSent"));
                            mReportData.setLocalFrameRate(reportData.getInt("googFrameRateSent"));

                            // Kept in locals to feed the loss computation after the loop.
                            localVideoPacketsSent = reportData.getInt("packetsSent");
                            localVideoPacketsSentLost = reportData.getInt("packetsLost");
                            mReportData.setLocalVideoCodec(reportData.get("googCodecName"));
                            mReportData.setLocalVideoSSRC(reportData.values.get("ssrc"));
                            mReportData.setLocalVideoPacketsSent(reportData.getInt("packetsSent"));
                            mReportData.setLocalVideoBytesSent(reportData.getInt("bytesSent"));
                        } else if (mediaType == AUDIO) {
                            localAudioPacketsSent = reportData.getInt("packetsSent");
                            localAudioPacketsSentLost = reportData.getInt("packetsLost");
                            mReportData.setLocalAudioInputLevel(reportData.getInt("audioInputLevel"));
                            mReportData.setLocalAudioCodec(reportData.get("googCodecName"));
                            mReportData.setLocalAudioSSRC(reportData.values.get("ssrc"));
                            mReportData.setLocalAudioPacketsSent(reportData.getInt("packetsSent"));
                            mReportData.setLocalAudioBytesSent(reportData.getInt("bytesSent"));
                        }
                        // Round-trip time is taken from any send report, audio or video.
                        mReportData.setRtt(reportData.getInt("googRtt"));
                    } else {
                        if (mediaType == VIDEO) {
                            mReportData.setRemoteFrameWidth(reportData.getInt("googFrameWidthReceived"));
                            mReportData.setRemoteFrameHeight(reportData.getInt("googFrameHeightReceived"));
                            remoteVideoPacketsReceived = reportData.getInt("packetsReceived");
                            remoteVideoPacketsReceivedLost = reportData.getInt("packetsLost");
                            // Stored in a field because the health data and middle quality logs
                            // read it after this method returns.
                            lastFramesDecoded = reportData.getInt("framesDecoded");

                            googFrameRateOutput = reportData.getInt("googFrameRateOutput");
                            googFrameRateDecoded = reportData.getInt("googFrameRateDecoded");
                            googFrameRateReceived = reportData.getInt("googFrameRateReceived");

                            mReportData.setFrameRateOutput(googFrameRateOutput);
                            mReportData.setFrameRateDecoded(googFrameRateDecoded);
                            mReportData.setFrameRateReceived(googFrameRateReceived);


                            mReportData.setRemoteVideoCodec(reportData.get("googCodecName"));
                            mReportData.setRemoteVideoSSRC(reportData.values.get("ssrc"));
                            mReportData.setRemoteVideoPacketsReceived(reportData.getInt("packetsReceived"));
                            mReportData.setRemoteVideoBytesReceived(reportData.getInt("bytesReceived"));
                        } else if (mediaType == AUDIO) {
                            remoteAudioPacketsReceived = reportData.getInt("packetsReceived");
                            remoteAudioPacketsReceivedLost = reportData.getInt("packetsLost");
                            mReportData.setRemoteAudioOutputLevel(reportData.getInt("audioOutputLevel"));
                            mReportData.setRemoteAudioCodec(reportData.get("googCodecName"));
                            mReportData.setRemoteAudioSSRC(reportData.values.get("ssrc"));
                            mReportData.setRemoteAudioPacketsReceived(reportData.getInt("packetsReceived"));
                            mReportData.setRemoteAudioBytesReceived(reportData.getInt("bytesReceived"));
                        }
                        // Set from every receive report, audio or video, so it holds the bytes of
                        // whichever one was visited last.
                        mReportData.setBytesReceived(reportData.getInt("bytesReceived"));
                    }
                    break;

                case "googCandidatePair":
                    String active = reportData.get("googActiveConnection");
                    // Only the pair flagged active updates candidate ids and types.
                    if (active.equals("true")) {
                        activeConnectionLocalId = reportData.get("localCandidateId");
                        activeConnectionRemoteId = reportData.get("remoteCandidateId");

                        String localCandidateType = reportData.get("googLocalCandidateType");
                        String remoteCandidateType = reportData.get("googRemoteCandidateType");

                        mReportData.setLocalCandidate(localCandidateType);
                        mReportData.setRemoteCandidate(remoteCandidateType);

                        // Sent once per session, on the first poll that finds an active pair.
                        if(isFirstReports){
                            isFirstReports = false;

                            remonClient.sendKafkaLog(kafkaLog -> {
                                kafkaLog.setLocalCandidate(localCandidateType);
                                kafkaLog.setRemoteCandidate(remoteCandidateType);
                            });
                        }
                    }

                    break;
            }
        }

        // Looks up the candidate reports named by the active pair; the ids stay empty when no pair
        // was active.
        RTCStats localInfoItem = mStatsData.get(activeConnectionLocalId);
        RTCStats remoteInfoItem = mStatsData.get(activeConnectionRemoteId);

        if (localInfoItem != null) {
            localInfoItem.get("ipAddress");
            localInfoItem.get("candidateType");
        }
        if (remoteInfoItem != null) {
            remoteInfoItem.get("ipAddress");
            remoteInfoItem.get("candidateType");
        }

        // Loss fraction for the interval, scaled by 255: with 5 packets lost out of 100 sent since
        // the baselines, 5 / 100 * 255 = 12.75, truncated to 12.
        int currentLocalVideoLostPacket = localVideoPacketsSentLost - lastVideoPacketsSentLost;
        int currentLocalVideoPacketSent = localVideoPacketsSent - lastVideoPacketsSent;
        float currentLocalVideoLostAcc = 0.0f;

        // A zero packet delta leaves the fraction at 0 instead of dividing by zero.
        if (currentLocalVideoPacketSent != 0) {
            currentLocalVideoLostAcc = (float)(currentLocalVideoLostPacket * 1.0f / (currentLocalVideoPacketSent * 1.0f)) * 255;
        }

        mReportData.setLocalVideoFractionLost((int)currentLocalVideoLostAcc);

        // Baselines advance only on a positive delta, so a poll with no new packets, or a counter
        // below the baseline, keeps the old value for the next comparison.
        if (currentLocalVideoPacketSent > 0) {
            lastVideoPacketsSent = localVideoPacketsSent;
        }

        if (currentLocalVideoLostPacket > 0) {
            lastVideoPacketsSentLost = localVideoPacketsSentLost;
        }

        // Same computation for sent audio.
        int currentLocalAudioLostPacket = localAudioPacketsSentLost - lastAudioPacketsSentLost;
        int currentLocalAudioPacketSent = localAudioPacketsSent - lastAudioPacketsSent;
        float currentLocalAudioLostAcc = 0.0f;

        if (currentLocalAudioPacketSent != 0) {
            currentLocalAudioLostAcc = (float)(currentLocalAudioLostPacket * 1.0f / (currentLocalAudioPacketSent * 1.0f)) * 255;
        }
        mReportData.setLocalAudioFractionLost((int)currentLocalAudioLostAcc);

        if (currentLocalAudioPacketSent > 0) {
            lastAudioPacketsSent = localAudioPacketsSent;
        }

        if (currentLocalAudioLostPacket > 0) {
            lastAudioPacketsSentLost = localAudioPacketsSentLost;
        }

        // Same computation for received video, against the receive baselines.
        int currentRemoteVideoLostPacket = remoteVideoPacketsReceivedLost - lastVideoPacketsReceivedLost;
        int currentRemoteVideoPackcetReceived = remoteVideoPacketsReceived - lastVideoPacketsReceived;
        float currentRemoteVideoLostAcc = 0.0f;

        if (currentRemoteVideoPackcetReceived != 0) {
            currentRemoteVideoLostAcc = (float)(currentRemoteVideoLostPacket * 1.0f / (currentRemoteVideoPackcetReceived * 1.0f)) * 255;
        }

        mReportData.setRemoteVideoFractionLost((int)currentRemoteVideoLostAcc);

        if (currentRemoteVideoPackcetReceived > 0) {
            lastVideoPacketsReceived = remoteVideoPacketsReceived;
        }

        if (currentRemoteVideoLostPacket > 0) {
            lastVideoPacketsReceivedLost = remoteVideoPacketsReceivedLost;
        }

        // Same computation for received audio.
        int currentRemoteAudioLostPacket = remoteAudioPacketsReceivedLost - lastAudioPacketsReceivedLost;
        int currentRemoteAudioPackcetReceived = remoteAudioPacketsReceived - lastAudioPacketsReceived;
        float currentRemoteAudioLostAcc = 0.0f;

        if (currentRemoteAudioPackcetReceived != 0) {
            currentRemoteAudioLostAcc = (float)(currentRemoteAudioLostPacket * 1.0f / (currentRemoteAudioPackcetReceived * 1.0f)) * 255;
        }
        mReportData.setRemoteAudioFractionLost((int)currentRemoteAudioLostAcc);

        if (currentRemoteAudioPackcetReceived > 0) {
            lastAudioPacketsReceived = remoteAudioPacketsReceived;
        }

        if (currentRemoteAudioLostPacket > 0) {
            lastAudioPacketsReceivedLost = remoteAudioPacketsReceivedLost;
        }

        // The client receives the report before the health data is posted.
        if(remonClient != null) {
            remonClient.onStatReport(mReportData);
            sendHealthData();
        }

        if(remonClient != null) {
            // Middle logs are throttled by poll count: with statPeriod 1000 the sixth poll gives
            // 6000 > 5000 and resets the counter, so one log goes out every six polls; with 2000
            // it is every third.
            if(remonClient.getConfig().middleQualityLogEnabled){
                reducerTick++;
                if((statPeriod * reducerTick) > 5000) {
                    reducerTick = 0;

                    // Sends the cumulative baselines, not this poll's deltas; the last two
                    // arguments are passed as 0.
                    if(mQuality != null) {
                        mQuality.middleQuality(lastVideoPacketsReceived, lastVideoPacketsReceivedLost, lastVideoPacketsSent,
                                lastAudioPacketsReceived, lastAudioPacketsReceivedLost, lastAudioPacketsSent,
                                lastFramesDecoded,
                                0L, 0L);
                        sendQualityLog(RemonQuality.QualityType.middle);
                    }
                }
            }
        }
    }

    /**
     * Requests stats on each tick; results arrive through onComplete on the enclosing observer.
     */
    public class StatTimerTask extends TimerTask {
        StatTimerTask() {}

        @Override
        public void run() {
            // Skips the poll when no peer connection manager exists, leaving the timer running.
            if(remonClient.getPeerConnectionManager() != null) {
                remonClient.getPeerConnectionManager().getStats(RemonStatObserver.this);
            }
        }
    }

    /**
     * Never returns null: before startReport it returns a new empty report that is not kept.
     */
    public RemonStatReport getReportData() {
        if (mReportData != null) {
            return mReportData;
        } else {
            return new RemonStatReport(remonClient);
        }
    }
}
