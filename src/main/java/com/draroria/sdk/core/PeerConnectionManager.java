/*
 * Manages one WebRTC peer connection for the SDK client. It builds a static PeerConnectionFactory
 * shared by all instances, creates the connection with ICE servers and local media, and runs
 * offer/answer negotiation, rewriting SDP text for bitrate and codec order on both local and
 * remote descriptions. createPeerConnectionFactory must run before createPeerConnection, which
 * needs mConfig and the static factory. Most steps run on a single-thread scheduled executor, and
 * the two observers feed WebRTC callbacks back into it. Remote ICE candidates wait in a queue
 * until both descriptions are set. checkPeerConnectionError reports the first error, then latches
 * a flag that makes later steps return early.
 */
package com.draroria.sdk.core;

import android.content.Context;
import android.os.ParcelFileDescriptor;
import android.util.Log;

import com.draroria.sdk.Config;
import com.draroria.sdk.RemonClient;
import com.draroria.sdk.RemonError;
import com.draroria.sdk.RemonException;
import com.draroria.sdk.RemonState;
import com.draroria.sdk.data.AudioType;
import com.draroria.sdk.data.ChannelType;
import com.draroria.sdk.data.IceServer;
import com.draroria.sdk.util.Logger;
import com.draroria.sdk.util.RemondroidUtils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;
import org.webrtc.DataChannel;
import org.webrtc.DefaultVideoDecoderFactory;
import org.webrtc.DefaultVideoEncoderFactory;
import org.webrtc.EglBase;
import org.webrtc.IceCandidate;
import org.webrtc.Logging;
import org.webrtc.MediaConstraints;
import org.webrtc.MediaStream;
import org.webrtc.MediaStreamTrack;
import org.webrtc.PeerConnection;
import org.webrtc.PeerConnectionFactory;
import org.webrtc.RtpParameters;
import org.webrtc.RtpReceiver;
import org.webrtc.RtpSender;
import org.webrtc.SdpObserver;
import org.webrtc.SessionDescription;
import org.webrtc.SoftwareVideoDecoderFactory;
import org.webrtc.SoftwareVideoEncoderFactory;
import org.webrtc.StatsObserver;
import org.webrtc.VideoDecoderFactory;
import org.webrtc.VideoEncoderFactory;
import org.webrtc.audio.AudioDeviceModule;

public class PeerConnectionManager {

	private static final String TAG = "PeerConnectionManager";
	private static final String AUDIO_CODEC_OPUS = "opus";
	private static final String AUDIO_CODEC_ISAC = "ISAC";
	private static final String VIDEO_CODEC_VP8 = "VP8";
	private static final String VIDEO_CODEC_VP9 = "VP9";
	private static final String VIDEO_CODEC_H264 = "H264";
	private static final String VIDEO_CODEC_H264_BASELINE = "H264 Baseline";
	private static final String VIDEO_CODEC_H264_HIGH = "H264 High";
	/**
	 * Video start bitrate parameter; setStartBitrate writes its value in kbps, unconverted.
	 */
	private static final String VIDEO_CODEC_PARAM_START_BITRATE = "x-google-start-bitrate";
	/**
	 * Opus bitrate parameter; every writer multiplies the kbps config value by BPS_IN_KBPS, so 64
	 * is written as 64000.
	 */
	private static final String AUDIO_CODEC_PARAM_BITRATE = "maxaveragebitrate";
	private static final String MAX_VIDEO_WIDTH_CONSTRAINT = "maxWidth";
	private static final String MIN_VIDEO_WIDTH_CONSTRAINT = "minWidth";
	private static final String MAX_VIDEO_HEIGHT_CONSTRAINT = "maxHeight";
	private static final String MIN_VIDEO_HEIGHT_CONSTRAINT = "minHeight";
	private static final String MAX_VIDEO_FPS_CONSTRAINT = "maxFrameRate";
	private static final String MIN_VIDEO_FPS_CONSTRAINT = "minFrameRate";
	static final String AUDIO_ECHO_CANCELLATION_CONSTRAINT = "googEchoCancellation";
	static final String AUDIO_NOISE_SUPPRESSION_CONSTRAINT = "googNoiseSuppression";
	static final String AUDIO_LEVEL_CONTROL_CONSTRAINT = "levelControl";
	static final String AUDIO_AUTO_GAIN_CONTROL_CONSTRAINT = "googAutoGainControl";
	static final String AUDIO_HIGH_PASS_FILTER_CONSTRAINT = "googHighpassFilter";
	static final String AUDIO_TYPING_NOISE_DETECTION = "googTypingNoiseDetection";
	static final String DTLS_SRTP_KEY_AGREEMENT_CONSTRAINT = "DtlsSrtpKeyAgreement";
	private static final String VIDEO_VP8_INTEL_HW_ENCODER_FIELDTRIAL = "WebRTC-IntelVP8/Enabled/";
	private static final String DISABLE_WEBRTC_AGC_FIELDTRIAL = "WebRTC-Audio-MinimizeResamplingOnMobile/Enabled/";
	private static final String RTCEVENTLOG_OUTPUT_DIR_NAME = "rtc_event_log";
	private static final int BPS_IN_KBPS = 1000;
	private static final String VIDEO_FLEXFEC_FIELDTRIAL = "WebRTC-FlexFEC-03-Advertised/Enabled/WebRTC-FlexFEC-03/Enabled/";
	private static final String VIDEO_TRACK_TYPE = "video";
	private Context mContext;
	/**
	 * Static, so one factory serves every manager in the process; closeInternal leaves it in place
	 * and later managers reuse it.
	 */
	public static PeerConnectionFactory sPeerConnectionFactory;
	private PeerConnection mPeerConnection;
	private final PeerConnectionObserver pcObserver = new PeerConnectionObserver();
	private final SDPObserver sdpObserver = new SDPObserver();
	/**
	 * Single thread, so queued tasks run one at a time in submission order, and SDP steps,
	 * candidate queueing and error latching never interleave with each other.
	 */
	private final ScheduledExecutorService mExecutor;
	private SessionDescription mLocalSdp;
	/**
	 * True after createOffer or createBroadcastOffer, false after createAnswer and on connection
	 * creation; onSetSuccess uses it to choose the next negotiation step.
	 */
	private boolean mIsInitiator;
	private boolean mIsPreferIsac;
	/**
	 * Latched by checkPeerConnectionError; nearly every entry point and executor task returns
	 * early while it is set. createPeerConnectionFactory and closeInternal clear it.
	 */
	private boolean mIsPeerConnectionError;
	/**
	 * Set by addLocalStream; setVideoMaxBitrate does nothing while it is null, for example for
	 * viewers.
	 */
	private RtpSender mLocalVideoSender;
	private String mPreferredVideoCodec;
	/**
	 * Null means remote candidates go straight to the connection; a list means they are held. Each
	 * new connection gets a fresh list, and onSetSuccess flushes it and sets it back to null once
	 * both descriptions are in place.
	 */
	private LinkedList<IceCandidate> mQueuedRemoteCandidates = null;
	private Config mConfig;
	private ParcelFileDescriptor mAecDumpFileDescriptor;

