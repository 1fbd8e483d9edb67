/*
 * Fluent, self-typed builder shared by the client builders. Each setter either stores a callback
 * in a field inherited from RemonClientData or writes one value into the current config object,
 * then returns the builder. Subclasses implement build, which calls setDefaultValuesTo to hand the
 * config and shared callbacks to the new client before adding their own. Order matters because
 * config(Config) replaces the whole object that the other setters write into.
 */
package com.draroria.sdk;

import android.content.Context;
import android.widget.TextView;

import com.draroria.sdk.data.AudioType;
import com.draroria.sdk.data.IceServer;

import java.util.List;

import org.webrtc.SurfaceViewRenderer;
import org.webrtc.VideoCapturer;

/**
 * T is the concrete builder type; the unchecked (T) this cast lets chained calls keep subclass
 * methods, so builder().serviceId("s").onConnect(cb) compiles.
 */
public abstract class RemonClientBuilder<T extends RemonClientBuilder> extends RemonClientData {

    RemonClientBuilder(RemonType remonType) {
        super(remonType);
    }

    public T onInit(OnInitCallback onInit) {
        this.onInit = onInit;
        return (T) this;
    }

    public T onComplete(OnCompleteCallback onComplete) {
        this.onComplete = onComplete;
        return (T) this;
    }

    public T onStat(OnStatCallback onStat) {
        this.onStat = onStat;
        return (T) this;
    }

    public T onAudioLevel(OnAudioLevelCallback onAudioLevel) {
        this.onAudioLevel = onAudioLevel;
        return (T) this;
    }

    public T onFetch(OnFetchCallback onFetch) {
        this.onFetch = onFetch;
        return (T) this;
    }

    public T onError(OnErrorCallback onError) {
        this.onError = onError;
        return (T) this;
    }

    /**
     * Replaces the whole config, so field setters called earlier are lost:
     * serviceId("a").config(c) leaves c's serviceId in effect, while config(c).serviceId("a")
     * writes "a" into c.
     */
    public T config(Config config) {
        this.config = config;
        return (T) this;
    }

    public T tvStatView(TextView tvStatView) {
        this.tvStatView = tvStatView;
        return (T) this;
    }

    /**
     * This and every following setter write into whichever Config config currently holds; if
     * config(null) was called they throw NullPointerException.
     */
    public T context(Context context) {
        this.config.context = context;
        return (T) this;
    }

    public T localView(SurfaceViewRenderer localView) {
        this.config.localView = localView;
        return (T) this;
    }

    public T remoteView(SurfaceViewRenderer remoteView) {
        this.config.remoteView = remoteView;
        return (T) this;
    }

    public T serviceId(String serviceId) {
        this.config.serviceId = serviceId;
        return (T) this;
    }

    public T key(String key) {
        this.config.key = key;
        return (T) this;
    }

    /**
     * Several setters store under different field names: restUrl into restHost, wssUrl into
     * socketUrl.
     */
    public T restUrl(String restUrl) {
        this.config.restHost = restUrl;
        return (T) this;
    }

    public T wssUrl(String wssUrl) {
        this.config.socketUrl = wssUrl;
        return (T) this;
    }

    public T logUrl(String logUrl) {
        this.config.logUrl = logUrl;
        return (T) this;
    }

    public T videoWidth(int videoWidth) {
        this.config.videoWidth = videoWidth;
        return (T) this;
    }

    public T videoHeight(int videoHeight) {
        this.config.videoHeight = videoHeight;
        return (T) this;
    }

    public T videoFps(int videoFps) {
        this.config.videoFps = videoFps;
        return (T) this;
    }

    public T logLevel(int logLevel) {
        this.config.logLevel = logLevel;
        return (T) this;
    }

    public T videoCodec(String videoCodec) {
        this.config.videoCodec = videoCodec;
        return (T) this;
    }

    public T audioType(AudioType audioType) {
        this.config.audioType = audioType;
        return (T) this;
    }

    /**
     * Stored as videoStartBitrate; firstAudioBitrate below goes to audioStartBitrate.
     */
    public T firstVideoBitrate(int firstVideoBitrate) {
        this.config.videoStartBitrate = firstVideoBitrate;
        return (T) this;
    }

    public T firstAudioBitrate(int firstAudioBitrate) {
        this.config.audioStartBitrate = firstAudioBitrate;
        return (T) this;
    }

    public T fileSizeLimitBytes(int fileSizeLimitBytes) {
        this.config.fileSizeLimitBytes = fileSizeLimitBytes;
        return (T) this;
    }

