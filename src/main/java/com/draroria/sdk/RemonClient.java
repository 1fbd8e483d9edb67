/*
 * Base client for the SDK: it checks the configuration, registers with the REST server, opens the
 * signalling websocket and owns the media, peer-connection and statistics objects for one session.
 * `initRemon` creates the main-thread handler, shared EGL context, statistics observer and REST
 * API, then `requestInit` posts the init request asynchronously. A successful response stores the
 * token and ICE servers and connects `SignalWebSocketClient`. Socket events and channel operations
 * then drive `mRemonState` through `setRemonState`, which calls `onStateChange`. INIT builds the
 * peer-connection objects, COMPLETE starts reports, and CLOSE posts `closeRemonClient`. Errors go
 * through `onError`, which notifies the user, sends a log record and, for five error kinds,
 * requests a close.
 */
package com.draroria.sdk;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.AudioManager;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.draroria.sdk.core.PeerConnectionManager;
import com.draroria.sdk.core.PeerConnectionMediaManager;
import com.draroria.sdk.data.AudioType;
import com.draroria.sdk.data.Channel;
import com.draroria.sdk.data.ChannelType;
import com.draroria.sdk.data.CloseType;
import com.draroria.sdk.data.IceServer;
import com.draroria.sdk.data.InitMessage;
import com.draroria.sdk.data.KafkaLog;
import com.draroria.sdk.flipper.CLiveFlipper;
import com.draroria.sdk.network.Api;
import com.draroria.sdk.network.RestService;
import com.draroria.sdk.network.SignalWebSocketClient;
import com.draroria.sdk.network.WebSocketClientObserver;
import com.draroria.sdk.stat.CLiveAudioStatObserver;
import com.draroria.sdk.stat.FractionLost;
import com.draroria.sdk.stat.RemonStatObserver;
import com.draroria.sdk.stat.RemonStatReport;
import com.draroria.sdk.util.Logger;
import com.draroria.sdk.util.NetUtils;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

import org.json.JSONObject;
import org.webrtc.EglBase;
import org.webrtc.MediaStream;
import org.webrtc.PeerConnectionFactory;
import org.webrtc.SessionDescription;
import org.webrtc.SurfaceViewRenderer;
import org.webrtc.VideoCapturer;
import org.webrtc.VideoSink;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * 리몬 sdk connector의 상위 abstract 클래스
 */
public abstract class RemonClient extends RemonClientData implements RemonObserver {
    /**
     * Layer names sent through `simulcastChannelView`. `onStatReport` steps a viewer down through
     * them, from HIGH to MEDIUM to LOW, when no frames arrive.
     */
    public static final String SIMULCAST_HIGH = "HIGH";
    public static final String SIMULCAST_MEDIUM = "MEDIUM";
    public static final String SIMULCAST_LOW = "LOW";
    private static final String TAG = "RemonClient";
    /**
     * Gain reached at full device volume in `calculateGainValue`. A volume step equal to
     * `mMaxVolume` maps to a gain of 2.0.
     */
    private static final int MAX_GAIN_VALUE = 2;
    /**
     * Static, so one EGL context is shared by every client instance in the process. It is created
     * lazily and used as the shared context when the local and remote renderers are initialized.
     */
    static EglBase sRootEglBase;
    /**
     * Static volume step shared by every instance. `initPeerConnectionManager` overwrites it with
     * the current stream volume, and `volumeUp`/`volumeDown` keep it within 0..`mMaxVolume`.
     */
    private static int gRemonVolume = 5;
    // for Simulcast level
    private String currentSimulcastLevel = SIMULCAST_HIGH;
    /**
     * Used as the divisor in `calculateGainValue`. The default of 15 is kept only when no
     * `AudioManager` is available during setup.
     */
    private int mMaxVolume = 15; // no meaning, because it will be assigned by AudioManager
    /**
     * Per-media packet-loss lists, set to their defaults in `initRemon` and replaceable through
     * the public setters.
     */
    private List<FractionLost> mAudioFractionLost, mVideoFractionLost;
    private PeerConnectionFactory.Options mOptions = null;
    /**
     * Passed to `verifyConfig` so the config is checked against this client's type.
     */
    private final RemonType mClientType;
    /**
     * Main-looper handler created in `initRemon`. User callbacks, view updates and teardown are
     * posted through it so they run on the main thread. The INIT and COMPLETE branches skip
     * posting while it is null.
     */
    Handler mCallbackHandler;
    /**
     * Becomes true only inside the posted INIT work, after `initPeerConnectionManager` has run and
     * before the callbacks fire.
     */
    boolean isInitComplete = false;

    /**
     * Package-private hook that the INIT branch runs before the user's `onInit` callback.
     */
    private OnRemonStateInitCallback stateInitCallback = null;

    /**
     * Set by `requestClose` before the state switches to CLOSE, so `closeRemonClient` can hand the
     * right reason to `onClose`.
     */
    private CloseType mCloseType;
    // entity of SDK
    private UUID mIdentity = UUID.randomUUID();

    private String mNetworkType = null;

    /**
     * Set to true by `createCast`, `createRoom` and `joinCast`, and to false by `connectChannel`.
     */
    boolean isMaster = false;
    /**
     * Re-entry guard for `closeRemonClient`. While it is true, the channel operations throw error
     * 4111 instead of signalling.
     */
    boolean isClosing = false;
    /**
     * Set from outside through `setChannel`. `getId`, `configureStream` and `onStatReport`
     * dereference it without a check; `getChannelId` and `sendKafkaLog` test it first.
     */
    private Channel mChannel = null;

    // for state
    private RemonState mRemonState = RemonState.READY;

    // wrapper-obj of report
    private RemonStatObserver mStatObserver = null;
    /**
     * Stays null until `addAudioLevelObserver` is called. If present, it is restarted on COMPLETE
     * and stopped during close.
     */
    private CLiveAudioStatObserver mAudioLevelObserver = null;

    // for websocket
    private SignalWebSocketClient mWebSocketClient = null;

    // for PeerConnection
    private PeerConnectionManager mPeerConnectionManager = null;

    // for audio/video source
    private PeerConnectionMediaManager mMediaManager = null;
    private SessionDescription mSessionDescription = null;
    private Bitmap localCapture = null;
    /**
     * Rebuilt on every successful init response, from the config's servers if any, otherwise from
     * the server's list.
     */
    private List<IceServer> iceServers = null;