	private RemonClient remonClient;
	/**
	 * Last ICE state seen. It starts at CHECKING so the first DISCONNECTED counts as a change, and
	 * the delayed disconnect check reads it to see whether the state has since moved on.
	 */
	private PeerConnection.IceConnectionState mCurrentIceConnectionState = PeerConnection.IceConnectionState.CHECKING;

	/**
	 * Only the executor is built here; config, context and factory stay unset until
	 * createPeerConnectionFactory runs.
	 */
	public PeerConnectionManager(RemonClient remonClient) {
		Logger.v(TAG, "PeerConnectionManager constructor is called");
		this.remonClient = remonClient;
		this.mExecutor = Executors.newSingleThreadScheduledExecutor();
	}

	public void close() {
		closeInternal();
	}

	/**
	 * Resets per-connection flags and the candidate queue and reads config and the application
	 * context before building the factory; it must precede createPeerConnection.
	 */
	public void createPeerConnectionFactory() {
		Logger.d(TAG, "createPeerConnectionFactory is called");
		this.mConfig = remonClient.getConfig();
		this.mContext = remonClient.getContext().getApplicationContext();
		this.mPeerConnection = null;
		this.mIsPreferIsac = false;
		this.mIsPeerConnectionError = false;
		this.mQueuedRemoteCandidates = null;

		createPeerConnectionFactoryInternal(mContext);
	}

	/*
	Create video and audio data factory
	 */
	private void createPeerConnectionFactoryInternal(Context context) {
		Logger.v(TAG, "createPeerConnectionFactoryInternal: is called");
		Logger.d(TAG, "createPeerConnectionFactoryInternal: Use video: " + this.mConfig.isVideoCall());

		// VP8 is the default. A config value of "VP9" gives VP9, while "H264" or "H264 High" gives
		// plain H264, the name matched against rtpmap lines. Any other value, including "H264
		// Baseline", stays VP8.
		this.mPreferredVideoCodec = VIDEO_CODEC_VP8;
		if (this.mConfig.isVideoCall()) {
			if (this.mConfig.getVideoCodec() != null) {
				if (this.mConfig.getVideoCodec().equals(VIDEO_CODEC_VP9)) {
					this.mPreferredVideoCodec = VIDEO_CODEC_VP9;
				} else if (this.mConfig.getVideoCodec().equals(VIDEO_CODEC_H264) || this.mConfig.getVideoCodec().equals(VIDEO_CODEC_H264_HIGH)) {
					this.mPreferredVideoCodec = VIDEO_CODEC_H264;
				}
			}
		}
		Logger.d(TAG, "createPeerConnectionFactoryInternal: Pereferred video codec: " + mPreferredVideoCodec);
		// Exact, case-sensitive match, so a null audio codec simply yields false.
		mIsPreferIsac = AUDIO_CODEC_ISAC.equals(mConfig.getAudioCodec());

		// The factory is static and shared by every instance. Once it exists this returns early;
		// the codec choice and ISAC preference above are still this instance's own.
		if (sPeerConnectionFactory != null) {
			Logger.w(TAG, "createPeerConnectionFactoryInternal : PeerConnection is already exist");
			return;
		}

		AudioDeviceModule adm = remonClient.getMediaManager().createLegacyAudioDevice(remonClient.getConfig(), null);

		// High profile is only requested when the configured codec is exactly "H264 High", and it
		// only reaches the hardware-capable encoder factory built below.
		final boolean enableH264HighProfile = VIDEO_CODEC_H264_HIGH.equals(mConfig.videoCodec);
		final VideoEncoderFactory encoderFactory;
		final VideoDecoderFactory decoderFactory;

		Logger.d(TAG, "createPeerConnectionFactoryInternal: video codec HW Acceleratio=" + mConfig.videoCodecHwAcceleration + ", simulcast=" + mConfig.isSimulcast());
		// With hardware acceleration, simulcast still forces the software encoder, while decoding
		// uses the default factory bound to the client's EGL context. Without acceleration, both
		// sides are software.
		if (mConfig.videoCodecHwAcceleration) {
			if (mConfig.isSimulcast()) {
				Logger.d(TAG, "create SoftwareVideoEncoderFactory");
				encoderFactory = new SoftwareVideoEncoderFactory();
			} else {
				Logger.d(TAG, "create DefaultVideoEncoderFactory");
				encoderFactory = new DefaultVideoEncoderFactory(remonClient.getEglBase().getEglBaseContext(), true, enableH264HighProfile);
			}
			decoderFactory = new DefaultVideoDecoderFactory(remonClient.getEglBase().getEglBaseContext());
		} else {
			encoderFactory = new SoftwareVideoEncoderFactory();
			decoderFactory = new SoftwareVideoDecoderFactory();
		}

		// The internal tracer is enabled only when tracing is configured; otherwise default
		// options are used.
		final PeerConnectionFactory.InitializationOptions initializationOptions =
				mConfig.isTracing()
						? PeerConnectionFactory.InitializationOptions.builder(context).setEnableInternalTracer(true).createInitializationOptions()
						: PeerConnectionFactory.InitializationOptions.builder(context).createInitializationOptions();

		// Global initialization has to happen before the builder below can create a factory.
		PeerConnectionFactory.initialize(initializationOptions);

		sPeerConnectionFactory = PeerConnectionFactory.builder().setOptions(null).setAudioDeviceModule(adm).setVideoEncoderFactory(encoderFactory).setVideoDecoderFactory(decoderFactory).createPeerConnectionFactory();

		Logger.d(TAG, "Peer connection factory created.");
		adm.release();
	}

	/**
	 * Converts SDK ICE server entries into WebRTC ones, turning a null username or credential into
	 * an empty string; an empty list yields a configuration with no ICE servers.
	 */
	public void createPeerConnection(List<IceServer> iceServers) {
		Logger.v(TAG, "createPeerConnection is called");

		List<PeerConnection.IceServer> peerIceServers = new ArrayList<>();
		for (IceServer iceServer : iceServers) {
			peerIceServers.add(PeerConnection.IceServer.builder(iceServer.getUrls()).setUsername((iceServer.getUsername() == null) ? "" : iceServer.getUsername()).setPassword((iceServer.getCredential() == null) ? "" : iceServer.getCredential()).createIceServer());

		}
		createCapturerAndPeerConnection(peerIceServers);
	}

	private void createCapturerAndPeerConnection(List<PeerConnection.IceServer> iceServers) {
		Logger.v(TAG, "createCapturerAndPeerConnection is called");
		Logger.d(TAG, "createCapturerAndPeerConnection: iceServers=" + iceServers.size());
		// Create video capturer
		if (remonClient.getChannel().getType() != ChannelType.VIEWER) {
			Logger.d(TAG, "createPeerConnection: create video capturer");
			try {
				remonClient.getMediaManager().createVideoCapturer();
			} catch (RemonException rme) {
				if (remonClient != null) {
					remonClient.onError(rme);
				}
				return;
			}
		}

		// Media constraints are prepared before the connection exists. Any RuntimeException from
		// either step is reported as iceError 4230 instead of propagating.
		try {
			remonClient.getMediaManager().createMediaConstraintsInternal();
			createPeerConnectionInternal(remonClient.getEglBase().getEglBaseContext(), iceServers);
		} catch (RuntimeException e) {
			Log.w(TAG, e);
			RemondroidUtils.error(this.remonClient, e, RemonError.iceError, 4230, "createPeerConnection is failed");
		}
	}

