/*
 * Holds the settings an SDK client reads when it connects and streams media: server addresses,
 * credentials, ICE servers, render views, and video and audio capture and codec options. Each
 * setting starts from the default in its field initializer. Callers can change them through the
 * public fields or through the getter and setter pairs, which do no checking. They can also load
 * them in bulk with one of the setConfig overloads, which read Android SharedPreferences or a JSON
 * object or string. verifyConfig then reconciles the linked audio-debug flags and the simulcast
 * flag for a connection type, and values set after it runs are not reconciled.
 */
package com.draroria.sdk;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.os.Build;
import android.util.Log;

import com.draroria.sdk.data.AudioType;
import com.draroria.sdk.data.IceServer;
import com.draroria.sdk.util.Logger;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.webrtc.CameraEnumerator;
import org.webrtc.SurfaceViewRenderer;
import org.webrtc.VideoCapturer;

/**
 * Config
 *
 *  REST 와 통신하기 위한 Host URL,
 *      Signaling을 위한 Socket URL,
 *      ICE 이용을 위한 ICE Servers List, Service Key,
 *      들어오고 나가는 비디오를 그리기 위한 SurfaceViewRenderer 등
 *      을 설정할 수 있습니다.
 *      Default 값을 지정해 두었기 때문에 별도로 설정하지 않아도 됩니다.
 */
public class Config implements Cloneable {

    /**
     * Log tag used by the setConfig overloads for their parse warnings and errors.
     */
    public static final String TAG = "Config";

    public static final String DEFAULT_SOCKET_URL = "wss://signal.draroria.com/ws";

    /**
     * Starts at "FIRST"; this class only stores the value and returns it through setConnectState
     * and getConnectState, and never checks it.
     */
    private String connectState = "FIRST";

    /**
     * meta 정보
     */
    private HashMap<String, Object> meta = null;

    /**
     * 토큰
     */
    private String token = null;

    // 카메라 대신 사용할 비디오 파일
    private String videoFileAsCamera = null;
    // 화면 캡춰 이용
    private boolean screenCapturer = false;

    /**
     * Held by reference and shared with the deprecated accessors: setActivity writes an Activity
     * into this same field, and getActivity casts whatever is here back to Activity.
     */
    public Context context = null;

    private boolean useFileLog = false;

    /**
     * Video 가시화를 위한 SurfaceViewRenderer
     */
    public SurfaceViewRenderer localView;
    public SurfaceViewRenderer remoteView;

    public int socketFrameSize = 65536;   /// framesize as 64kb

    /**
     * Remon REST API 를 사용하기 위한 기본 주소
     */
    public String restHost = "https://signal.draroria.com";

    /**
     * Remon Web Socket 서비스 사용을 위한 기본 주소
     */
    public String socketUrl = DEFAULT_SOCKET_URL;

    /**
     * Remon Log 서버 사용을 위한 기본 주소
     */
    public String logUrl = "https://signal.draroria.com:2001";

    /**
     * Trace Log 설정용
     */
    public String logFilePath = "remon.trace.log";
    /**
     * Only stored and returned; setRolling accepts any int, including zero or a negative value,
     * without checking.
     */
    private int rolling = 7;

    /**
     * selectiveCandidate starts at Default; this class stores the chosen constant and returns it
     * but never acts on any of the four values itself.
     */
    public enum SelectiveCandidate {
        Default,
        Auto,
        Relay,
        Route
    }

    public SelectiveCandidate selectiveCandidate = SelectiveCandidate.Default;
    /**
     * Ice 연결을 위한 ICE 서버 목록
     */
    public List<IceServer> iceServers = null;

    /**
     * Remon 서비스 사용을 위한 API KEY
     */
    public String key = null;
    /**
     * These are kept separately from key and token; toString prints serviceId and key but leaves
     * out serviceToken and token.
     */
    public String  serviceId = null;
    public String serviceToken = null;