    private HashSet<String> mContextSet = new HashSet<>();
    /**
     * Observer handed to `SignalWebSocketClient`. It turns socket events into state changes,
     * reconnects and errors for this client.
     */
    private WebSocketClientObserver mWebSocketClientObserver = new WebSocketClientObserver() {
        @Override
        public void onConnectSocket() {
            // A socket connection moves the state to INIT. That makes `onStateChange` post the
            // peer-connection setup and the `onInit` callbacks.
            Logger.v(TAG, "after setWebSocketClient");
            setRemonState(RemonState.INIT);

            // Logs the token obtained by `requestInit` as the peer id, with status INIT and level
            // info.
            sendKafkaLog(kafkaLog -> {
                kafkaLog.setpId(getConfig().getToken());
                kafkaLog.setStatus(RemonState.INIT.getState());
                kafkaLog.setLog("Peer Id is created : " + getConfig().getToken());
                kafkaLog.setLogLevel("info");
            });
        }

        @Override
        public void onDisconnectSocket() {
            // After a drop in COMPLETE the client asks the socket to reconnect with "RECONNECT".
            // In any other state except CLOSE, the drop becomes wsError 4241, which closes the
            // session. In CLOSE the drop is ignored.
            Logger.i(TAG, "WebSocketClient : disconnected channel");
            if (getState() == RemonState.COMPLETE) {
                Log.i(TAG, "send Reconnect msg");
                getWebSocketClient().doConnect("RECONNECT");
            } else if (getState() != RemonState.CLOSE) {
                // This is the observer's own `onError`, which forwards to the client's `onError`
                // below, so the wsError triggers `requestClose(UNKNOWN)`.
                onError(new RemonException(RemonError.wsError,
                        4241, "Websocket has disconnected"));
            }
        }

        @Override
        public void onError(RemonException rce) {
            RemonClient.this.onError(rce);
        }

        @Override
        public int checkStatusToRetry() {
            // The three return values tell the socket client whether the session is closed (0),
            // connected (1) or in any other state (-1).
            if (getState() == RemonState.CLOSE)
                return 0;
            if (getState() == RemonState.COMPLETE)
                return 1;
            return -1;
        }
    };


    /**
     * default 생성자
     *
     * @param clientType : client type
     */
    RemonClient(RemonType clientType) {
        // `config`, the user callback fields and `tvStatView` used in this class come from
        // `RemonClientData`. The type is kept here as well for `verifyConfig`.
        super(clientType);
        mClientType = clientType;
    }


    /**
     * GC되기 전 처리
     *
     * @throws Throwable 발생 에러
     */
    @Override
    protected void finalize() throws Throwable {
        // Only drops the handler reference before collection. No sockets, views or managers are
        // released here; that happens in `closeRemonClient`.
        if (mCallbackHandler != null) {
            mCallbackHandler = null;
        }
        super.finalize();
    }

    /**
     * remon sdk 설정 검증 후 서버에 init 요청
     *
     * @param config : remon sdk 설정값
     */
    void initRemon(final Config config) {
        // A null argument keeps the config already stored, for example one set through `setConfig`
        // or the attribute setters. A non-null one replaces it and initializes `CLiveFlipper` with
        // its context.
        if (config != null) {
            this.config = config;
            CLiveFlipper.initialize(config.context);
        }

        this.config.verifyConfig(mClientType);
        Logger.initialize(this.config);

        try {
            // The handler exists before validation, so an invalid key or service id is reported
            // through it; without an observer the validation throws and init stops here.
            mCallbackHandler = new Handler(Looper.getMainLooper());

            // validation check
            validateInitParameter(this.config, null);

            // Created once per process; later instances reuse the same EGL context.
            if (sRootEglBase == null) {
                sRootEglBase = EglBase.create();
            }

            // static instance
            Env.init(this.config.context);
            // Packet-loss lists start from the library defaults on each init.
            mAudioFractionLost = FractionLost.getDefaultAudioFractionLost();
            mVideoFractionLost = FractionLost.getDefaultVideoFractionLost();
            // Created here but only started when the state reaches COMPLETE.
            mStatObserver = new RemonStatObserver(this);

            // network setup
            Api.Companion.init(this.config.context, this.config.restHost, this.config.logUrl);

            // `setRemonState` fires only on a change, so this is a no-op on a fresh client that
            // already starts in READY.
            setRemonState(RemonState.READY);
            // The service token is reset to empty before each init request.
            getConfig().setServiceToken("");
            // `requestInit` only enqueues the HTTP call, so `initRemon` returns before any token
            // or socket exists.
            requestInit();
        } catch (RemonException re) {
            // Reached only for validation failures 4100 or 4101, because the observer passed was
            // null. `onError` reports them as `initError`, which also requests a close;
            // `onClose(UNKNOWN)` is then called directly as well.
            onError(re);
            onClose(CloseType.UNKNOWN);
        }
    }


    /**
     * Reads the Retrofit service from the `Api` singleton, so it needs `Api.Companion.init` from
     * `initRemon` to have run.
     */
    public RestService getApi() {
        return Api.Companion.getInstance().api;
    }


    /**
     * Checks run in order and only the first failure is reported. A null context gives 4100. A key
     * shorter than 3 characters or a service id shorter than 2 gives 4101; for example, key "ab"
     * fails and "abc" passes. With a null observer the exception is thrown; otherwise it goes to
     * `observer.onError` and the method returns normally.
     */
    private void validateInitParameter(final Config config, final RemonObserver observer) throws RemonException {
        Logger.d(TAG, "validateInitParameter");
        RemonException exception = null;

        if (config.context == null) {
            exception = new RemonException(RemonError.initError,
                    4100,
                    "android context or config is null. check builder().context( YourContext )");
        } else if (config.getKey() == null || config.getKey().length() < 3 || config.getServiceId() == null || config.getServiceId().length() < 2) {
            exception = new RemonException(RemonError.initError,
                    4101,
                    "serviceID or key is not available");
        }

        if (exception != null) {
            if (observer == null) {
                throw exception;
            } else {
                observer.onError(exception);
            }
        }
    }

    /**
     * peerConnection factory 생성 등 <br/>
     * video 연결의 경우 렌더 뷰 초기화
     */
    private void initPeerConnectionManager() {
        // create MediaManager
        PeerConnectionMediaManager mediaMgr = new PeerConnectionMediaManager(this);

        // create Video Capturer
        try {
            // A failed capturer is only logged, so audio setup and the factory still get created.
            // `showLocalVideo` tries to create the capturer again later.
            mediaMgr.createVideoCapturer();
        } catch (RemonException err) {
            Logger.e(TAG, "failed to create capturer");
        }
        // The media manager is stored before the `PeerConnectionManager` is built, so it is
        // already reachable through `getMediaManager` at that point.
        mediaMgr.createAudioManager();
        setMediaManager(mediaMgr);

        // create PeerConnectionManager
        PeerConnectionManager connectionMgr = new PeerConnectionManager(this);
        // Creates the factory that `showLocalVideo` later reads through the static
        // `PeerConnectionManager.sPeerConnectionFactory`.
        connectionMgr.createPeerConnectionFactory();
        setPeerConnectionManager(connectionMgr);


        // Max and current volume are read from the same stream, voice call unless `audioType` is
        // MUSIC, so their ratio drives the gain. For example, current 3 of max 5 gives 3/5*2 =
        // 1.2.
        if (mediaMgr.getAudioManager() != null) {
            int streamType = AudioManager.STREAM_VOICE_CALL;
            if (getConfig().audioType == AudioType.MUSIC)
                streamType = AudioManager.STREAM_MUSIC;
            mMaxVolume = mediaMgr.getAudioManager().getStreamMaxVolume(streamType);
            gRemonVolume = mediaMgr.getAudioManager().getStreamVolume(streamType);
        }

        Config config = getConfig();
        // init Renderer
        if (config.isVideoCall()) {
            if (config.getRemoteView() != null) {
                try {
                    // Each renderer is initialized with the shared EGL context only if it is not
                    // already active. A `RuntimeException` from `init` is logged as an
                    // already-initialized view and setup continues.
                    if (!config.getRemoteView().isActivated()) {
                        config.getRemoteView().init(getEglBase().getEglBaseContext(), null);
                        Logger.v(TAG, "createObjects: remote view init is completed");
                    }
                } catch (RuntimeException e) {
                    Log.w(TAG, e);
                    Logger.e(TAG, "createObjects: Remote view is already initialized");
                }
            }
            if (config.getLocalView() != null) {
                try {
                    if (!config.getLocalView().isActivated()) {
                        config.getLocalView().init(getEglBase().getEglBaseContext(), null);
                        Logger.v(TAG, "createObjects: local view init is completed");
                    }
                } catch (RuntimeException e) {
                    Log.w(TAG, e);
                    Logger.e(TAG, "createObjects: Local view is already initialized");
                }
            }
        }

    }