	private void createPeerConnectionInternal(EglBase.Context renderEGLContext, List<PeerConnection.IceServer> iceServers) {
		// Returns without a connection when the factory was never built or an error is latched.
		if (sPeerConnectionFactory == null || mIsPeerConnectionError) {
			Logger.e(TAG, "createPeerConnectionInternal: Peerconnection factory is not created");
			return;
		}
		Logger.d(TAG, "createPeerConnectionInternal: Create peer connection.");
		PeerConnection.RTCConfiguration rtcConfig = createRtcConfiguration(iceServers);

		// The observer is attached here, so every ICE and stream event for this connection arrives
		// through pcObserver.
		mPeerConnection = sPeerConnectionFactory.createPeerConnection(rtcConfig, pcObserver);
		// A fresh list makes remote candidates that arrive before negotiation finishes wait in the
		// queue.
		mQueuedRemoteCandidates = new LinkedList<>();

		// The connection starts as answerer until an offer is requested.
		this.mIsInitiator = false;

		// Enable Webrtc native debug.
		if (remonClient.getConfig().logLevel < 2) {
			Logging.enableLogToDebugOutput(Logging.Severity.LS_INFO);
		} else {
			Logging.enableLogToDebugOutput(Logging.Severity.LS_WARNING);
			Logger.d(TAG, "createPeerConnectionInternal: NativeLogging level:" + Logging.Severity.LS_INFO);
		}

		Logger.d(TAG, "createPeerConnectionInternal: channel type=" + remonClient.getChannel().getType());

		// Only sending sides attach a local stream and, when enabled, start the AEC dump.
		if (remonClient.getChannel().getType() != ChannelType.VIEWER) {
			MediaStream mediaStream = remonClient.getMediaManager().createLocalMediaStream(sPeerConnectionFactory);
			if (mediaStream != null) {
				addLocalStream(mediaStream);
			}

			if (mConfig.isAecDump()) {
				startAecDump(remonClient.getConfig().getAecDumpFilePath());
			}
		}
		Logger.d(TAG, "createPeerConnectionInternal: Peer connection created.");
	}

	/**
	 * Builds a new connection from fresh ICE servers on the existing factory and a new candidate
	 * queue. Unlike createPeerConnection, it creates no capturer, builds no constraints, starts no
	 * AEC dump and leaves mIsInitiator as it was.
	 */
	public void recreatePeerConnection(List<IceServer> iceServers) {
		Logger.d(TAG, "recreatePeerConnection");
		if (sPeerConnectionFactory == null || mIsPeerConnectionError) {
			Logger.e(TAG, "recreatePeerConnection: Peerconnection factory is not created");
			return;
		}

		List<PeerConnection.IceServer> peerIceServers = new ArrayList<>();
		for (IceServer iceServer : iceServers) {
			peerIceServers.add(PeerConnection.IceServer.builder(iceServer.getUrls()).setUsername((iceServer.getUsername() == null) ? "" : iceServer.getUsername()).setPassword((iceServer.getCredential() == null) ? "" : iceServer.getCredential()).createIceServer());
		}

		PeerConnection.RTCConfiguration rtcConfig = createRtcConfiguration(peerIceServers);
		mPeerConnection = sPeerConnectionFactory.createPeerConnection(rtcConfig, pcObserver);
		mQueuedRemoteCandidates = new LinkedList<>();

		if (mPeerConnection != null) {
			if (remonClient != null && remonClient.getChannel().getType() != ChannelType.VIEWER) {
				MediaStream mediaStream = remonClient.getMediaManager().createLocalMediaStream(sPeerConnectionFactory);
				if (mediaStream != null) {
					addLocalStream(mediaStream);
				}
			}
		}

		Logger.d(TAG, "recreatePeerConnection: Peer connection created.");
	}

	/**
	 * Adds the whole stream, then scans the senders for a video track; if several carry video, the
	 * last one found is kept.
	 */
	private void addLocalStream(MediaStream mediaStream) {
		mPeerConnection.addStream(mediaStream);
		for (RtpSender sender : mPeerConnection.getSenders()) {
			if (sender.track() != null && MediaStreamTrack.VIDEO_TRACK_KIND.equals(sender.track().kind())) {
				mLocalVideoSender = sender;
			}
		}
	}

	/**
	 * Immutable settings for a data channel; only id is visible outside the package.
	 */
	public static class DataChannelParameters {
		final boolean ordered;
		final int maxRetransmitTimeMs;
		final int maxRetransmits;
		final String protocol;
		final boolean negotiated;
		public final int id;

		public DataChannelParameters(boolean ordered, int maxRetransmitTimeMs, int maxRetransmits, String protocol, boolean negotiated, int id) {
			this.ordered = ordered;
			this.maxRetransmitTimeMs = maxRetransmitTimeMs;
			this.maxRetransmits = maxRetransmits;
			this.protocol = protocol;
			this.negotiated = negotiated;
			this.id = id;
		}
	}

	/**
	 * TCP candidates are disabled, all media is bundled on one transport with RTCP multiplexed,
	 * candidates keep being gathered after the first round, certificates use ECDSA, and DTLS-SRTP
	 * is enabled.
	 */
	private PeerConnection.RTCConfiguration createRtcConfiguration(List<PeerConnection.IceServer> iceServers) {
		PeerConnection.RTCConfiguration rtcConfig = new PeerConnection.RTCConfiguration(iceServers);
		rtcConfig.tcpCandidatePolicy = PeerConnection.TcpCandidatePolicy.DISABLED;
		rtcConfig.bundlePolicy = PeerConnection.BundlePolicy.MAXBUNDLE;
		rtcConfig.rtcpMuxPolicy = PeerConnection.RtcpMuxPolicy.REQUIRE;
		rtcConfig.continualGatheringPolicy = PeerConnection.ContinualGatheringPolicy.GATHER_CONTINUALLY;
		rtcConfig.keyType = PeerConnection.KeyType.ECDSA;
		rtcConfig.disableIpv6 = false;
		rtcConfig.enableDscp = false;
		rtcConfig.enableDtlsSrtp = true;
		return rtcConfig;
	}

	/**
	 * Opens the file read-write, creating or truncating it, and hands its descriptor to the
	 * factory. The descriptor is kept so closeInternal can close it. An open failure is only
	 * logged, and the call goes on without a dump.
	 */
	private void startAecDump(String aecDumpFilePath) {
		try {
			mAecDumpFileDescriptor = ParcelFileDescriptor
					.open(new File(aecDumpFilePath),
							ParcelFileDescriptor.MODE_READ_WRITE | ParcelFileDescriptor.MODE_CREATE | ParcelFileDescriptor.MODE_TRUNCATE);
			sPeerConnectionFactory.startAecDump(mAecDumpFileDescriptor.getFd(), -1);
		} catch (IOException e) {
			Logger.e(TAG, "startAecDump: Can not open aecdump file", e);
		}
	}