    public T aecDumpFilePath(String aecDumpFilePath) {
        this.config.aecDumpFilePath = aecDumpFilePath;
        return (T) this;
    }

    public T aecDump(boolean useAecDump) {
        this.config.aecDump = useAecDump;
        return (T) this;
    }

    public T isVideoCall(boolean videoCall) {
        this.config.videoCall = videoCall;
        return (T) this;
    }

    public T saveInputAudioToFile(boolean saveInputAudioToFile) {
        this.config.saveInputAudioToFile = saveInputAudioToFile;
        return (T) this;
    }

    public T isChangeAudioMode(boolean isChangeAudioMode) {
        this.config.isChangeAudioMode = isChangeAudioMode;
        return (T) this;
    }

    public T debugMode(boolean debugMode) {
        this.config.debugMode = debugMode;
        return (T) this;
    }

    /**
     * Stored as videoCodecHwAcceleration.
     */
    public T useHwAcc(boolean useHwAcc) {
        this.config.videoCodecHwAcceleration = useHwAcc;
        return (T) this;
    }

    public T speakerPhone(String speakerPhone) {
        this.config.speakerPhone = speakerPhone;
        return (T) this;
    }

    /**
     * 로컬 로그파일의 경로를 설정할 수 있습니다.
     *
     * @param logFilePath file path
     * @return Builder object
     */
    public T logFilePath(String logFilePath) {
        this.config.logFilePath = logFilePath;
        return (T) this;
    }

    public T statPeriod(long statPeriod) {
        this.config.statPeriod = statPeriod;
        return (T) this;
    }

    /**
     * The matching getter, getStreamType, derives its result from audioType and never reads this
     * field.
     */
    @Deprecated
    public T streamType(int streamType) {
        this.config.streamType = streamType;
        return (T) this;
    }

    /**
     * 카메라2 혹은 커스텀 비디오 캡쳐러의 사용 여부를 설정합니다.
     *
     * @param useExternalCapturer 사용 여부
     * @return Builder object
     */
    public T useExternalCapturer(Boolean useExternalCapturer) {
        this.config.useExternalCapturer = useExternalCapturer;
        return (T) this;
    }

    /**
     * 카메라2 혹은 커스텀 비디오 캡쳐러를 사용하고 싶을 경우 설정합니다.
     *
     * @param externalVideoCapturer 카메라 캡쳐를 위한 webrtc의 캡쳐러 객체
     * @return Builder object
     */
    public T externalVideoCapturer(VideoCapturer externalVideoCapturer) {
        this.config.externalVideoCapturer = externalVideoCapturer;
        return (T) this;
    }

    public T iceServers(List<IceServer> iceServers) {
        this.config.iceServers = iceServers;
        return (T) this;
    }

    /**
     * Restrict ICE candidate types.
     *
     * @param selectiveCandidate ICE candidate type to allow
     * @return Builder object
     */
    public T selectiveCandidate(Config.SelectiveCandidate selectiveCandidate) {
        this.config.selectiveCandidate = selectiveCandidate;
        return (T) this;
    }

    /**
     * 구성된 Remon Service 에 대한 인증정보를 설정합니다.
     *
     * @param token Remon Service 에 대한 인증정보 입니다.
     * @return Builder object
     */
    public T serviceToken(String token) {
        this.config.serviceToken = token;
        return (T) this;
    }

    /**
     * Sets whether to start with the front facing camera.
     *
     * @param isFirstFrontFacing boolean value whether starting with front facing or not.
     * @return Builder object
     */
    public T isFirstFrontFacing(Boolean isFirstFrontFacing) {
        this.config.isFirstFrontFacing = isFirstFrontFacing;
        return (T) this;
    }

    /**
     * Make it simulcast connection.
     *
     * @param simulcast whether simulcast or not.
     * @return Builder object
     */
    public T simulcast(boolean simulcast) {
        this.config.simulcast = simulcast;
        return (T) this;
    }

    public abstract RemonClient build();

    /**
     * Copies references, not values: the built client shares the builder's Config, so setters
     * called on the builder after build change that client's config too. onSwitchCameraDone is not
     * copied.
     */
    protected void setDefaultValuesTo(RemonClient remonClient) {
        remonClient.config = config;
        remonClient.tvStatView = tvStatView;
        remonClient.onInit = onInit;
        remonClient.onComplete = onComplete;
        remonClient.onStat = onStat;
        remonClient.onAudioLevel = onAudioLevel;
        remonClient.onFetch = onFetch;
        remonClient.onError = onError;
    }
}