    /**
     * Starts as an empty string rather than null, so a caller reading it before setChannelId gets
     * "".
     */
    public String channelId = "";
    /**
     * Debug 여부
     */
    public boolean tracing;
    /**
     * isDebug and setDebug read and write this flag under a different name, and toString prints it
     * as debugMode.
     */
    public boolean debugMode = false;

    /**
     * isCaster and isViewer are separate flags, and nothing in this class stops both from being
     * true at once.
     */
    public  boolean isCaster = false;
    public  boolean isViewer = false;

    /**
     * The flag and the capturer are set on their own; setUseExternalCapturer does not fill
     * externalVideoCapturer, which has no accessor here and can only be reached as a public field.
     */
    public boolean useExternalCapturer = false;

    public VideoCapturer externalVideoCapturer = null;

    /**
     * 로그 출력 LEVEL
     */
    public int logLevel = 3;

    /**
     * 중간 quality log 송신 여부
     */
    public boolean middleQualityLogEnabled = true;

    /**
     * statistics 로그 주기 (milliseconds)
     */
    public long statPeriod = 1000;

    /**
     * Video 를 이용한 통신 여부
     * * default true
     */
    public boolean videoCall = true;

    /**
     * The conference flag and the shared-channel counts, 3 for audio and 6 for video by default,
     * are only stored and returned here; their setters accept any int.
     */
    private boolean isConference = false;
    private int audioSharedChannelCnt = 3;
    private int videoSharedChannelCnt = 6;

    public boolean isFirstFrontFacing = true;

    public boolean captureToTexture = true;

    /**
     * The deprecated getStartVideoBitrate and setStartVideoBitrate read and write this same field,
     * and setConfig(SharedPreferences) replaces its value of 700 with 1500 when the preference is
     * missing.
     */
    public int videoStartBitrate = 700;

    /**
     * Audio 시작 bitrate
     */
    public int audioStartBitrate = 100;

    /**
     * Video Codec
     *  - VP8, VP9, H264 (default)
     */
    public String videoCodec = "H264";

    /**
     * Speaker phone
     *  - auto (default), on, off
     */
    public String speakerPhone = "auto";

    /**
     * Video 크기
     *  - default: 640x480
     */
    public int videoWidth = 640;
    /**
     * Along with videoWidth, setConfig(SharedPreferences) changes this only when the resolution
     * preference splits into exactly two parts.
     */
    public int videoHeight = 480;

    /**
     * setConfig(SharedPreferences) changes this only for a two-part fps preference whose first
     * part parses as an int.
     */
    public int videoFps = 30;

    /**
     * HW Acceleration 사용 여부
     *  - Default true
     */
    public boolean videoCodecHwAcceleration = true;


    /**
     *  Audio 음성 데이터를 WAV 파일로 저장 여부
     */
    public boolean saveInputAudioToFile = false;

    /**
     *   Open SL ES Audio IO 사용 여부
     */
    public boolean useOpenSLES = false;

    /**
     *  AEC Dump
     */
    public boolean aecDump = false;

    /**
     * Audio mode 변경 여부
     */
    public boolean isChangeAudioMode = true;

    /**
     * WAV 파일에 저장할 최대 데이터 크기
     */
    public int fileSizeLimitBytes =  500*1000*1000; // 500 mb

    /**
     * Audio 타입
     */
    public AudioType audioType = AudioType.VOICE;

    /**
     * Audio Codec
     */
    public String audioCodec = "OPUS";

    /**
     * NoAudioProcessing 여부
     */
    public boolean noAudioProcessing = false;

    /**
     * Disable Build-in AEC 여부
     */
    public boolean disableBuiltInAEC = false;

    /**
     * Disable Build-in AGC 여부
     */
    public boolean disableBuiltInAGC = false;

    /**
     * Disable Build-in NS 여부
     */
    public boolean disableBuiltInNS = false;

    /**
     * Level control 여부
     * * default true
     */
    public boolean enableLevelControl = true;

    @Deprecated
    public int streamType = 0;

    /**
     * AEC Dump 파일 위치
     */
    public String aecDumpFilePath;