	/**
	 * Stops the AEC dump before closing its descriptor, closes the connection, logs the close,
	 * then clears per-connection state. The static factory, the executor and mConfig are left as
	 * they are.
	 */
	private void closeInternal() {
		if (sPeerConnectionFactory != null && mConfig.isAecDump()) {
			sPeerConnectionFactory.stopAecDump();

			if (mAecDumpFileDescriptor != null) {
				try {
					mAecDumpFileDescriptor.close();

				} catch (IOException io) {
					Logger.e(TAG, io.toString());
				}

				mAecDumpFileDescriptor = null;
			}
		}

		Logger.d(TAG, "closeInternal: Closing peer connection.");

		if (mPeerConnection != null) {
			mPeerConnection.close();
			mPeerConnection = null;
		}

		if (remonClient != null) {
			remonClient.sendKafkaLog(log -> {
				log.setLog("remon is closed softly");
				log.setStatus(RemonState.CLOSE.getState());
				log.setLogLevel("info");
			});
		}

		mContext = null;
		mIsPreferIsac = false;
		mIsPeerConnectionError = false;
		mQueuedRemoteCandidates = null;
		mLocalSdp = null;
		mLocalVideoSender = null;
		Logger.d(TAG, "closeInternal: Closing peer connection done.");
	}

	/**
	 * Queued on the executor. The offer arrives in sdpObserver.onCreateSuccess, which edits it and
	 * sets it as local description.
	 */
	public void createOffer() {
		Logger.d(TAG, "createOffer is called");
		mExecutor.execute(() -> {
			if (mPeerConnection == null || mIsPeerConnectionError) {
				return;
			}
			Logger.d(TAG, "PC Create OFFER");
			mIsInitiator = true;
			remonClient.setMaster(false);

			// Uses the media manager's shared constraints object directly, unlike the broadcast
			// offer, which copies them.
			MediaConstraints sdpMediaConstraints = remonClient.getMediaManager().sdpMediaConstraints;
			mPeerConnection.createOffer(sdpObserver, sdpMediaConstraints);
		});
	}

	/**
	 * Same flow as createOffer, but with broadcast constraints plus VAD and optional simulcast
	 * pairs.
	 */
	public void createBroadcastOffer() {
		Logger.d(TAG, "createOffer for broadcast is called");
		mExecutor.execute(() -> {
			if (mPeerConnection == null || mIsPeerConnectionError) {
				return;
			}
			Logger.d(TAG, "PC Create OFFER");
			mIsInitiator = true;
			remonClient.setMaster(false);
			MediaConstraints mediaConstraints = new MediaConstraints();
			mediaConstraints.mandatory.addAll(remonClient.getMediaManager().sdpBroadcastMediaConstraints.mandatory);
			// VAD is off for MUSIC and on otherwise. These pairs go on a copy of the media
			// manager's constraints, so each offer has them once.
			if (mConfig.getAudioType() == AudioType.MUSIC) {
				mediaConstraints.mandatory.add(new MediaConstraints.KeyValuePair("VoiceActivityDetection", "false"));
			} else {
				mediaConstraints.mandatory.add(new MediaConstraints.KeyValuePair("VoiceActivityDetection", "true"));
			}

			// Three simulcast layers are requested only when simulcast is on and the channel is
			// BROADCAST or ROOM.
			if (mConfig.isSimulcast() && (remonClient.getChannel().getType() == ChannelType.BROADCAST || remonClient.getChannel().getType() == ChannelType.ROOM)) {
				Logger.d(TAG, "add googNumSimulcastLayers");
				mediaConstraints.mandatory.add(new MediaConstraints.KeyValuePair("googNumSimulcastLayers", "3"));
			}

			mPeerConnection.createOffer(sdpObserver, mediaConstraints);
		});
	}

	/**
	 * Only called from onSetSuccess after a remote offer is set. The answer comes back through
	 * onCreateSuccess like an offer.
	 */
	private void createAnswer() {
		mExecutor.execute(() -> {
			if (mPeerConnection == null || mIsPeerConnectionError) {
				return;
			}
			Logger.d(TAG, "PC create ANSWER");
			mIsInitiator = false;
			MediaConstraints sdpMediaConstraints = remonClient.getMediaManager().sdpMediaConstraints;

			mPeerConnection.createAnswer(sdpObserver, sdpMediaConstraints);
		});
	}

	/**
	 * Runs on the caller's thread and takes a JSON object with "type" and "sdp" fields. It
	 * rewrites bandwidth and codec lines and then sets the result as the remote description; a
	 * JSON error is reported as iceError 4244.
	 */
	public void setRemoteDescription(String description) {
		Logger.d(TAG, "setRemoteDescription: SDP is come in");

		try {
			// Both rewrites run on the raw JSON text before parsing. adjustLocalSdpBandwidth
			// handles both real and escaped line breaks.
			description = removeAudioBandwidth(description);
			description = adjustLocalSdpBandwidth(description);
			JSONObject jsonOfferSDP = new JSONObject(description);
			String type = jsonOfferSDP.optString("type");
			Logger.d(TAG, "setRemoteDescription: SDP type=" + type);
			SessionDescription sdp = new SessionDescription(SessionDescription.Type.fromCanonicalForm(type), jsonOfferSDP.getString("sdp"));

			// For MUSIC, opus fmtp lines are dropped from the parsed SDP and one is inserted after
			// the opus rtpmap, with the bitrate in bps. Example: an audio start bitrate of 64 gives
			// maxaveragebitrate=64000.
			if (mConfig.getAudioType() == AudioType.MUSIC) {
				String sdpDescription = removeUseInbandFEC(sdp.description);
				String newDescription = sdpDescription.replace("opus/48000/2", "opus/48000/2\r\na=fmtp:" + getCodecRtpMap(sdp.description) + " " + AUDIO_CODEC_PARAM_BITRATE + "=" + mConfig.getAudioStartBitrate() * BPS_IN_KBPS + ";stereo=1;cbr=1;minptime=20");

				sdp = new SessionDescription(sdp.type, newDescription);
			}

			// Parsing happens before this check, so a malformed message is reported even when no
			// connection exists.
			if (mPeerConnection == null || mIsPeerConnectionError) {
				return;
			}
			String sdpDescription = sdp.description;

			// Moves ISAC payload types to the front of the audio m-line.
			if (mIsPreferIsac) {
				sdpDescription = preferCodec(sdpDescription, AUDIO_CODEC_ISAC, true);
			}

			// Adds a video b=AS line only when none directly follows the mid line. With a video
			// start bitrate of 1000, "a=mid:video\r\n" becomes "a=mid:video\r\nb=AS:1000\r\n".
			if (!sdpDescription.contains("a=mid:video\r\nb=AS:")) {
				sdpDescription = sdpDescription.replace("a=mid:video\r\n", "a=mid:video\r\n" + "b=AS:" + mConfig.getVideoStartBitrate() + "\r\n");
			}

			// removeAudioBandwidth stripped any b=AS after the audio mid line, so the configured
			// audio bitrate replaces it here.
			if (!sdpDescription.contains("a=mid:audio\r\nb=AS:")) {
				sdpDescription = sdpDescription.replace("a=mid:audio\r\n", "a=mid:audio\r\n" + "b=AS:" + mConfig.getAudioStartBitrate() + "\r\n");
			}

			// For example, with 64 an existing opus fmtp line gets "; maxaveragebitrate=64000";
			// zero or a negative value skips this.
			if (mConfig.getAudioStartBitrate() > 0) {
				sdpDescription = setStartBitrate(AUDIO_CODEC_OPUS, false, sdpDescription, mConfig.getAudioStartBitrate());
			}

			Logger.d(TAG, "Set remote SDP : type=" + sdp.type);
			SessionDescription newSdp = new SessionDescription(sdp.type, sdpDescription);
			// Completion arrives in sdpObserver.onSetSuccess, which creates an answer or flushes
			// queued candidates, depending on the role.
			mPeerConnection.setRemoteDescription(sdpObserver, newSdp);
		} catch (JSONException e) {
			Log.w(TAG, e);
			RemondroidUtils.error(remonClient, e, RemonError.iceError, 4244, "error during parse sdp");
		}
	}

