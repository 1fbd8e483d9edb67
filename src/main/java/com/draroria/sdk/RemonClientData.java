/*
 * Holds the state that builders and clients share: a Config plus the common callback fields, with
 * getters that read straight through to config. The constructor picks a default audio type from
 * the client kind before any setter runs. RemonClientBuilder writes into these fields and copies
 * them onto the client, so both sides use the same accessors and interfaces.
 */
package com.draroria.sdk;

import android.content.Context;
import android.media.AudioManager;
import android.widget.TextView;

import com.draroria.sdk.data.AudioType;
import com.draroria.sdk.data.IceServer;
import com.draroria.sdk.data.Room;
import com.draroria.sdk.stat.CLiveAudioStatObserver;
import com.draroria.sdk.stat.RemonStatReport;

import java.util.List;

import org.webrtc.SurfaceViewRenderer;

public class RemonClientData {

    /**
     * Each instance starts with its own Config; setDefaultValuesTo later replaces a client's
     * config with the builder's, so the client's initial one is discarded.
     */
    protected Config config = new Config();
    /**
     * Package-private so RemonClientBuilder can assign these fields on a client directly; onError
     * is protected as well.
     */
    TextView tvStatView = null;
    OnInitCallback onInit = null;
    OnCompleteCallback onComplete = null;
    OnStatCallback onStat = null;
    OnAudioLevelCallback onAudioLevel = null;
    OnFetchCallback onFetch = null;
    /**
     * No builder setter or setDefaultValuesTo step fills this, so it stays null unless set
     * elsewhere.
     */
    OnSwitchCameraCallback onSwitchCameraDone = null;
    protected OnErrorCallback onError = null;

    RemonClientData(RemonType remonType) {
        // Cast and Room default to AudioType.MUSIC and Call to AudioType.VOICE; the audioType
        // setter can override either.
        if (remonType == RemonType.RemonCast) {
            config.audioType = AudioType.MUSIC;
        } else if (remonType == RemonType.RemonRoom) {
            config.audioType = AudioType.MUSIC;
        } else {
            config.audioType = AudioType.VOICE;
        }
    }

    protected enum RemonType {
        RemonCall,
        RemonCast,
        RemonRoom,
    }

    public interface OnRemonStateInitCallback {
        void onStateInit();
    }

    public interface OnSwitchCameraCallback {
        void onSwitchCameraDone(boolean isFront);
    }

    /**
     * Interface definition for a callback to be invoked when remon has been initialized.
     */
    public interface OnInitCallback {
        void onInit();
    }

    public interface OnCompleteCallback {
        void onComplete();
    }

    /**
     * Interface definition for a callback to be invoked with stat reports.
     */
    public interface OnStatCallback {
        /**
         * Provides stats of the connection.
         */
        void onStat(RemonStatReport remonStatReport);
    }

    public interface OnAudioLevelCallback {
        void onReport(CLiveAudioStatObserver.AudioLevel audioLevel);
    }

    public interface OnFetchCallback {
        /**
         * Called every time as you try rooms fetching.
         *
         * @param rooms List of rooms fetched
         */
        void onFetch(List<Room> rooms);
    }

    /**
     * No field in this class holds a callback of this type.
     */
    public interface OnFetchFailedCallback {
        /**
         * Called when fetching fails.
         *
         * @param reason fail reason
         */
        void onFetchFailed(String reason);
    }

    public interface OnErrorCallback {
        void onError(RemonException e);
    }

    public Config getConfig() {
        return config;
    }

    public TextView getTvStatView() {
        return tvStatView;
    }

    public OnInitCallback getOnInit() {
        return onInit;
    }

    public OnCompleteCallback getOnComplete() {
        return onComplete;
    }

    public OnStatCallback getOnStat() {
        return onStat;
    }

    public OnAudioLevelCallback getOnAudioLevel() {
        return onAudioLevel;
    }

    public OnFetchCallback getOnFetch() {
        return onFetch;
    }

    public OnErrorCallback getOnError() {
        return onError;
    }

    public OnSwitchCameraCallback getOnSwitchCameraDone() {
        return onSwitchCameraDone;
    }

    /**
     * These getters read through config, so after config(Config) they reflect the replacement
     * object and throw if config is null.
     */
    public Context getContext() {
        return config.context;
    }

    public SurfaceViewRenderer getLocalView() {
        return config.localView;
    }

    public SurfaceViewRenderer getRemoteView() {
        return config.remoteView;
    }

    public String getServiceId() {
        return config.serviceId;
    }

    public String getKey() {
        return config.key;
    }

    public String getServiceToken() {
        return config.serviceToken;
    }

    public String getRestUrl() {
        return config.restHost;
    }

    public String getWssUrl() {
        return config.socketUrl;
    }

    public String getLogUrl() {
        return config.logUrl;
    }

    public List<IceServer> getIceServers() {
        return config.iceServers;
    }

    public Config.SelectiveCandidate getSelectiveCandidate() {
        return config.selectiveCandidate;
    }

    public String getVideoCodec() {
        return config.videoCodec;
    }

    public String getAecDumpFilePath() {
        return config.aecDumpFilePath;
    }

    public String getSpeakerPhone() {
        return config.speakerPhone;
    }

    public String getLogFilePath() {
        return config.logFilePath;
    }

    public int getVideoWidth() {
        return config.videoWidth;
    }

    public int getVideoHeight() {
        return config.videoHeight;
    }

    public int getVideoFps() {
        return config.videoFps;
    }

    public int getLogLevel() {
        return config.logLevel;
    }

    public int getFirstVideoBitrate() {
        return config.videoStartBitrate;
    }

    public int getFirstAudioBitrate() {
        return config.audioStartBitrate;
    }

    public int getFileSizeLimitBytes() {
        return config.fileSizeLimitBytes;
    }

    /**
     * [Deprecated] Use {@link #getAudioType()}.
     */
    @Deprecated
    public int getStreamType() {
        // Maps VOICE to STREAM_VOICE_CALL; MUSIC, any other value or null maps to STREAM_MUSIC.
        return (config.audioType == AudioType.VOICE)
                ? AudioManager.STREAM_VOICE_CALL
                : AudioManager.STREAM_MUSIC;
    }

    public AudioType getAudioType() {
        return config.audioType;
    }

    public boolean isVideoCall() {
        return config.videoCall;
    }

    public boolean isSaveInputAudioToFile() {
        return config.saveInputAudioToFile;
    }

    public boolean isChangeAudioMode() {
        return config.isChangeAudioMode;
    }

    public boolean isDebugMode() {
        return config.debugMode;
    }

    public boolean isUseHwAcc() {
        return config.videoCodecHwAcceleration;
    }

    /**
     * These two read Config fields that the builder sets from Boolean arguments.
     */
    public boolean isUseExternalCapturer() {
        return config.useExternalCapturer;
    }

    public boolean isFirstFrontFacing() {
        return config.isFirstFrontFacing;
    }
}