    @Deprecated
    public CustomVideoCapturerCreator customVideoCapturerCreator = null;

    public boolean simulcast = false;

    public int iceDisconnectedTimeout = 5;

    /**
     * After this runs, aecDump and saveInputAudioToFile are equal, and if either of them was true,
     * useOpenSLES is false. Example: aecDump false and saveInputAudioToFile true take the else
     * branch, which turns aecDump on and OpenSL ES off. With both flags false, none of the three
     * fields change, so useOpenSLES keeps whatever value it had.
     */
    void verifyConfig(RemonClientData.RemonType connectionType) {
        // AEC dump 사용시 open sles 사용하지 않음
        if (aecDump) {
            useOpenSLES = false;
            saveInputAudioToFile = true;
        }
        else {
            if (saveInputAudioToFile) {
                useOpenSLES = false;
                aecDump = true;
            }
        }
        // RemonCall 일때는 Simulcast 사용하지 않음
        if (connectionType == RemonClientData.RemonType.RemonCall) {
            simulcast = false;
        }
    }

    /**
     * 현재 config 출력용
     * @return
     */
    @Override
    public String toString() {
        // Concatenates a fixed subset of fields; null fields print as the text null, and the views
        // and the context print through their own toString.
        return "RemonConfig:{localView:" + localView +
                ", remoteView:" + remoteView +
                ", serviceId:" + serviceId +
                ", key:" + key +
                ", videoWidth:" + videoWidth +
                ", videoHeight:" + videoHeight +
                ", videoFps:" + videoFps +
                ", iceServers:" + iceServers +
                ", logLevel:" + logLevel +
                ", videoCodec:" + videoCodec +
                ", audioType:" + audioType +
                ", firstVideoBitrate:" + videoStartBitrate +
                ", firstAudioBitrate:" + audioStartBitrate +
                ", aecDumpFilePath:" + aecDumpFilePath +
                ", fileSizeLimitBytes:" + fileSizeLimitBytes +
                ", isVideoCall:" + videoCall +
                ", saveInputAudioToFile:" + saveInputAudioToFile +
                ", isChangeAudioMode:" + isChangeAudioMode +
                ", debugMode:" + debugMode  +
                ", useHwAcc:" + videoCodecHwAcceleration  +
                ", speakerPhone:" + speakerPhone  +
                ", logFilePath:" + logFilePath +
                ", context:" + context +
                "}";
    }

    /**
     * Overwrites every field it lists, so a missing preference replaces the field with the default
     * given here, not the one in its initializer. For example, an empty store sets videoCodec to
     * "VP8" and enableLevelControl to false, while the initializers hold "H264" and true.
     */
    public void setConfig(SharedPreferences pref) {
        restHost = pref.getString("room_server_url_preference", "https://draroria.com");
        videoCall =  pref.getBoolean("videocall_preference", true);

        camera2 = pref.getBoolean("camera2_preference", true);

        // API 21 and below force camera2 off even when the preference asks for it.
        if(Build.VERSION.SDK_INT<= Build.VERSION_CODES.LOLLIPOP)
            camera2 = false;

        videoCodec = pref.getString("videocodec_preference", "VP8");

        audioCodec = pref.getString("audiocodec_preference", "OPUS");
        captureToTexture = pref.getBoolean("capturetotexture_preference", true);
        noAudioProcessing = pref.getBoolean("audioprocessing_preference", false);
        aecDump = pref.getBoolean("aecdump_preference", false);
        useOpenSLES = pref.getBoolean("opensles_preference", false);
        disableBuiltInAEC = pref.getBoolean("disable_built_in_aec_preference", false);
        disableBuiltInAGC = pref.getBoolean("disable_built_in_agc_preference", false);
        disableBuiltInNS = pref.getBoolean("disable_built_in_ns_preference", false);
        enableLevelControl = pref.getBoolean("enable_level_control_preference", false);

        String resolution =
                pref.getString("resolution_preference", "Default");
        // Splits on runs of spaces and the letter x, so "1280 x 720" gives two parts and sets the
        // size to 1280 by 720, while "Default" gives one part and leaves the current size.
        String[] valueList = resolution.split("[ x]+");
        if (valueList.length == 2) {
            try {
                videoWidth = Integer.parseInt(valueList[0]);
                videoHeight = Integer.parseInt(valueList[1]);
            } catch (NumberFormatException e) {
                videoWidth = 640;
                videoHeight = 480;
                Logger.e(TAG, "Wrong video resolution setting: " + resolution);
            }
        }

        String frameRate = pref.getString("fps_preference", "Default");
        // Uses the same split and takes the first part of a two-part value, so "30 fps" sets 30,
        // while a one-part value such as "Default" leaves videoFps unchanged.
        String[] frameRateList = frameRate.split("[ x]+");
        if (frameRateList.length == 2) {
            try {
                videoFps = Integer.parseInt(frameRateList[0]);
            } catch (NumberFormatException e) {
                // Unlike the resolution branch, a parse failure here only logs and keeps the
                // previous fps.
                Logger.e(TAG,"Wrong camera fps setting: " + frameRate);
            }
        }

        // These parses sit outside any try, so a stored value that is not an integer throws
        // NumberFormatException out of this method. The fields above are already assigned by then,
        // and speakerPhone is not read.
        videoStartBitrate = Integer.parseInt(pref.getString("startvideobitratevalue_preference", "1500"));
        audioStartBitrate = Integer.parseInt(pref.getString("startaudiobitratevalue_preference", "32"));
        speakerPhone = pref.getString("speakerphone_preference", "auto");
    }