	/**
	 * Deletes each b=AS line that directly follows the audio mid line. The match ends at the
	 * digits, so "a=mid:audio\r\nb=AS:32\r\nc=x" becomes "a=mid:audio\r\nc=x".
	 */
	private String removeAudioBandwidth(String description) {
		String pattern = "a=mid:audio\r\nb=AS:(\\d+)";
		String repTaget = "a=mid:audio";

		Pattern p = Pattern.compile(pattern);
		Matcher m = p.matcher(description);

		if (m.find()) {
			return m.replaceAll(repTaget);
		}
		return description;
	}

	/**
	 * Returns the payload type of the first opus rtpmap line, or null if there is none;
	 * "a=rtpmap:111 opus/48000/2" yields "111".
	 */
	private String getCodecRtpMap(String sdpDescription) {
		String[] lines = sdpDescription.split("\r\n");
		String codecRtpMap = null;
		String regex = "^a=rtpmap:(\\d+) " + AUDIO_CODEC_OPUS + "(/\\d+)+[\r]?$";
		Pattern codecPattern = Pattern.compile(regex);

		for (String line : lines) {
			Matcher codecMatcher = codecPattern.matcher(line);

			if (codecMatcher.matches()) {
				codecRtpMap = codecMatcher.group(1);
				break;
			}
		}
		return codecRtpMap;
	}

	/**
	 * Drops every line containing "a=fmtp:" plus the opus payload type, whatever its parameters.
	 * It returns the input unchanged when there is no opus rtpmap; otherwise every kept line ends
	 * with CRLF.
	 */
	private String removeUseInbandFEC(String sdpDescription) {
		String codecRtpMap = getCodecRtpMap(sdpDescription);
		if (codecRtpMap == null) {
			return sdpDescription;
		}

		String[] lines = sdpDescription.split("\r\n");
		String fmtpPattern = "a=fmtp:" + codecRtpMap;
		StringBuilder newSdpDescription = new StringBuilder();

		for (String line : lines) {
			if (!line.contains(fmtpPattern)) {
				newSdpDescription.append(line).append("\r\n");
			}
		}

		return newSdpDescription.toString();
	}

	/**
	 * Parsing happens on the caller's thread, and a missing field raises JSONException, reported
	 * as 4246. The candidate is queued or applied on the executor, and the log record is sent even
	 * if the task later drops it.
	 */
	public void addIceCandidate(String candidate) {
		Logger.v(TAG, "Candidate is come in: " + candidate);
		try {
			JSONObject messageWrapper = new JSONObject(candidate);
			final IceCandidate remoteCandidate = new IceCandidate(messageWrapper.getString("sdpMid"), messageWrapper.getInt("sdpMLineIndex"), messageWrapper.getString("candidate"));

			mExecutor.execute(() -> {
				if (mPeerConnection == null || mIsPeerConnectionError) {
					return;
				}
				if (mQueuedRemoteCandidates != null) {
					mQueuedRemoteCandidates.add(remoteCandidate);
				} else {
					mPeerConnection.addIceCandidate(remoteCandidate);
				}
			});
			remonClient.sendKafkaLog(log -> {
				log.setStatus("ICE");
				log.setLog("iceType:remote " + candidate);
				log.setLogLevel("info");
			});
		} catch (JSONException e) {
			Log.w(TAG, e);
			RemondroidUtils.error(remonClient, e, RemonError.iceError, 4246, "error during parse candidate");
		}
	}

	// Sends the local SDP to the remote party through the signaling channel.
	private void onLocalDescription(final SessionDescription sdp) {
		Logger.d(TAG, "Sending SDP " + sdp.type);
		ChannelType type = remonClient.getChannel().getType();
		String msType = remonClient.getChannel().getMsType();
		boolean isInitiator;

		// Chooses the initiator flag sent with the SDP. With msType "Ms", BROADCAST, VIEWER and
		// ROOM send false. With the other msType string, BROADCAST and ROOM send true and VIEWER
		// sends false. Every other combination sends the inverse of isMaster.
		if ((type == ChannelType.BROADCAST || type == ChannelType.VIEWER || type == ChannelType.ROOM) && msType.equals("Ms")) {
			isInitiator = false;
		} else if ((type == ChannelType.BROADCAST || type == ChannelType.ROOM) && msType.equals("Janus")) {
			isInitiator = true;
		} else if (type == ChannelType.VIEWER && msType.equals("Janus")) {
			isInitiator = false;
		} else {
			isInitiator = !remonClient.isMaster();
		}

		remonClient.getWebSocketClient().sendSdp(sdp, isInitiator);
		// The lambda needs an effectively final copy of the flag.
		boolean finalIsInitiator = isInitiator;
		remonClient.sendKafkaLog(log -> {
			String logType = finalIsInitiator ? "offer" : "answer";
			log.setStatus("SDP");
			log.setLog("sdpType:" + logType + " " + sdp.description);
			log.setLogLevel("info");
		});

		Logger.d(TAG, "Sending SDP" + sdp.type + " is completed");
	}

	/**
	 * Uses the legacy stats call with no track filter; with no connection, the observer is never
	 * called.
	 */
	public void getStats(StatsObserver statsObserver) {
		if (mPeerConnection != null) {
			mPeerConnection.getStats(statsObserver, null);
		}
	}