    /**
     * user call
     * sdk clear and callback:close
     */
    public void close() {
        // Outside CLOSE this requests a close with MINE. In CLOSE the `requestClose` call returns
        // at once, so a repeated `close()` has no further effect.
        if (getState() != RemonState.CLOSE) {
            requestClose(CloseType.MINE);
        } else {
            requestClose(CloseType.UNKNOWN);
        }
    }

    /**
     * releases the websocket, views, observers and managers, then reports the close
     */
    void closeRemonClient() {
        Logger.d(TAG, "close: remon close is called");
        // Prevents nested or repeated teardown while one is running. The flag is cleared again
        // after `onClose`.
        if (isClosing) {
            Logger.d(TAG, "close: remon is closing.");
            return;
        }
        isClosing = true;
        if (getWebSocketClient() != null) {
            // The socket is closed first so no further signalling arrives while the media objects
            // are being released.
            getWebSocketClient().disconnectionChannel();
            getWebSocketClient().close();
        }
        Config config = getConfig();
        if (config.getLocalView() != null) {
            config.getLocalView().clearImage();
            // After release the view is removed from the config, so a later setup sees no view and
            // a new renderer must be set before it is used again.
            config.getLocalView().release();
            config.setLocalView(null);
        }
        if (config.getRemoteView() != null) {
            config.getRemoteView().clearImage();
            config.getRemoteView().release();
            config.setRemoteView(null);
        }

        // Statistics and audio-level reporting stop before the peer connection goes away. The
        // fields are nulled, so `getHealth` cannot be used after close.
        if (mStatObserver != null) {
            mStatObserver.stopReport();
            mStatObserver = null;
        }

        // for audioLevel
        if (mAudioLevelObserver != null) {
            mAudioLevelObserver.stopReport();
            mAudioLevelObserver = null;
        }

        // The peer connection is closed before the media manager, and both fields are nulled so
        // later calls see no session.
        if (mPeerConnectionManager != null) {
            mPeerConnectionManager.close();
            mPeerConnectionManager = null;
        }
        if (mMediaManager != null) {
            mMediaManager.close();
            mMediaManager = null;
        }
        // Reports the reason recorded by `requestClose`: MINE from `close()`, OTHER from
        // `onDisconnectChannel`, or UNKNOWN from errors.
        onClose(getCloseType());
        isClosing = false;
        Logger.d(TAG, "remonContext close is done");

        Logger.d(TAG, "remon close is done");
        mOptions = null;
    }

    /**
     * 채널 연결 call:video | audio, cast:view <br/>
     * channel id를 이용하여 서버에 연결을 요청한다.
     *
     * @param name : channel id
     */
    void connectChannel(String name) throws RemonException {
        // Channel operations are refused with 4111 while teardown runs; this is thrown, not routed
        // through `onError`.
        if (isClosing) {
            throw new RemonException(RemonError.wsError, 4111, "This connection is closing now.");
        }

        // A null id or one of up to 100 characters is accepted. An id of 101 characters throws
        // 4111 with the id in the message.
        if (name == null || name.length() <= 100) {
            isMaster = false;
            if (getWebSocketClient() == null) {
                // A missing socket client, meaning the init response has not arrived or failed, is
                // reported as wsError 4241. That closes the session, and the method returns
                // without throwing.
                onError(new RemonException(RemonError.wsError, 4241, "WebSocketClient is null"));
                return;
            }
            getWebSocketClient().connectChannel(name);
        } else {
            throw new RemonException(RemonError.wsError, 4111, "channelId is invalid :" + name);
        }
    }

    /**
     * 채널 생성 -  cast (broadcaster)
     *
     * @param name     : 채널명(optional)
     * @param password : password
     */
    void createCast(String name, String password) throws RemonException {
        if (isClosing) {
            throw new RemonException(RemonError.wsError, 4111, "This connection is closing now.");
        }
        isMaster = true;
        // A null channel name is replaced by "noname"; the password is forwarded unchanged.
        if (name == null) {
            name = "noname";
        }
        if (getWebSocketClient() == null) {
            onError(new RemonException(RemonError.wsError, 4241, "WebSocketClient is null"));
            return;
        }
        // Creates the channel with type BROADCAST as its creator.
        getWebSocketClient().createBroadcastChannel(name, password, ChannelType.BROADCAST);
    }

    /**
     * 시청:cast (viewer)
     *
     * @param name : channel id
     */
    void joinCast(String name) throws RemonException {
        if (isClosing) {
            throw new RemonException(RemonError.wsError, 4111, "This connection is closing now.");
        }
        // Same 100-character limit on the channel id as `connectChannel`.
        if (name == null || name.length() <= 100) {

            Logger.d(TAG, "joinChannel: id=" + name);
            // `joinCast` also sets the master flag to true, the same as the channel creators do.
            isMaster = true;
            if (getWebSocketClient() == null) {
                onError(new RemonException(RemonError.wsError, 4241, "WebSocketClient is null"));
                return;
            }
            // Joins with type VIEWER.
            getWebSocketClient().joinBroadcastChannel(name, ChannelType.VIEWER);
        } else {
            throw new RemonException(RemonError.wsError, 4111, "channelId is invalid :" + name);
        }
    }

    /**
     * 방 생성
     *
     * @param name : 만들 방명(optional)
     */
    void createRoom(String name) throws RemonException {
        if (isClosing) {
            throw new RemonException(RemonError.wsError, 4111, "This connection is closing now.");
        }
        // Marks this side as master and names the room "noname" when no name is given.
        isMaster = true;
        if (name == null) {
            name = "noname";
        }
        if (getWebSocketClient() == null) {
            onError(new RemonException(RemonError.wsError, 4241, "WebSocketClient is null"));
            return;
        }
        getWebSocketClient().createBroadcastRoom(name);
    }

    void simulcastRoom(String layer, String name) {
        // Names over 100 characters and a missing socket client are ignored silently: no error and
        // no exception. A null name is forwarded.
        if (name != null && name.length() > 100)
            return;

        if (getWebSocketClient() != null)
            getWebSocketClient().simulcastChannelView(layer, name, ChannelType.VIEWER);
    }