    @Deprecated
    public void setConfig(JSONObject config) throws JSONException {
        // Walks every key and applies only token, audioCodec, videoCodec and disableHwAec, which
        // maps to disableBuiltInAEC; all other keys are ignored. A JSONException thrown by
        // getString or getBoolean leaves the keys handled earlier in the iteration applied.
        Iterator<String> keys = config.keys();
        while (keys.hasNext()) {
            String key = keys.next();

            switch (key) {
                case "token":
                    setToken(config.getString(key));
                    break;

                case "audioCodec":
                    setAudioCodec(config.getString(key));
                    break;

                case "videoCodec":
                    setVideoCodec(config.getString(key));
                    break;

                case "disableHwAec":
                    setDisableBuiltInAEC(config.getBoolean(key));
                    break;

                default:
                    break;
            }
        }
    }

    @Deprecated
    public void setConfig(String configStr) {
        // Text that does not parse as a JSON object is logged as a warning and changes nothing. A
        // JSONException thrown partway through the JSONObject overload is caught the same way, so
        // keys applied before it stay applied.
        try {
            JSONObject config = new JSONObject(configStr);
            setConfig(config);
        } catch (JSONException e) {
            Log.w(TAG, e);
        }
    }

    @Override
    protected Object clone() throws CloneNotSupportedException {
        // Object.clone copies each field as is, so the copy shares the same views, context,
        // iceServers list, meta map and capturer objects with the source; a change made inside a
        // shared list or map shows in both copies.
        return super.clone();
    }

    public HashMap<String, Object> getMeta() {
        return meta;
    }

    /**
     * Stores the caller's map itself, so later changes the caller makes to it show through
     * getMeta.
     */
    public void setMeta(HashMap<String, Object> meta) {
        this.meta = meta;
    }

    public int getSocketFrameSize() {
        return socketFrameSize;
    }

    public void setSocketFrameSize(int socketFrameSize) {
        this.socketFrameSize = socketFrameSize;
    }

    public SurfaceViewRenderer getLocalView() {
        return localView;
    }

    public void setLocalView(SurfaceViewRenderer localView) {
        this.localView = localView;
    }

    public SurfaceViewRenderer getRemoteView() {
        return remoteView;
    }

    public void setRemoteView(SurfaceViewRenderer remoteView) {
        this.remoteView = remoteView;
    }

    public String getRestHost() {
        return restHost;
    }

    public void setRestHost(String restHost) {
        this.restHost = restHost;
    }