	/**
	 * The kbps value is applied to every encoding of the local video sender on the executor; 500
	 * becomes 500000 bps, and null removes the cap.
	 */
	public void setVideoMaxBitrate(final Integer maxBitrateKbps) {
		mExecutor.execute(() -> {
			if ((mPeerConnection == null) || (mLocalVideoSender == null) || mIsPeerConnectionError) {
				return;
			}
			Logger.d(TAG, "Requested max video bitrate: " + maxBitrateKbps);

			if (mLocalVideoSender == null) {
				Logger.w(TAG, "Sender is not ready.");
				return;
			}

			RtpParameters parameters = mLocalVideoSender.getParameters();
			// Encodings stay empty until negotiation has set up the sender, so a call made too
			// early does nothing.
			if (parameters.encodings.size() == 0) {
				Logger.w(TAG, "RtpParameters are not ready.");
				return;
			}

			for (RtpParameters.Encoding encoding : parameters.encodings) {
				// Null value means no limit
				encoding.maxBitrateBps = maxBitrateKbps == null ? null : maxBitrateKbps * BPS_IN_KBPS;
			}

			if (!mLocalVideoSender.setParameters(parameters)) {
				Logger.e(TAG, "RtpSender.setParameters failed.");
			}
			Logger.d(TAG, "Configured max video bitrate to: " + maxBitrateKbps);
		});

	}

	/*
	 * Adds the start video bitrate to the video-tracks section, for both raw and
	 * JSON-escaped line breaks.
	 */
	private String adjustLocalSdpBandwidth(String originSdp) {
		// The bitrate is inserted only when no b=AS line directly follows the mid. With a start
		// bitrate of 800, "a=mid:video-tracks\r\n" gains "b=AS:800\r\n" after it.
		if (!originSdp.contains("a=mid:video-tracks\r\nb=AS:")) {
			originSdp = originSdp.replace("a=mid:video-tracks\r\n", "a=mid:video-tracks\r\n" + "b=AS:" + mConfig.getStartVideoBitrate() + "\r\n");
		}

		// Same insertion for SDP still inside a JSON string, where line breaks are the
		// two-character sequences backslash-r and backslash-n.
		if (!originSdp.contains("a=mid:video-tracks\\r\\nb=AS:")) {
			return originSdp.replace("a=mid:video-tracks\\r\\n", "a=mid:video-tracks\\r\\n" + "b=AS:" + mConfig.getStartVideoBitrate() + "\\r\\n");
		}
		return originSdp;
	}

	/*
	 * 비디오 / 오디오 codec에 값을 전달
	 */

	private String setStartBitrate(String codec, boolean isVideoCodec, String sdpDescription, int bitrateKbps) {
		String[] lines = sdpDescription.split("\r\n");
		int rtpmapLineIndex = -1;
		boolean sdpFormatUpdated = false;
		String codecRtpMap = null;
		// Search for codec rtpmap in format
		// a=rtpmap:<payload type> <encoding name>/<clock rate>
		// [/<encoding parameters>]
		String regex = "^a=rtpmap:(\\d+) " + codec + "(/\\d+)+[\r]?$";
		Pattern codecPattern = Pattern.compile(regex);
		for (int i = 0; i < lines.length; i++) {
			Matcher codecMatcher = codecPattern.matcher(lines[i]);
			if (codecMatcher.matches()) {
				codecRtpMap = codecMatcher.group(1);
				rtpmapLineIndex = i;
				break;
			}
		}
		if (codecRtpMap == null) {
			Logger.w(TAG, "No rtpmap for " + codec + " codec");
			return sdpDescription;
		}
		Logger.d(TAG, "Found " + codec + " rtpmap " + codecRtpMap + " at " + lines[rtpmapLineIndex]);

		// Check if a=fmtp string already exist in remote SDP for this codec and
		// update it with new bitrate parameter.
		regex = "^a=fmtp:" + codecRtpMap + " \\w+=\\d+.*[\r]?$";
		codecPattern = Pattern.compile(regex);
		for (int i = 0; i < lines.length; i++) {
			Matcher codecMatcher = codecPattern.matcher(lines[i]);
			if (codecMatcher.matches()) {
				Logger.d(TAG, "Found " + codec + " " + lines[i]);
				if (isVideoCodec) {
					lines[i] += "; " + VIDEO_CODEC_PARAM_START_BITRATE + "=" + bitrateKbps;
				} else {
					lines[i] += "; " + AUDIO_CODEC_PARAM_BITRATE + "=" + bitrateKbps * BPS_IN_KBPS;
				}
				Logger.d(TAG, "Update remote SDP line: " + lines[i]);
				sdpFormatUpdated = true;
				break;
			}
		}

		StringBuilder newSdpDescription = new StringBuilder();
		for (int i = 0; i < lines.length; i++) {
			newSdpDescription.append(lines[i]).append("\r\n");
			// Append new a=fmtp line if no such line exist for a codec.
			if (!sdpFormatUpdated && i == rtpmapLineIndex) {
				String bitrateSet;
				if (isVideoCodec) {
					bitrateSet = "a=fmtp:" + codecRtpMap + " " + VIDEO_CODEC_PARAM_START_BITRATE + "=" + bitrateKbps;
				} else {
					bitrateSet = "a=fmtp:" + codecRtpMap + " " + AUDIO_CODEC_PARAM_BITRATE + "=" + (bitrateKbps * BPS_IN_KBPS) + ";stereo=1;cbr=1;minptime=20";
				}
				Logger.d(TAG, "Add remote SDP line: " + bitrateSet);
				newSdpDescription.append(bitrateSet).append("\r\n");
			}
		}
		return newSdpDescription.toString();
	}

	/**
	 * Returns the index of the first m=audio or m=video line, or -1 when the SDP has none of that
	 * kind.
	 */
	private int findMediaDescriptionLine(boolean isAudio, String[] sdpLines) {
		String mediaDescription = isAudio ? "m=audio " : "m=video ";
		for (int i = 0; i < sdpLines.length; ++i) {
			if (sdpLines[i].startsWith(mediaDescription)) {
				return i;
			}
		}
		return -1;
	}

	/**
	 * ["a","b"] joined with CRLF and delimiterAtEnd gives "a\r\nb\r\n". An empty input gives ""
	 * even when delimiterAtEnd is set.
	 */
	private String joinString(Iterable<? extends CharSequence> s, String delimiter, boolean delimiterAtEnd) {
		Iterator<? extends CharSequence> iter = s.iterator();
		if (!iter.hasNext()) {
			return "";
		}

		StringBuilder buffer = new StringBuilder(iter.next());
		while (iter.hasNext()) {
			buffer.append(delimiter).append(iter.next());
		}

		if (delimiterAtEnd) {
			buffer.append(delimiter);
		}

		return buffer.toString();
	}

	/**
	 * Keeps the first three fields and puts the preferred types first in their given order,
	 * followed by the rest in original order. With ["103"], "m=audio 9 UDP/TLS/RTP/SAVPF 111 103
	 * 104" becomes "m=audio 9 UDP/TLS/RTP/SAVPF 103 111 104".
	 */
	private String movePayloadTypesToFront(List<String> preferredPayloadTypes, String mLine) {
		// The format of the media description line should be: m=<media> <port>
		// <proto> <fmt> ...
		final List<String> origLineParts = Arrays.asList(mLine.split(" "));

		// A line without any payload type yields null, and preferCodec then keeps the SDP
		// unchanged.
		if (origLineParts.size() <= 3) {
			Logger.e(TAG, "Wrong SDP media description format: " + mLine);
			return null;
		}

		final List<String> header = origLineParts.subList(0, 3);
		List<String> unpreferredPayloadTypes = new ArrayList<>(origLineParts.subList(3, origLineParts.size()));
		unpreferredPayloadTypes.removeAll(preferredPayloadTypes);

		// Reconstruct the line with |preferredPayloadTypes| moved to the beginning of
		// the payload types.
		final List<String> newLineParts = new ArrayList<>();
		newLineParts.addAll(header);
		newLineParts.addAll(preferredPayloadTypes);
		newLineParts.addAll(unpreferredPayloadTypes);

		return joinString(newLineParts, " ", false);
	}