    /**
     * 채널 리스트 검색
     *
     * @param searchWord : search keywords
     */
    void searchChannelList(String searchWord) {
        // No null check: the socket client must already exist, which happens only after a
        // successful init response.
        getWebSocketClient().searchChannels(searchWord);
    }

    /**
     * user 설정 값 remon server 로 전송 후 remon websocket 생성 및 connect 시도 <br/>
     * response 에 따른 에러처리 , callback 처리 <br/>
     * 설정값 등록 및 소켓 생성
     */
    private void requestInit() {
        // Builds the init request body from this client's data. The callback below runs once per
        // request.
        InitMessage initData = new InitMessage(this);
        Call<InitMessage> callInit = Api.Companion.getInstance().api.init(initData);
        callInit.enqueue(new Callback<InitMessage>() {
            @Override
            public void onResponse(Call<InitMessage> call, Response<InitMessage> response) {
                // Only HTTP 200 counts as success. Otherwise the `"Error"` field of a JSON error
                // body becomes the 4204 description. If there is no body or it cannot be parsed,
                // the message carries the status code; for example, a 500 gives "failed to init,
                // code=500".
                if (response.code() != 200) {
                    if (response.errorBody() != null) {
                        try {
                            String rawData = response.errorBody().string();
                            JSONObject body = new JSONObject(rawData);
                            String desc = (String) body.get("Error");
                            onError(new RemonException(RemonError.restInitError, 4204, desc));
                            return;
                        } catch (Exception e) {
                        }
                    }
                    onError(new RemonException(RemonError.restInitError, 4204, "failed to init, code=" + response.code()));
                    return;
                }
                // A 200 response with no body, or with no token, is reported as 4205.
                if (response.body() == null) {
                    Logger.w(TAG, response.raw().toString());
                    RemonException remonException = new RemonException(RemonError.restInitError, 4205, "Remon server is not respond");
                    onError(remonException);
                    return;
                }
                if (response.body().getToken() == null) {
                    onError(new RemonException(RemonError.restInitError, 4205, "failed to get token"));
                    return;
                }

                String token = response.body().getToken();
                Logger.d(TAG, "Token is created");
                // Stored on the config; `onConnectSocket` logs it as the peer id.
                getConfig().setToken(token);

                // Custom meta data is sent once per init, in a separate log record.
                if (getConfig().getMeta() != null) {
                    sendKafkaLog(log -> log.setMeta(getConfig().getMeta()));
                }

                // The previous list is cleared so repeated inits do not accumulate servers.
                if (getIceServers() != null) {
                    getIceServers().clear();
                    setIceServers(null);
                }
                // Servers from the config take precedence. For example, two configured servers are
                // used alone and the response's list is ignored; the response's list is used only
                // when the config gives none.
                List<IceServer> servers = new ArrayList<>();
                if (getConfig().getIceServers() != null){
                    servers.addAll(getConfig().getIceServers());
                }
                if (servers.size() == 0 && response.body().getIceServers() != null) {
                    servers.addAll(response.body().getIceServers());
                }
                setIceServers(servers);

                // The signalling URL from the server replaces only the built-in default,
                // Config.DEFAULT_SOCKET_URL. It is skipped if it is blank or contains "localhost".
                if (getConfig().getSocketUrl().equals(Config.DEFAULT_SOCKET_URL)) {
                    String rUrl = response.body().getSigurl();
                    if (rUrl != null && !rUrl.trim().isEmpty() && !rUrl.contains("localhost")) {
                        getConfig().setSocketUrl(response.body().getSigurl());
                    }
                }
                // The new client gets this object and the observer above. A false return from
                // `doConnect("FIRST")` becomes wsError 4341, which closes the session. A
                // successful connection arrives later through `onConnectSocket`.
                SignalWebSocketClient client = new SignalWebSocketClient(RemonClient.this, mWebSocketClientObserver);
                setWebSocketClient(client);
                if (!client.doConnect("FIRST")) {
                    Log.i(TAG, "doConnect false");
                    onError(new RemonException(RemonError.wsError, 4341, "Websocket has failed to connect server"));
                }
            }

            @Override
            public void onFailure(Call<InitMessage> call, Throwable t) {
                // Called for transport failures. The throwable is attached to error 4203, which
                // closes the session through `onError`.
                Logger.e("MainActivity", "Remon init process is failed, Remon WebServer is not respond");
                t.printStackTrace();
                RemonException remonException = new RemonException(t, RemonError.restInitError, 4203, "Remon server is not respond");
                onError(remonException);
            }
        });
    }

    /**
     * sending user defined message to otherPeer
     *
     * @param str : user define message
     */
    public void sendMessage(String str) {
        // Both overloads dereference the socket client without a check, so they need a successful
        // init.
        getWebSocketClient().sendMessage(str);
    }

    /**
     * sending user defined message with targetId to otherPeer
     *
     * @param str     user define message
     * @param otherId user define target id
     */
    public void sendMessage(String str, String otherId) {
        getWebSocketClient().sendMessage(str, otherId);
    }

    /**
     * api : local audio, remote audio on/off
     * <p>
     * call/cast:bothway
     *
     * @param enabled true - audio on, false - audio off
     */
    public void setAudioEnabled(boolean enabled) {
        // Ignored unless the session has reached COMPLETE.
        if (getState() == RemonState.COMPLETE) {
            getMediaManager().setAudioEnabled(enabled);
        }
    }

    /**
     * Signals the new state of one media kind and passes null for the other. It needs a current
     * channel whenever a socket client exists.
     */
    private void configureStream(Boolean audioEnabled, Boolean videoEnabled) {
        if (getWebSocketClient() != null)
            getWebSocketClient().configureStream(audioEnabled, videoEnabled, getChannel().getId(), getChannel().getType());
    }

    /**
     * This setter and the next three call the media manager without a null check, so they need the
     * INIT setup to have run. Each changes the track locally and then signals it.
     */
    public void setLocalAudioEnabled(boolean enabled) {
        getMediaManager().setLocalAudioEnabled(enabled);
        configureStream(enabled, null);
    }

    public void setRemoteAudioEnabled(boolean enabled) {
        getMediaManager().setRemoteAudioEnabled(enabled);
        configureStream(enabled, null);
    }

    public void setLocalVideoEnabled(boolean enabled) {
        getMediaManager().setLocalVideoEnabled(enabled);
        configureStream(null, enabled);
    }

    public void setRemoteVideoEnabled(boolean enabled) {
        getMediaManager().setRemoteVideoEnabled(enabled);
        configureStream(null, enabled);
    }


    /**
     * switch camera<br/>
     * call/cast:bothway
     */
    public void switchCamera() {
        // The outcome arrives asynchronously through `onCameraSwitchDone`, which posts the user
        // callback.
        getMediaManager().switchCamera();
    }

    public void reTakeCapture() {
        if (getMediaManager() != null) {
            getMediaManager().reTakeCapture();
        }
    }