    public String getSocketUrl() {
        return socketUrl;
    }

    public void setSocketUrl(String socketUrl) {
        this.socketUrl = socketUrl;
    }

    public String getLogUrl() {
        return logUrl;
    }

    public void setLogUrl(String logUrl) {
        this.logUrl = logUrl;
    }

    public String getLogFilePath() {
        return logFilePath;
    }

    public void setLogFilePath(String logFilePath) {
        this.logFilePath = logFilePath;
    }

    public int getRolling() {
        return rolling;
    }

    public void setRolling(int rolling) {
        this.rolling = rolling;
    }

    public List<IceServer> getIceServers() {
        return iceServers;
    }

    /**
     * Keeps the list by reference and accepts null, which is also the initial value.
     */
    public void setIceServers(List<IceServer> iceServers) {
        this.iceServers = iceServers;
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getServiceId() {
        return serviceId;
    }

    public void setServiceId(String serviceId) {
        this.serviceId = serviceId;
    }

    public String getServiceToken() {
        return serviceToken;
    }

    public void setServiceToken(String serviceToken) {
        this.serviceToken = serviceToken;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getVideoFileAsCamera() {
        return videoFileAsCamera;
    }

    public void setVideoFileAsCamera(String videoFileAsCamera) {
        this.videoFileAsCamera = videoFileAsCamera;
    }

    public boolean isScreenCapturer() {
        return screenCapturer;
    }

    public void setScreenCapturer(boolean screenCapturer) {
        this.screenCapturer = screenCapturer;
    }

    public boolean isDebug() {
        return debugMode;
    }

    public void setDebug(boolean debugMode) {
        this.debugMode = debugMode;
    }

    public int getLogLevel() {
        return logLevel;
    }

    public void setLogLevel(int logLevel) {
        this.logLevel = logLevel;
    }

    public boolean isUseFileLog() {
        return useFileLog;
    }

    public void setUseFileLog(boolean useFileLog) {
        this.useFileLog = useFileLog;
    }

    public boolean isMiddleQualityLogEnabled() {
        return middleQualityLogEnabled;
    }

    public void setMiddleQualityLogEnabled(boolean middleQualityLogEnabled) {
        this.middleQualityLogEnabled = middleQualityLogEnabled;
    }

    public long getStatPeriod() {
        return statPeriod;
    }

    public void setStatPeriod(long statPeriod) {
        this.statPeriod = statPeriod;
    }

    public boolean isCaster() {
        return isCaster;
    }

    public void setCaster(boolean caster) {
        this.isCaster = caster;
    }
    public boolean isViewer() {
        return isViewer;
    }

    public void setViewer(boolean viewer) {
        this.isViewer = viewer;
    }
    public boolean isVideoCall() {
        return videoCall;
    }

    public void setVideoCall(boolean videoCall) {
        this.videoCall = videoCall;
    }
    /**
     * True by default; setCamera2 and setConfig(SharedPreferences) change it, and the latter
     * always clears it on API 21 and below.
     */
    private boolean camera2 = true;
    public boolean isCamera2() {
        return camera2;
    }

    public void setCamera2(boolean camera2) {
        this.camera2 = camera2;
    }

    public boolean isCaptureToTexture() {
        return captureToTexture;
    }

    public void setCaptureToTexture(boolean captureToTexture) {
        this.captureToTexture = captureToTexture;
    }

    public int getVideoStartBitrate() {
        return videoStartBitrate;
    }

    public void setVideoStartBitrate(int videoStartBitrate) {
        this.videoStartBitrate = videoStartBitrate;
    }

    public String getVideoCodec() {
        return videoCodec;
    }

    public void setVideoCodec(String videoCodec) {
        this.videoCodec = videoCodec;
    }

    public String getSpeakerPhone() {
        return speakerPhone;
    }

    public void setSpeakerPhone(String speakerPhone) {
        this.speakerPhone = speakerPhone;
    }


    public boolean isTracing() {
        return tracing;
    }

    public void setTracing(boolean tracing) {
        this.tracing = tracing;
    }

    public int getVideoWidth() {
        return videoWidth;
    }

    public void setVideoWidth(int videoWidth) {
        this.videoWidth = videoWidth;
    }

    public int getVideoHeight() {
        return videoHeight;
    }

    public void setVideoHeight(int videoHeight) {
        this.videoHeight = videoHeight;
    }

    public int getVideoFps() {
        return videoFps;
    }

    public void setVideoFps(int videoFps) {
        this.videoFps = videoFps;
    }

    public boolean isVideoCodecHwAcceleration() {
        return videoCodecHwAcceleration;
    }

    public void setVideoCodecHwAcceleration(boolean videoCodecHwAcceleration) {
        this.videoCodecHwAcceleration = videoCodecHwAcceleration;
    }

    public int getAudioStartBitrate() {
        return audioStartBitrate;
    }

    public void setAudioStartBitrate(int audioStartBitrate) {
        this.audioStartBitrate = audioStartBitrate;
    }

    public String getAudioCodec() {
        return audioCodec;
    }

    public void setAudioCodec(String audioCodec) {
        this.audioCodec = audioCodec;
    }

    public boolean isNoAudioProcessing() {
        return noAudioProcessing;
    }

    public void setNoAudioProcessing(boolean noAudioProcessing) {
        this.noAudioProcessing = noAudioProcessing;
    }

    public boolean isSaveInputAudioToFile() {
        return saveInputAudioToFile;
    }

    public void setSaveInputAudioToFile(boolean saveInputAudioToFile) {
        this.saveInputAudioToFile = saveInputAudioToFile;
    }

    public boolean isAecDump() {
        return aecDump;
    }

    /**
     * When this is true, verifyConfig later turns saveInputAudioToFile on and useOpenSLES off.
     */
    public void setAecDump(boolean aecDump) {
        this.aecDump = aecDump;
    }

    public boolean isUseOpenSLES() {
        return useOpenSLES;
    }

    /**
     * verifyConfig clears a true value set here when aecDump or saveInputAudioToFile is on.
     */
    public void setUseOpenSLES(boolean useOpenSLES) {
        this.useOpenSLES = useOpenSLES;
    }

    public boolean isDisableBuiltInAEC() {
        return disableBuiltInAEC;
    }

    /**
     * Also reached through the disableHwAec key of the JSON setConfig.
     */
    public void setDisableBuiltInAEC(boolean disableBuiltInAEC) {
        this.disableBuiltInAEC = disableBuiltInAEC;
    }

    public boolean isDisableBuiltInAGC() {
        return disableBuiltInAGC;
    }

    @Deprecated
    public void setDisableBuiltInAGC(boolean disableBuiltInAGC) {
        this.disableBuiltInAGC = disableBuiltInAGC;
    }

    public boolean isDisableBuiltInNS() {
        return disableBuiltInNS;
    }

    public void setDisableBuiltInNS(boolean disableBuiltInNS) {
        this.disableBuiltInNS = disableBuiltInNS;
    }

    public boolean isEnableLevelControl() {
        return enableLevelControl;
    }

    public void setEnableLevelControl(boolean enableLevelControl) {
        this.enableLevelControl = enableLevelControl;
    }

    public Context getContext() {
        return context;
    }

    public void setContext(Context context) {
        this.context = context;
    }


    @Deprecated
    public Activity getActivity() {
        // The cast throws ClassCastException when context holds something other than an Activity,
        // such as an application context; a null context returns null.
        return (Activity) context;
    }

    @Deprecated
    public void setActivity(Activity activity) {
        context = activity;
    }

    /**
     * get android audio stream type
     */
    @Deprecated
    public int getStreamType() {
        // The stream is derived from audioType: VOICE maps to STREAM_VOICE_CALL, and any other
        // type maps to STREAM_MUSIC.
        if (audioType == AudioType.VOICE) {
            return AudioManager.STREAM_VOICE_CALL;
        }
        else {
            return AudioManager.STREAM_MUSIC;
        }
    }

    /**
     * set android audio stream type
     * @param streamType
     */
    @Deprecated
    public void setStreamType(int streamType) {
        this.streamType = streamType;
    }

    public AudioType getAudioType() {
        return this.audioType;
    }

    /**
     * Changing the type also changes which stream getStreamType returns.
     */
    public void setAudioType(AudioType audioType) {
        this.audioType = audioType;
    }

    /**
     * Takes an int, so the limit can go no higher than about 2.1 billion bytes; the default of
     * 500,000,000 fits within that.
     */
    public void setFileSizeLimitBytes(int fileSizeLimitBytes) {
        this.fileSizeLimitBytes = fileSizeLimitBytes;
    }

    public void setAecDumpFilePath(String aecDumpFilePath) {
        this.aecDumpFilePath = aecDumpFilePath;
    }

    public int getFileSizeLimitBytes() {
        return fileSizeLimitBytes;
    }

    public String getAecDumpFilePath() {
        return aecDumpFilePath;
    }

    public void setConnectState(String connectState) {this.connectState = connectState;}

    public String getConnectState() {return this.connectState;}

    @Deprecated
    public int getStartVideoBitrate() {
        return videoStartBitrate;
    }

    @Deprecated
    public void setStartVideoBitrate(int videoStartBitrate) {
        this.videoStartBitrate = videoStartBitrate;
    }

    /**
     * Supplies a CameraEnumerator; the field that holds one is public and starts as null, and this
     * class never calls it.
     */
    @Deprecated
    public interface CustomVideoCapturerCreator {
        CameraEnumerator getCustomVideoCapturer();
    }

    @Deprecated
    public void setVideoCapturerCreator(CustomVideoCapturerCreator customVideoCapturerCreator) {
        this.customVideoCapturerCreator = customVideoCapturerCreator;
    }

    @Deprecated
    public CustomVideoCapturerCreator getVideoCaptuerCreator() {
        return customVideoCapturerCreator;
    }

    public boolean isChangeAudioMode() {
        return isChangeAudioMode;
    }

    public void setChangeAudioMode(boolean isChangeAudioMode) {
        this.isChangeAudioMode = isChangeAudioMode;
    }

    public boolean isUseExternalCapturer() {
        return this.useExternalCapturer;
    }

    public void setUseExternalCapturer(boolean useExternalCapturer) {
        this.useExternalCapturer = useExternalCapturer;
    }

    public boolean isFirstFrontFacing() {
        return isFirstFrontFacing;
    }

    public void setFirstFrontFacing(boolean firstFrontFacing) {
        isFirstFrontFacing = firstFrontFacing;
    }

    public boolean isSimulcast() {
        return this.simulcast;
    }

    /**
     * verifyConfig clears a true value set here when the connection type is RemonCall.
     */
    public void setSimulcast(boolean isSimulcast) {
        this.simulcast = isSimulcast;
    }

    public SelectiveCandidate getSelectiveCandidate() {
        return selectiveCandidate;
    }

    public void setSelectiveCandidate(SelectiveCandidate selectiveCandidate) {
        this.selectiveCandidate = selectiveCandidate;
    }


    public String getChannelId() {
        return channelId;
    }

    /**
     * Accepts null, which replaces the empty-string default.
     */
    public void setChannelId(String channelId) {
        this.channelId = channelId;
    }

    public int getAudioSharedChannelCnt() {
        return this.audioSharedChannelCnt;
    }
    public void setAudioSharedChannelCnt(int cnt) {
        this.audioSharedChannelCnt = cnt;
    }

    public int getVideoSharedChannelCnt() {
        return this.videoSharedChannelCnt;
    }
    public void setVideoSharedChannelCnt(int cnt) {
        this.videoSharedChannelCnt = cnt;
    }

    public boolean isConference() {
        return isConference;
    }

    /**
     * Only flips the stored flag; the shared-channel counts keep their values either way.
     */
    public void setConference(boolean conference) {
        isConference = conference;
    }
}