	/*
	Change codec order in SDP
	 */
	private String preferCodec(String sdpDescription, String codec, boolean isAudio) {
		final String[] lines = sdpDescription.split("\r\n");
		final int mLineIndex = findMediaDescriptionLine(isAudio, lines);
		if (mLineIndex == -1) {
			Logger.w(TAG, "No mediaDescription line, so can't prefer " + codec);
			return sdpDescription;
		}
		// A list with all the payload types with name |codec|, stored as strings.
		final List<String> codecPayloadTypes = new ArrayList<>();
		// a=rtpmap:<payload type> <encoding name>/<clock rate> [/<encoding parameters>]
		final String pattern = "^a=rtpmap:(\\d+) " + codec + "(/\\d+)+[\r]?$";
		final Pattern p = Pattern.compile(pattern);

		for (final String line : lines) {
			final Matcher m = p.matcher(line);
			if (m.matches()) {
				codecPayloadTypes.add(m.group(1));
			}
		}

		if (codecPayloadTypes.isEmpty()) {
			Logger.w(TAG, "No payload types with name " + codec);
			return sdpDescription;
		}

		final String newMLine = movePayloadTypesToFront(codecPayloadTypes, lines[mLineIndex]);
		if (newMLine == null) {
			return sdpDescription;
		}
		Logger.d(TAG, "Change media description from: " + lines[mLineIndex] + " to " + newMLine);
		lines[mLineIndex] = newMLine;
		// Rejoining with a trailing CRLF keeps the SDP's final line terminated.
		return joinString(Arrays.asList(lines), "\r\n", true /* delimiterAtEnd */);
	}

	/**
	 * A single observer serves creation and setting of both local and remote descriptions;
	 * onSetSuccess tells the cases apart by which descriptions the connection already holds.
	 */
	private class SDPObserver implements SdpObserver {
		@Override
		public void onCreateSuccess(SessionDescription sdp) {
			Logger.d(TAG, "SDPObserver.onCreateSuccess");
			String sdpDescription = sdp.description;

			if (mConfig.getAudioType() == AudioType.MUSIC) {
				sdpDescription = removeUseInbandFEC(sdpDescription);
				// The opus payload type is read after the old fmtp lines are removed; rtpmap lines
				// survive that removal, so the type is still found.
				sdpDescription = sdpDescription.replaceAll("opus/48000/2", "opus/48000/2\r\na=fmtp:" + getCodecRtpMap(sdpDescription) + " " + AUDIO_CODEC_PARAM_BITRATE + "=" + mConfig.getAudioStartBitrate() * BPS_IN_KBPS + ";stereo=1;cbr=1;minptime=20");
			}

			if (!sdpDescription.contains("a=mid:video\r\nb=AS:")) {
				sdpDescription = sdpDescription.replace("a=mid:video\r\n", "a=mid:video\r\n" + "b=AS:" + mConfig.getVideoStartBitrate() + "\r\n");
			}

			if (mIsPreferIsac) {
				sdpDescription = preferCodec(sdpDescription, AUDIO_CODEC_ISAC, true);
			}

			// Video codec order is changed only for video calls, using the codec chosen when the
			// factory was created.
			if (mConfig.isVideoCall()) {
				sdpDescription = preferCodec(sdpDescription, mPreferredVideoCodec, false);
			}

			Logger.d(TAG, "SDPObserver:added audio preferCodec ");
			Logger.d(TAG, "SDPObserver:sdpDescription\n" + sdpDescription);

			final SessionDescription newSdp = new SessionDescription(sdp.type, sdpDescription);
			mLocalSdp = newSdp;

			mExecutor.execute(() -> {
				if (mPeerConnection == null || mIsPeerConnectionError) {
					return;
				}
				Logger.d(TAG, "Set local SDP from " + newSdp.type);
				mPeerConnection.setLocalDescription(sdpObserver, newSdp);
			});
		}

		@Override
		public void onSetSuccess() {
			mExecutor.execute(() -> {
				if (mPeerConnection == null || mIsPeerConnectionError) {
					return;
				}
				if (mIsInitiator) {
					// For offering peer connection we first create offer and set
					// local SDP, then after receiving answer set remote SDP.
					if (mPeerConnection.getRemoteDescription() == null) {
						Logger.d(TAG, "Local SDP set succesfully");
						onLocalDescription(mLocalSdp);
					} else {
						Logger.d(TAG, "Remote SDP set succesfully");

						if (mQueuedRemoteCandidates != null) {
							Logger.d(TAG, "Add " + mQueuedRemoteCandidates.size() + " remote candidates");
							for (IceCandidate candidate : mQueuedRemoteCandidates) {
								mPeerConnection.addIceCandidate(candidate);
							}
							mQueuedRemoteCandidates = null;
						}
					}
				} else {
					// For answering peer connection we set remote SDP and then
					// create answer and set local SDP.
					if (mPeerConnection.getLocalDescription() != null) {
						Logger.d(TAG, "Local SDP set succesfully");
						onLocalDescription(mLocalSdp);
						if (mQueuedRemoteCandidates != null) {
							Logger.d(TAG, "Add " + mQueuedRemoteCandidates.size() + " remote candidates");
							for (IceCandidate candidate : mQueuedRemoteCandidates) {
								mPeerConnection.addIceCandidate(candidate);
							}
							mQueuedRemoteCandidates = null;
						}
					} else {
						Logger.d(TAG, "Remote SDP set succesfully");
						  createAnswer();
					}
				}
			});
		}

		@Override
		public void onCreateFailure(final String error) {
			checkPeerConnectionError(RemonError.iceError, 4231, "createSDP error: " + error);
		}

		@Override
		public void onSetFailure(final String error) {
			checkPeerConnectionError(RemonError.iceError, 4232, "setSDP error: " + error);
		}
	}

	/**
	 * WebRTC calls these methods on its own threads; the handlers that touch shared state move the
	 * work onto the executor.
	 */
	private class PeerConnectionObserver implements PeerConnection.Observer {
		@Override
		public void onIceCandidate(final IceCandidate candidate) {
			mExecutor.execute(() -> {
				if (remonClient == null) {
					return;
				}
				boolean finalCandidate = true;
				switch (remonClient.getConfig().getSelectiveCandidate()) {
					case Relay:
						if (!candidate.sdp.matches(".*typ\\s+relay.*")) {
							finalCandidate = false;
						}
						break;
					case Route:
						if (!candidate.sdp.matches(".*typ\\s+srflx.*")) {
							finalCandidate = false;
						}
						break;
					case Auto:
						if (!candidate.sdp.matches(".*typ\\s+(srflx|relay).*")) {
							finalCandidate = false;
						}
						break;
					default:
						break;
				}

				if (finalCandidate) {
					Logger.d(TAG, "[onIceCandidate] use candidate: " + candidate.sdp);
					if (remonClient != null && remonClient.getWebSocketClient() != null) {
						// The candidate JSON is built by string concatenation, with sdpMLineIndex
						// as a bare number.
						String json = "{\"" + "candidate" + "\":\"" + candidate.sdp + "\",\"sdpMid\":\"" + candidate.sdpMid + "\",\"sdpMLineIndex\":" + candidate.sdpMLineIndex + "}";
						remonClient.getWebSocketClient().sendCandidate(json);

						if (remonClient.getWebSocketClient().isFirstConnection()) {
							remonClient.sendKafkaLog(log -> {
								log.setStatus("ICE");
								log.setLog("iceType:local " + json);
								log.setLogLevel("info");
							});
						}

					}
				}
			});
		}