    /**
     * volume 조절 , setting <br/>
     * call/cast:bothway
     *
     * @param volume : gain value
     */
    public void setAudioVolume(final double volume) {
        // The gain goes straight to the media manager. `volumeUp`/`volumeDown` pass values in
        // 0..2.
        getMediaManager().setVolume(volume);
    }


    /**
     * volume up <br/>
     * call/cast:bothway
     */
    public void volumeUp() {
        // Clamped at `mMaxVolume`. For example, from 14 of 15 one press gives 15, a gain of 2.0,
        // and further presses stay at 2.0.
        if (gRemonVolume < mMaxVolume) {
            gRemonVolume++;
        }
        setAudioVolume(calculateGainValue());
    }


    /**
     * volume down <br/>
     * call/cast:bothway
     */
    public void volumeDown() {
        // Clamped at 0, which gives a gain of 0.0.
        if (gRemonVolume > 0) {
            gRemonVolume--;
        }
        setAudioVolume(calculateGainValue());
    }

    /**
     * Returns 0 when no `PeerConnectionManager` exists yet, so the volume methods then set a zero
     * gain.
     */
    private double calculateGainValue() {
        // Audio volume control function
        // android:gRemonVolume / mMaxVolume * MAX_GAIN_VALUE
        double volume = 0;

        if (getPeerConnectionManager() != null) {
            // For example, 5/15*2 = 0.6667, formatted as "0.67" and parsed back to 0.67.
            // `Locale.US` keeps the decimal separator a dot so `parseDouble` works whatever the
            // device locale.
            volume = Double.parseDouble(String.format(Locale.US, "%.2f", gRemonVolume / (float) mMaxVolume * MAX_GAIN_VALUE));
        }
        return volume;
    }


    /**
     * local video pause call/cast:bothway
     *
     * @param pause - true: local video off <---> false: local video on
     */
    public void pauseLocalVideo(boolean pause) {
        // Does nothing before setup or after close, when the media manager is null.
        if (getMediaManager() != null) {
            if (pause) {
                getMediaManager().stopVideoSource();
            } else {
                getMediaManager().startVideoSource();
            }
        }
    }


    /**
     * mic
     *
     * @param mute true - mic muted, false - mic on
     */
    public void setMicMute(boolean mute) {
        if (getMediaManager() != null)
            getMediaManager().setMicMute(mute);
    }


    /**
     * INIT 상태에서만 동작<br/>
     * capturer 생성 후 local media stream 생성
     *
     * @return 성공 여부
     */
    public boolean showLocalVideo() {
        Logger.d(TAG, "showLocalvideo: ");
        // Works only in INIT, after the socket connects and before a channel completes; any other
        // state returns false.
        if (getState() != RemonState.INIT) {
            return false;
        }
        if (getMediaManager() != null) {
            try {
                // Tries to create the capturer again in case setup failed. A failure is passed to
                // `onError` and the method returns false.
                getMediaManager().createVideoCapturer();
            } catch (RemonException re) {
                onError(re);
                return false;
            }
            Logger.d(TAG, "showLocalvideo: capturer is created");
            // Builds the local stream from the static factory created in
            // `initPeerConnectionManager`.
            getMediaManager().createLocalMediaStream(PeerConnectionManager.sPeerConnectionFactory);
            return true;
        }
        return false;
    }


    /**
     * call/cast:bothway<br/>
     * stat report에서 health 추출후 리턴
     *
     * @return health level
     */
    public int getHealth() {
        // Needs the statistics observer, which exists from `initRemon` until close.
        return getStatObserver().getReportData().getHealthRating().getLevel();
    }

    /**
     * 생성한 채널의 id get
     */
    public String getId() {
        // Dereferences the channel directly. `getChannelId` is the variant that returns "" when
        // there is no channel.
        return getChannel().getId();
    }

    /**
     * api 스피커폰 스위치
     *
     * @param isOn : true - on, false - off
     */
    public void setSpeakerphoneOn(boolean isOn) {
        if (getMediaManager() != null) {
            getMediaManager().setSpeakerphoneOn(isOn);
        }
    }


    /**
     * 토큰 get
     */
    public String getToken() {
        return getConfig().getToken();
    }


    /**
     * 생성한 채널의 id get
     *
     * @return id를 return, 채널이 없으면 빈 문자열
     */
    public String getChannelId() {
        return (getChannel() != null) ? getChannel().getId() : "";
    }

    public VideoCapturer getCapturer() {
        // Returns the static capturer only while a media manager exists. The static
        // `getVideoCapturer` below returns it unconditionally.
        return (getMediaManager() != null) ? PeerConnectionMediaManager.getCapturer() : null;
    }

    /**
     * stat on/off
     *
     * @param isOn      stat view on/off
     * @param container stat view container(layout)
     */
    public void enableStatView(boolean isOn, RelativeLayout container) {
        // Each enable adds a new text view with a transparent background to the container; only an
        // Activity context allows it. Disabling removes the view but leaves `tvStatView` set.
        if (isOn) {
            if (config.context instanceof Activity) {
                tvStatView = new TextView(config.context);
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT);
                tvStatView.setLayoutParams(layoutParams);

                tvStatView.setBackgroundColor(Color.parseColor("#00FFFFFF"));
                tvStatView.setPadding(20, 10, 10, 10);
                tvStatView.setTextColor(Color.parseColor("#FF7200"));
                tvStatView.setTextSize(13);

                container.addView(tvStatView);

            } else {
                Logger.w(TAG, "setted context is not Activity, it's not possible to enable stat view.");
            }
        } else {
            if (tvStatView != null) {
                container.removeView(tvStatView);
            }
        }
    }

    /**
     * switch simulcast layer<br/>
     * call/cast:bothway
     *
     * @param layer simulcast layer
     */
    public void switchSimulcastLayer(final String layer) {
        // Casters never switch layers. For viewers the new level is recorded even when no channel
        // exists, but it is sent only for a non-empty id of at most 100 characters with a socket
        // client present.
        if (config.isCaster) {
            Logger.d(TAG, "switchSimulcastLayer: ignore switching layer, not viewer");
        } else {
            Logger.d(TAG, "switchSimulcastLayer:" + layer);
            currentSimulcastLevel = layer;
            String channelId = getChannelId();

            if (channelId != null && channelId.length() > 0) {
                if (channelId.length() > 100)
                    return;
                if (getWebSocketClient() != null) {
                    getWebSocketClient().simulcastChannelView(layer, channelId, ChannelType.VIEWER);
                }
            }
        }
    }

    /**
     * local video track에 렌더러 추가
     *
     * @param renderer : VideoSink 기반의 객체
     * @throws IllegalStateException : media manager 가 널인경우 예외처리
     */
    public void addLocalVideoView(VideoSink renderer) throws IllegalStateException {
        // Throws only when there is no media manager. If the local track does not exist yet, the
        // call does nothing.
        PeerConnectionMediaManager mediaManager = getMediaManager();
        if (mediaManager == null) {
            throw new IllegalStateException("not available local video track.");
        }

        if (mediaManager.getLocalVideoTrack() != null) {
            mediaManager.addVideoSink(mediaManager.getLocalVideoTrack(), renderer);
        }
    }

    /**
     * local video track에 렌더러 삭제
     *
     * @param renderer : VideoSink 기반의 객체
     * @throws IllegalStateException : media manager 가 널인경우 예외처리
     */
    public void removeLocalVideoView(VideoSink renderer) throws IllegalStateException {
        PeerConnectionMediaManager mediaManager = getMediaManager();
        if (mediaManager == null) {
            throw new IllegalStateException("not available local video track.");
        }

        if (mediaManager.getLocalVideoTrack() != null) {
            mediaManager.removeVideoSink(mediaManager.getLocalVideoTrack(), renderer);
        }
    }

    /**
     * remote video track에 렌더러 추가
     *
     * @param renderer : VideoSink 기반의 객체
     * @throws IllegalStateException : media manager 가 널인경우 예외처리
     */
    public void addRemoteVideoView(VideoSink renderer) throws IllegalStateException {
        PeerConnectionMediaManager mediaManager = getMediaManager();
        if (mediaManager == null) {
            throw new IllegalStateException("not available remote video track.");
        }

        if (mediaManager.getRemoteVideoTrack() != null) {
            mediaManager.addVideoSink(mediaManager.getRemoteVideoTrack(), renderer);
        }
    }

    /**
     * remote video track에 렌더러 제거
     *
     * @param renderer : VideoSink 기반의 객체
     * @throws IllegalStateException : remote video track 이 널인경우 예외처리
     */
    public void removeRemoteVideoView(VideoSink renderer) throws IllegalStateException {
        // Unlike the other view methods, a missing media manager returns quietly here, while a
        // missing remote track throws.
        PeerConnectionMediaManager mediaManager = getMediaManager();

        if (mediaManager == null) {
            return;
        }

        if (mediaManager.getRemoteVideoTrack() == null) {
            throw new IllegalStateException("not available remote video track.");
        }
        mediaManager.removeVideoSink(mediaManager.getRemoteVideoTrack(), renderer);
    }

    public static VideoCapturer getVideoCapturer() {
        return PeerConnectionMediaManager.getCapturer();
    }


    /**
     * A config set here is used by a later `initRemon(null)`.
     */
    public void setConfig(Config config) {
        this.config = config;
    }

    /**
     * This setter and the ones after it only store the callback. The events read the stored field
     * when they fire, so a callback set afterwards does not replay earlier events.
     */
    public void onInit(OnInitCallback onInit) {
        this.onInit = onInit;
    }

    public void onComplete(OnCompleteCallback onComplete) {
        this.onComplete = onComplete;
    }

    public void onStat(OnStatCallback onStat) {
        this.onStat = onStat;
    }

    public void onAudioLevel(OnAudioLevelCallback onAudioLevel) {
        this.onAudioLevel = onAudioLevel;
    }

    public void onFetch(OnFetchCallback onFetch) {
        this.onFetch = onFetch;
    }

    public void onError(OnErrorCallback onError) {
        this.onError = onError;
    }


    public void onSwitchCameraDone(OnSwitchCameraCallback onSwitchCameraDone) {
        this.onSwitchCameraDone = onSwitchCameraDone;
    }

    /**
     * Package-private. The INIT branch calls this before the user's `onInit`.
     */
    void onRemonStateInitCallback(OnRemonStateInitCallback stateInitCallback) {
        this.stateInitCallback = stateInitCallback;
    }

    public boolean isInitComplete() {
        return isInitComplete;
    }

    public void setInitComplete(boolean bInit) {
        isInitComplete = bInit;
    }


    public void setTvStatView(TextView tvStatView) {
        this.tvStatView = tvStatView;
    }


    // ====================== for attrib =======================
    public void setContext(Context context) {
        // These setters write config fields directly. Values read during validation or setup, such
        // as views, `videoCall` and `audioType`, take effect only if set before `initRemon` and
        // INIT.
        config.context = context;
    }

    public void setLocalView(SurfaceViewRenderer localView) {
        config.localView = localView;
    }

    public void setRemoteView(SurfaceViewRenderer remoteView) {
        config.remoteView = remoteView;
    }

    public void setServiceId(String serviceId) {
        config.serviceId = serviceId;
    }

    public void setKey(String key) {
        config.key = key;
    }

    public void setVideoCodec(String videoCodec) {
        config.videoCodec = videoCodec;
    }

    public void setAecDumpFilePath(String aecDumpFilePath) {
        config.aecDumpFilePath = aecDumpFilePath;
    }

    public void setSpeakerPhone(String speakerPhone) {
        config.speakerPhone = speakerPhone;
    }

    public void setLogFilePath(String logFilePath) {
        config.logFilePath = logFilePath;
    }

    public void setVideoWidth(int videoWidth) {
        config.videoWidth = videoWidth;
    }

    public void setVideoHeight(int videoHeight) {
        config.videoHeight = videoHeight;
    }

    public void setVideoFps(int videoFps) {
        config.videoFps = videoFps;
    }

    public void setLogLevel(int logLevel) {
        config.logLevel = logLevel;
    }

    public void setFirstVideoBitrate(int videoStartBitrate) {
        config.videoStartBitrate = videoStartBitrate;
    }

    public void setFirstAudioBitrate(int audioStartBitrate) {
        config.audioStartBitrate = audioStartBitrate;
    }

    public void setFileSizeLimitBytes(int fileSizeLimitBytes) {
        config.fileSizeLimitBytes = fileSizeLimitBytes;
    }

    public void setVideoCall(boolean videoCall) {
        config.videoCall = videoCall;
    }

    public void setSaveInputAudioToFile(boolean saveInputAudioToFile) {
        config.saveInputAudioToFile = saveInputAudioToFile;
    }

    public void setChangeAudioMode(boolean isChangeAudioMode) {
        config.isChangeAudioMode = isChangeAudioMode;
    }

    public void setDebugMode(boolean debugMode) {
        config.debugMode = debugMode;
    }

    public void setUseHwAcc(boolean videoCodecHwAcceleration) {
        config.videoCodecHwAcceleration = videoCodecHwAcceleration;
    }

    public void setFirstFrontFacing(boolean isFirstFrontFacing) {
        config.isFirstFrontFacing = isFirstFrontFacing;
    }

    public void setUseExternalCapturer(boolean useExternalCapturer) {
        config.useExternalCapturer = useExternalCapturer;
    }

    public void setAudioType(AudioType audioType) {
        config.audioType = audioType;
    }

    // ======================= internal =======================

    @Override
    public void onAddLocalStream(MediaStream stream) {
        // Nothing TODO
    }

    /**
     * remoteStream 등록 시 audio 상태 출력
     *
     * @param stream : media stream 정보
     */
    @Override
    public final void onAddRemoteStream(MediaStream stream) {
        // Only logs the audio routing state when a remote stream arrives; there are no user
        // callbacks here.
        Logger.d(TAG, "onAddRemoteStream");
        if (getMediaManager() != null) {
            getMediaManager().printAudioManagerStatus();
        }
    }

    /**
     * This and the following hooks do nothing in the base class and may be overridden.
     */
    @Override
    public void onChannelEvent(String channelId, String channelEvent, String data) {
        // Nothing TODO
    }

    @Override
    public void onConnectChannel(Channel channel) {
        // Nothing TODO
    }


    @Override
    public void onCreateChannel(Channel channel) {
        // Nothing TODO
    }

    @Override
    public void onRoomEvent(String eventName, String roomId) {
        // Nothing TODO
    }

    @Override
    public void onMessage(String otherId, String message) {
        // Nothing TODO
    }

    @Override
    public void onMessage(String message) {
        // Nothing TODO
    }

    /**
     * remon 상태 변화에 따른 동작
     *
     * @param remonState : remon 현재 상태
     */
    @Override
    public final void onStateChange(final RemonState remonState) {
        // Called by `setRemonState` only when the state actually changes.
        Logger.d(TAG, this.toString() + " onStateChange=" + remonState);
        switch (remonState) {
            case INIT: {
                if (mCallbackHandler != null) {
                    // Setup and callbacks are posted to the main thread. The order is
                    // peer-connection setup, the flag, the internal hook, then the user's
                    // `onInit`. Nothing happens if the handler is null.
                    mCallbackHandler.post(() -> {
                        initPeerConnectionManager();
                        isInitComplete = true;
                        if (stateInitCallback != null) {
                            stateInitCallback.onStateInit();
                        }
                        if (onInit != null) {
                            onInit.onInit();
                        }
                    });
                }
            }
            break;

            case COMPLETE: {
                // The statistics observer is created in `initRemon`, so after a normal init it
                // exists here. The audio-level observer is started only if one was added.
                mStatObserver.startReport();
                if (mAudioLevelObserver != null) {
                    mAudioLevelObserver.startReport();
                }

                if (mCallbackHandler != null) {
                    mCallbackHandler.post(() -> {
                        // 접속되면 콜백 주기
                        if (onComplete != null)
                            onComplete.onComplete();
                    });
                }
            }
            break;
            case CLOSE: {
                // Teardown is posted rather than run inline, so it happens on the main thread
                // after the current task. This includes a close requested from `onError` or the
                // socket observer.
                mCallbackHandler.post(this::closeRemonClient);
            }
            break;

            default:
                break;
        }
    }

    /**
     * remon disConnect
     *
     * @param name channel
     */
    @Override
    public final void onDisconnectChannel(String name) {
        Logger.d(TAG, "onDisconnectChannel");
        // A channel disconnect from the other side closes the session with reason OTHER.
        requestClose(CloseType.OTHER);
    }

    @Override
    public final void onError(RemonException e) {
        Logger.d(TAG, "onError=" + e.getDescription());

        int errorCode = e.getErrorCode();
        // 이미 CLOSE 된 상태에선 에러 무시
        if (getState() == RemonState.CLOSE) {
            return;
        }

        if (onError != null) {
            // The user callback is posted to the main thread.
            mCallbackHandler.post(() -> onError.onError(e));
        }

        if(getRemonState() == null) {
            Logger.e(TAG, "onError: can not know the current remon state");
        } else {
            // The first record carries status, error text, code and level "error". The second call
            // uses an empty transformer, so it carries only the common device and channel fields.
            sendKafkaLog(log -> {
                log.setStatus(getRemonState().getState());
                log.setLog(e.getRemonErrorLog());
                log.setErrorCode(errorCode + "");
                log.setLogLevel("error");
            });
            sendKafkaLog(log -> {});
        }

        RemonError error = e.getRemonError();
        // These five kinds close the session with UNKNOWN; any other kind is only reported. For
        // example, a 4204 `restInitError` leads to CLOSE and then `closeRemonClient`.
        switch (error) {
            case initError:
            case iceError:
            case wsError:
            case restInitError:
            case mediaError:
                requestClose(CloseType.UNKNOWN);
                break;
            default:
                break;
        }
    }

    @Override
    public void onAudioLevelReport(CLiveAudioStatObserver.AudioLevel level) {
        // Posted so the user callback runs on the main thread.
        mCallbackHandler.post(() -> {
            if (onAudioLevel != null) {
                onAudioLevel.onReport(level);
            }
        });
    }

    @Override
    public void onStatReport(final RemonStatReport report) {
        // Both the user callback and the text view update require network availability and a set
        // `onStat` callback.
        if (isNetworkAvailable() && onStat != null) {
            mCallbackHandler.post(() -> {
                if (onStat != null) {
                    onStat.onStat(report);
                }
            });

            report.getHealthRating();

            // Updated only with an Activity context after `enableStatView` created the view.
            if ((config.context instanceof Activity) && tvStatView != null) {
                StringBuilder sb = new StringBuilder();
                sb.append("Remon State        : ").append(getState())
                        .append("\n")
                        .append("Local_FrameHeight  : ").append(report.getLocalFrameHeight())
                        .append("\n")
                        .append("Local_FrameWidth   : ").append(report.getLocalFrameWidth())
                        .append("\n")
                        .append("Local_FrameRate    : ").append(report.getLocalFrameRate())
                        .append("\n")
                        .append("--------------------------------------")
                        .append("\n")
                        .append("Remote_FrameHeight : ").append(report.getRemoteFrameHeight())
                        .append("\n")
                        .append("Remote_FrameWidth  : ").append(report.getRemoteFrameWidth())
                        .append("\n")
                        .append("Remote_FrameRate   : ").append(report.getFrameRateReceived())
                        .append("\n")
                        .append("--------------------------------------")
                        .append("\n")
                        .append("AvailableReceiveBandwidth : ").append(report.getAvailableReceiveBandwidth())
                        .append("\n")
                        .append("AvailableSendBandwidth    : ").append(report.getAvailableSendBandwidth())
                        .append("\n")
                        .append("LocalVideoFractionLost    : ").append(report.getLocalVideoFractionLost().getValue())
                        .append("\n")
                        .append("RTT                       : ").append(report.getRtt())
                        .append("\n")
                        .append("RemoteVideoFractionLost   : ").append(report.getRemoteVideoFractionLost().getValue());
                // The text is built here and applied on the main thread through the handler.
                mCallbackHandler.post(() -> tvStatView.setText(sb.toString()));
            }
        }

        // Automatic layer downgrade applies only to viewers of a video call who are not casters
        // and not in a conference. A channel must be set, since its type is read here.
        if (config.isCaster || !config.videoCall || getChannel().getType() != ChannelType.VIEWER || config.isConference()) {
            // do nothing
        } else {
            mCallbackHandler.post(() -> {
                // Each report with zero received frame rate moves one step: HIGH to MEDIUM, MEDIUM
                // to LOW, LOW to "BAD". For example, three zero reports from HIGH end at "BAD".
                // "BAD" hits the default branch, so nothing further happens, and this class never
                // steps back up.
                if (report.getFrameRateReceived() == 0) {
                    switch (currentSimulcastLevel) {
                        case SIMULCAST_HIGH:
                            switchSimulcastLayer(SIMULCAST_MEDIUM);
                            break;
                        case SIMULCAST_MEDIUM:
                            switchSimulcastLayer(SIMULCAST_LOW);
                            break;
                        case SIMULCAST_LOW:
                            currentSimulcastLevel = "BAD";
                            Logger.w(TAG, "The network condition is too bad. Please reconnect to another network.");
                            break;
                        default:
                            break;
                    }
                }
            });
        }
    }

    /**
     * 카메라 변경 완료 후 callback
     *
     * @param isSuccess : 성공여부
     */
    @Override
    public final void onCameraSwitchDone(boolean isSuccess) {
        // Posted so the user callback runs on the main thread.
        mCallbackHandler.post(() -> {
            if (onSwitchCameraDone != null) {
                onSwitchCameraDone.onSwitchCameraDone(isSuccess);
            }
        });
    }

    /**
     * call, cast설정값, state 등 전송
     * @param log transformer filling the log
     */
    public final void sendKafkaLog(KafkaLogTransformer log) {
        // Common fields are filled first and the transformer runs last, so it may overwrite them.
        // The JSON is handed to `Api.Companion.sendLog` under "log".
        KafkaLog kafkaLog = new KafkaLog();

        kafkaLog.setOs("android");
        kafkaLog.setOsVersion(String.valueOf(Env.osVersion));
        kafkaLog.setDevice(Env.device);
        // Any connection other than Wi-Fi is labelled "LTE".
        kafkaLog.setNetworkType((NetUtils.isWifi(config.context)) ? "Wifi" : "LTE");
        kafkaLog.setSvcId(config.getServiceId());

        // Carrier and channel fields are filled only when known; before a channel is set, the
        // record has no channel id or type.
        if (Env.getCarrier() != null) {
            kafkaLog.setCarrier(Env.getCarrier());
        }

        if (getChannel() != null) {
            kafkaLog.setChId(getChannel().getId());
            kafkaLog.setChType(getChannel().getType().toString());
        }

        log.transform(kafkaLog);

        Api.Companion.sendLog("log", kafkaLog.getJsonKafkaLog());

    }

    public void addAudioLevelObserver() {
        // Starts reporting immediately; the COMPLETE branch also starts it.
        mAudioLevelObserver = new CLiveAudioStatObserver(this);
        mAudioLevelObserver.startReport();
    }


    public boolean isNetworkAvailable() {
        return NetUtils.isNetworkAvailable(config.context);
    }

    public String getNetworkTypeForInit() {
        return NetUtils.getNetworkTypeForInit(config.context);
    }

    public String getIdentity() {
        return mIdentity.toString();
    }

    @Override
    public Context getContext() {
        return config.context;
    }

    public int getOsVersion() {
        return Env.osVersion;
    }


    public String getDevice() {
        return Env.device;
    }


    public String getCarrier() {
        return Env.getCarrier();
    }


    public String getLocation() {
        return Env.getLocation();
    }

    public List<FractionLost> getAudioFractionLost() {
        return mAudioFractionLost;
    }

    public void setAudioFractionLost(List<FractionLost> audioFractionLost) {
        mAudioFractionLost = audioFractionLost;
    }

    public List<FractionLost> getVideoFractionLost() {
        return mVideoFractionLost;
    }

    public void setVideoFractionLost(List<FractionLost> videoFractionLost) {
        mVideoFractionLost = videoFractionLost;
    }

    public boolean isMaster() {
        return isMaster;
    }

    public void setMaster(boolean master) {
        isMaster = master;
    }

    public boolean isClosing() {
        return isClosing;
    }

    public void setClosing(boolean closing) {
        isClosing = closing;
    }

    public SessionDescription getPresdp() {
        return mSessionDescription;
    }

    public void setPresdp(SessionDescription sessionDescription) {
        mSessionDescription = sessionDescription;
    }

    public Channel getChannel() {
        return mChannel;
    }

    public void setChannel(Channel channel) {
        mChannel = channel;
    }

    public SignalWebSocketClient getWebSocketClient() {
        return mWebSocketClient;
    }

    public void setWebSocketClient(SignalWebSocketClient webSocketClient) {
        mWebSocketClient = webSocketClient;
    }

    /**
     * May return null before any instance ran `initRemon`. `getRootEglBase` creates the context on
     * demand instead.
     */
    public EglBase getEglBase() {
        return sRootEglBase;
    }

    public static EglBase getRootEglBase() {
        if (sRootEglBase == null) {
            sRootEglBase = EglBase.create();
        }
        return sRootEglBase;
    }

    public PeerConnectionMediaManager getMediaManager() {
        return mMediaManager;
    }

    public void setMediaManager(PeerConnectionMediaManager mediaManager) {
        mMediaManager = mediaManager;
    }

    public PeerConnectionManager getPeerConnectionManager() {
        return mPeerConnectionManager;
    }

    public void setPeerConnectionManager(PeerConnectionManager peerConnectionManager) {
        mPeerConnectionManager = peerConnectionManager;
    }

    public RemonState getState() {
        return mRemonState;
    }

    public RemonState getRemonState() {
        return mRemonState;
    }

    /**
     * A state change notifies `onStateChange` only when the value differs, so, for example, the
     * INIT setup runs once per transition into INIT.
     */
    public void setRemonState(RemonState remonState) {
        if (mRemonState != remonState) {
            mRemonState = remonState;
            onStateChange(remonState);
        }
    }

    public void requestClose(CloseType type) {
        // Once CLOSE is reached, later requests are ignored, so the first recorded reason is the
        // one `closeRemonClient` reports.
        if (mRemonState == RemonState.CLOSE)
            return;
        // The reason is stored before the state change because the CLOSE branch posts the teardown
        // that reads it.
        setCloseType(type);
        setRemonState(RemonState.CLOSE);
    }

    public RemonStatObserver getStatObserver() {
        return mStatObserver;
    }

    public void setStatObserver(RemonStatObserver statObserver) {
        mStatObserver = statObserver;
    }

    public CLiveAudioStatObserver getAudioLevelObserver() {
        return mAudioLevelObserver;
    }

    public Bitmap getLocalCapture() {
        return localCapture;
    }

    public void setLocalCapture(Bitmap localCapture) {
        this.localCapture = localCapture;
    }

    public CloseType getCloseType() {
        return mCloseType;
    }

    public void setCloseType(CloseType closeType) {
        mCloseType = closeType;
    }

    @Override
    public List<IceServer> getIceServers() {
        return iceServers;
    }

    public void setIceServers(List<IceServer> iceServers) {
        this.iceServers = iceServers;
    }

    @Deprecated
    public String getNetworkType() {
        return mNetworkType;
    }

    @Deprecated
    public void setNetworkType(String networkType) {
        mNetworkType = networkType;
    }

    @Override
    public String toString() {
        // Combines the class name with the hash of the per-instance UUID, so log lines from
        // different instances can be told apart.
        return this.getClass().getSimpleName() + "@" + Integer.toHexString(mIdentity.hashCode());
    }

    /**
     * Callback used by `sendKafkaLog` to fill the event-specific fields after the common ones.
     */
    public interface KafkaLogTransformer {
        void transform(KafkaLog log);
    }

    /**
     * Constant OS name, matching the value `sendKafkaLog` writes into every record.
     */
    public String getOs() {
        return "android";
    }
}