		@Override
		public void onSignalingChange(PeerConnection.SignalingState newState) {
			Logger.d(TAG, "SignalingState: " + newState);
		}

		@Override
		public void onIceConnectionChange(PeerConnection.IceConnectionState newState) {
			Logger.d(TAG, "onIceConnectionChange()-IceConnectionState: " + newState);
			if (newState == PeerConnection.IceConnectionState.CONNECTED) {
				mExecutor.execute(() -> {
					if (remonClient == null || remonClient.getState() == RemonState.COMPLETE) {
						return;
					}

					remonClient.setRemonState(RemonState.COMPLETE);
					remonClient.getWebSocketClient().sendStateChange(RemonState.COMPLETE);
					remonClient.sendKafkaLog(log -> {
						log.setLog("IceConnectionState: " + newState);
						log.setStatus(RemonState.COMPLETE.getState());
						log.setLogLevel("info");
					});
				});
			} else if (newState == PeerConnection.IceConnectionState.DISCONNECTED) {
				if (mCurrentIceConnectionState != newState && remonClient != null) {
					// After iceDisconnectedTimeout seconds, an error is raised only if the state
					// is still DISCONNECTED. With a 10-second timeout, a drop at 0 s and a
					// reconnect at 4 s leave the state CONNECTED at 10 s, so nothing is reported.
					mExecutor.schedule(() -> {
						if (remonClient == null || remonClient.getState() == RemonState.CLOSE) {
							return;
						}
						if (mCurrentIceConnectionState == PeerConnection.IceConnectionState.DISCONNECTED) {
							checkPeerConnectionError(RemonError.iceError, 4343, "closed the peer connection.");
						}
					}, remonClient.getConfig().iceDisconnectedTimeout, TimeUnit.SECONDS);
				}
			} else if (newState == PeerConnection.IceConnectionState.FAILED) {
				checkPeerConnectionError(RemonError.iceError, 4245, "ICE connection has failed.");
			} else if (newState == PeerConnection.IceConnectionState.CLOSED) {
				checkPeerConnectionError(RemonError.iceError, 4343, "closed the peer connection.");
			}

			mCurrentIceConnectionState = newState;
		}

		@Override
		public void onIceGatheringChange(PeerConnection.IceGatheringState newState) {
			Logger.d(TAG, "IceGatheringState: " + newState);
		}

		@Override
		public void onIceConnectionReceivingChange(boolean receiving) {
			Logger.d(TAG, "IceConnectionReceiving changed to " + receiving);
		}

		@Override
		public void onAddStream(final MediaStream stream) {
			mExecutor.execute(() -> {
				Logger.d(TAG, "onAddStream: video=" + stream.videoTracks.size() + ", audio=" + stream.audioTracks.size());
				if (mPeerConnection == null || mIsPeerConnectionError) {
					return;
				}
				if (stream.audioTracks.size() > 1 || stream.videoTracks.size() > 1) {
					// checkPeerConnectionError only queues its work, so the error flag is set
					// after this task returns.
					checkPeerConnectionError(RemonError.mediaError, 4164, "Weird-looking stream: " + stream);
					RemondroidUtils.error(remonClient, null, RemonError.mediaError, 4164, "Weird-looking stream: " + stream);
					return;
				}
				remonClient.getMediaManager().setRemoteStreamFromPeerConnection(stream);
			});
		}

		@Override
		public void onRemoveStream(final MediaStream stream) {
			// Runs even when an error is latched or the connection is gone, because it does not
			// check them.
			mExecutor.execute(() -> {
				remonClient.getMediaManager().removeStream();
			});
		}

		@Override
		public void onDataChannel(final DataChannel dc) {
		}

		@Override
		public void onRenegotiationNeeded() {

		}

		@Override
		public void onAddTrack(final RtpReceiver receiver, final MediaStream[] mediaStreams) {

		}

		@Override
		public void onIceCandidatesRemoved(IceCandidate[] candidates) {
		}

	}

	/**
	 * Sends a log record with the given ICE state and the COMPLETE status.
	 */
	private void sendLogProccess(PeerConnection.IceConnectionState iceConnectionState) {
		remonClient.sendKafkaLog(log -> {
			log.setLog("IceConnectionState: " + iceConnectionState);
			log.setStatus(RemonState.COMPLETE.getState());
			log.setLogLevel("info");
		});
	}

	/**
	 * Queued on the executor. The check is skipped while the client is closing or closed, or once
	 * an error is latched, so only the first error of a connection reaches onError; later ones are
	 * dropped until the flag is cleared. The log record carries the current client state and the
	 * code as text.
	 */
	private void checkPeerConnectionError(RemonError errorReason, int errorCode, String desc) {
		mExecutor.execute(() -> {
			if(remonClient ==null){
				return;
			}
			if (remonClient.isClosing() || remonClient.getState() == RemonState.CLOSE) {
				return;
			}

			if (mIsPeerConnectionError) {
				return;
			}

			Logger.e(TAG, "[checkPeerConnectionError] error: " + errorReason.toString());

			remonClient.sendKafkaLog(log -> {
				log.setStatus(remonClient.getState().getState());
				log.setLog(desc);
				log.setErrorCode(errorCode + "");
				log.setLogLevel("error");
			});

			Logger.e(TAG, "reportError:" + desc);

			if(remonClient==null){
				Logger.e(TAG, "[checkPeerConnectionError] not available observer");
				return;
			}else{
				final RemonException exception = new RemonException(errorReason,errorCode,desc);
				if(remonClient!=null){
					remonClient.onError(exception);
				}
				mIsPeerConnectionError = true;
			}

		});
	}

	/**
	 * The checks run on the caller's thread: a video call, no latched error and an existing
	 * capturer are all required. The format change itself is queued on the executor.
	 */
	public void changeCaptureFormat(int width, int height, int framerate) {
		if (!mConfig.isVideoCall() || mIsPeerConnectionError || PeerConnectionMediaManager.getCapturer() == null) {
			Logger.e(TAG,"Failed to change capture format. Video: " + mConfig.isVideoCall() + ". Error : " + mIsPeerConnectionError);
			return;
		}

		mExecutor.execute(() -> {
			remonClient.getMediaManager().changeCaptureFormat(width, height, framerate);
		});
	}
}
