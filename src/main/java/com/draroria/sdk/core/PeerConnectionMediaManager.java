/*
 * Builds and owns the local and remote WebRTC media for one RemonClient. It derives audio and SDP
 * constraints from the client's Config, creates a local stream with camera video and microphone
 * audio tracks, records the tracks of the remote stream, and attaches or detaches renderers. The
 * audio device manager and the capturer manager are static, so every instance shares one capturer
 * manager and one reference-counted audio manager; each instance adds its reference in
 * createAudioManager and drops it in close or closeOnlyAudio. Track toggles, deferred stream
 * creation, camera switching and error reporting run on a single-thread executor, so they happen
 * in call order, and close shuts that executor down. The two audio-device factories send record
 * and playback errors into the same reporting path.
 */
package com.draroria.sdk.core;

import android.content.Context;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.MediaRecorder;
import android.os.Build;
import android.util.Log;

import com.draroria.sdk.Config;
import com.draroria.sdk.R;
import com.draroria.sdk.RemonClient;
import com.draroria.sdk.RemonError;
import com.draroria.sdk.RemonException;
import com.draroria.sdk.RemonState;
import com.draroria.sdk.core.audio.LegacyAudioDeviceModule;
import com.draroria.sdk.data.AudioType;
import com.draroria.sdk.data.ChannelType;
import com.draroria.sdk.util.Logger;
import com.draroria.sdk.util.RemondroidUtils;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;

import org.webrtc.AudioSource;
import org.webrtc.AudioTrack;
import org.webrtc.CameraVideoCapturer;
import org.webrtc.EglBase;
import org.webrtc.MediaConstraints;
import org.webrtc.MediaStream;
import org.webrtc.PeerConnectionFactory;
import org.webrtc.SurfaceViewRenderer;
import org.webrtc.VideoCapturer;
import org.webrtc.VideoSink;
import org.webrtc.VideoSource;
import org.webrtc.VideoTrack;
import org.webrtc.audio.AudioDeviceModule;
import org.webrtc.audio.JavaAudioDeviceModule;
import org.webrtc.voiceengine.WebRtcAudioManager;
import org.webrtc.voiceengine.WebRtcAudioRecord;
import org.webrtc.voiceengine.WebRtcAudioTrack;
import org.webrtc.voiceengine.WebRtcAudioUtils;

public class PeerConnectionMediaManager{

    private final String TAG = "PCMediaManager";

    /**
     * Fixed ids for the local audio and video tracks, used by createLocalAudioTrack and
     * createLocalVideoTrack.
     */
    private static final String AUDIO_TRACK_ID = "ARDAMSa0";
    private static final String VIDEO_TRACK_ID = "ARDAMSv0";

    /**
     * Static, so shared by every instance. The first createAudioManager call creates it, and it is
     * set back to null once a close leaves it UNINITIALIZED, which lets a later call build a new
     * one.
     */
    private static RemonAudioDeviceManager sAudioManager;
    /**
     * Static and created at class load, so every instance works with the same capturer. Observers
     * are keyed by client identity so each instance can detach its own video source.
     */
    private static RemonCapturerManager sCaptuerManager = new RemonCapturerManager();

    /**
     * Built by createMediaConstraintsInternal. createLocalMediaStream treats null here as the
     * signal to build all three constraint sets.
     */
    private MediaConstraints audioConstraints;
    /**
     * Package-private. It offers to receive audio, and video only when the config is a video call
     * at the moment the constraints are built.
     */
    MediaConstraints sdpMediaConstraints;
    /**
     * Both offer keys are false, so an offer built with these asks to receive no media.
     */
    MediaConstraints sdpBroadcastMediaConstraints;
    /**
     * Created with the local audio track and disposed by close or closeOnlyAudio.
     */
    private AudioSource mAudioSource = null;
    /**
     * Created with the local video track. adaptOutputFormat dereferences it without a check, so it
     * needs a local video track to exist first.
     */
    private VideoSource mVideoSource = null;

    private int savedAudioMode = AudioManager.MODE_INVALID;
    private boolean savedIsSpeakerPhoneOn = false;
    private boolean savedIsMicrophoneMute = false;

    private final String useSpeakerphone="auto";

    /**
     * Track fields are written during stream setup and read by the toggle tasks on the executor
     * thread.
     */
    private VideoTrack mLocalVideoTrack = null;
    /**
     * Replaced only when a remote stream carries exactly one video track.
     */
    private VideoTrack mRemoteVideoTrack = null;
    private AudioTrack mLocalAudioTrack = null;
    private AudioTrack mRemoteAudioTrack = null;
    /**
     * Stops switchCameraInternal from starting a second switch. It is set before the switch task
     * is queued and cleared at the end of that task.
     */
    private boolean mIsSwitchingCamera = false;

    /**
     * Created once by createLocalMediaStream and reused until close disposes and clears it.
     */
    private MediaStream mLocalMediaStream = null;
    /**
     * Holds the last stream passed to setRemoteStreamFromPeerConnection.
     */
    private MediaStream mRemoteMediaStream = null;

    private RemonClient remonClient;

    public MediaStream getLocalMediaStream() {
        return mLocalMediaStream;
    }
    public MediaStream getRemoteMediaStream() {
        return mRemoteMediaStream;
    }

    /**
     * Runs queued tasks one at a time in submission order. After close shuts it down it rejects
     * new tasks, so the setters that call execute are for use before close only.
     */
    private final ScheduledExecutorService mExecutor;

    public static RemonCapturerManager getCapturerManager(){
        return sCaptuerManager;
    }

    /**
     * Null until a capturer has been created through createVideoCapturer.
     */
    public static VideoCapturer getCapturer(){
        return sCaptuerManager.getVideoCapturer();
    }

    public PeerConnectionMediaManager(RemonClient remonClient) {
        mExecutor = Executors.newSingleThreadScheduledExecutor();
        this.remonClient = remonClient;
    }

    /**
     * The first call creates the shared audio manager with the client's audio type, audio-mode
     * flag and speakerphone setting, and starts it with a listener that only logs device changes.
     * Every call, including the first, adds one reference, so each call is balanced by close or
     * closeOnlyAudio.
     */
    public void createAudioManager() {
        if(sAudioManager == null) {
            sAudioManager = new RemonAudioDeviceManager(remonClient.getContext());
            sAudioManager.initAudioDevice(remonClient.getConfig().audioType, remonClient.getConfig().isChangeAudioMode, remonClient.getConfig().speakerPhone);

            sAudioManager.start((selectedAudioDevice, availableAudioDevices) ->
                    Log.d(TAG, "onAudioManagerDevicesChanged: " + availableAudioDevices +
                            ", selected: " + selectedAudioDevice));
        }
        // Counted outside the null check so a second instance that reuses the manager also holds a
        // reference. close drops one reference and clears the static field only when the manager
        // reports UNINITIALIZED.
        sAudioManager.addReference();
    }

    /**
     * Returns the shared capturer and creates it only when none exists, so a second client reuses
     * the capturer built from the first client's context and config.
     */
    public VideoCapturer createVideoCapturer() throws RemonException {
        RemonClient remonContext = this.remonClient;
        // Checked before creation because the capturer needs the client's context, config and EGL
        // base.
        if (remonContext == null) {
            throw new RemonException(RemonError.initError, 4102, "RemonContext is null");
        }
        if (sCaptuerManager.getVideoCapturer() == null) sCaptuerManager.createVideoCapturer(remonContext.getContext(), remonContext.getConfig(), remonContext.getEglBase());
        return sCaptuerManager.getVideoCapturer();
    }

    /**
     * Applies the flag to both the local and the remote video track on the executor thread, so the
     * change is ordered after earlier queued work. A null track is skipped.
     */
    public void setVideoEnabled(boolean enabled) {
        mExecutor.execute(() -> {
            if (mLocalVideoTrack != null) {
                mLocalVideoTrack.setEnabled(enabled);
            }
            if (mRemoteVideoTrack != null) {
                mRemoteVideoTrack.setEnabled(enabled);
            }
        });
    }

    /**
     * The audio counterpart of setVideoEnabled. It toggles the local track, logging an error when
     * there is none, and then the remote track if one is set.
     */
    public void setAudioEnabled(boolean enabled) {
        mExecutor.execute(() -> {
            if(mLocalAudioTrack != null) {
                Logger.i(TAG, "setAudioEnabled: Local Audio track to " + enabled);
                mLocalAudioTrack.setEnabled(enabled);
            } else {
                Logger.e(TAG, "setAudioEnabled: Local Audio track is null");
            }
            if(mRemoteAudioTrack != null) {
                mRemoteAudioTrack.setEnabled(enabled);
            }
        });
    }

    /**
     * Toggles only the outgoing microphone track and leaves remote audio as it is.
     */
    public void setLocalAudioEnabled(boolean enabled) {
        mExecutor.execute(() -> {
            if(mLocalAudioTrack != null) {
                Logger.i(TAG, "setLocalAudioEnabled: Local Audio track to " + enabled);
                mLocalAudioTrack.setEnabled(enabled);
            } else {
                Logger.e(TAG, "setLocalAudioEnabled: Local Audio track is null");
            }
        });
    }

    /**
     * Toggles only the received audio, and logs an error when no remote audio track has been
     * recorded.
     */
    public void setRemoteAudioEnabled(boolean enabled) {
        mExecutor.execute(() -> {
            if(mRemoteAudioTrack != null) {
                Logger.i(TAG, "setRemoteAudioEnabled: remote Audio track to " + enabled);
                mRemoteAudioTrack.setEnabled(enabled);
            } else {
                Logger.e(TAG, "setRemoteAudioEnabled: remote Audio track is null");
            }
        });
    }


    public void setRemoteVideoEnabled(boolean enabled) {
        mExecutor.execute(() -> {
            if (mRemoteVideoTrack != null) {
                mRemoteVideoTrack.setEnabled(enabled);
            }
        });
    }

    public void setLocalVideoEnabled(boolean enabled) {
        mExecutor.execute(() -> {
            if (mLocalVideoTrack != null) {
                mLocalVideoTrack.setEnabled(enabled);
            }
        });
    }

    /**
     * Runs directly on the caller's thread, not on the executor, so it can take effect before
     * toggles that are still queued. The same volume is applied to the remote and the local track.
     */
    public void setVolume(double volume) {
        if(mRemoteAudioTrack != null) {
            mRemoteAudioTrack.setVolume(volume);
        }
        if(mLocalAudioTrack != null) {
            mLocalAudioTrack.setVolume(volume);
        }
    }

    /**
     * Queues createLocalMediaStream(factory) on the executor and stores the result in the field,
     * so the stream may not exist yet when this returns.
     */
    @Deprecated
    public void createLocalMediaStream(PeerConnectionFactory factory, EglBase.Context eglContext, VideoSink localRenderer) {
        mExecutor.execute(() -> mLocalMediaStream = createLocalMediaStream(factory));
    }

    /**
     * Builds the local stream once and returns the cached one after that. For a non-VIEWER channel
     * it adds a video track from the shared capturer when video is requested, adds an audio track,
     * and then notifies the client with onAddLocalStream. On this path a VIEWER channel gets a
     * stream with no tracks. The whole build holds this instance's monitor, so the deferred
     * executor call and a direct call cannot create two streams.
     */
    public MediaStream createLocalMediaStream(PeerConnectionFactory factory) {
        synchronized (this) {
            Logger.d(TAG, "createMediaStream: localStream=" + mLocalMediaStream);
            // The early return keeps every caller on one stream, and onAddLocalStream is not sent
            // a second time.
            if(mLocalMediaStream != null) {
                Logger.d(TAG, "createMediaStream: exist local media stream");
                return mLocalMediaStream;
            }
            // Constraints are built on first use. This step can switch video off in the config
            // when no capturer exists, which happens before the video check below reads it.
            if(audioConstraints == null) {
                createMediaConstraintsInternal();
            }

            mLocalMediaStream = factory.createLocalMediaStream("ARDAMS");
            Logger.d(TAG, "createMediaStream: mediastream is created. id=" + mLocalMediaStream.getId());

            if(remonClient.getConfig().isVideoCall()) {
                // On API levels above LOLLIPOP (22 and up) the config is set to Camera2 with
                // texture capture. On 21 and below both are turned off.
                if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP) {
                    remonClient.getConfig().setCamera2(true);
                    remonClient.getConfig().setCaptureToTexture(true);
                } else {
                    remonClient.getConfig().setCamera2(false);
                    remonClient.getConfig().setCaptureToTexture(false);
                }

                // With video requested but no capturer, the error is reported and the stream comes
                // back without an audio track. onAddLocalStream is not called on this path. A
                // VIEWER needs no capturer.
                if (sCaptuerManager.getVideoCapturer() == null && (remonClient.getChannel() == null || remonClient.getChannel().getType() != ChannelType.VIEWER)) {
                    RemondroidUtils.error(remonClient, null, RemonError.mediaError, 4161, "Failed to create capturer");
                    return mLocalMediaStream;
                } else {
                    // VIEWER일 때 기기에 있는 CAMERA는 확인할 수 없지만, VideoTrack이 없을 수 있음.
                    if((remonClient.getChannel() == null || remonClient.getChannel().getType() != ChannelType.VIEWER)) {
                        // The size check keeps a second video track out of the stream. The
                        // capturer is started only after the track and its source exist.
                        if (mLocalMediaStream.videoTracks.size() < 1 && remonClient.getConfig().isVideoCall()) {
                            // When the config has a local view, it is attached as a sink to the
                            // new track, and the track starts enabled.
                            mLocalVideoTrack = createLocalVideoTrack(factory, sCaptuerManager.getVideoCapturer(), remonClient.getConfig().getLocalView(), true);
                            mLocalMediaStream.addTrack(mLocalVideoTrack);
                            sCaptuerManager.startCapturer(remonClient.getContext(), remonClient.getConfig());
                        }
                    }
                    Logger.d(TAG, "createMediaStream: mediaStream.addTrack with created video track");
                }
            }

            // Audio follows the same VIEWER rule as video. A null channel counts as a sender, so a
            // stream built before a channel exists still gets an audio track.
            if(remonClient.getChannel() == null || remonClient.getChannel().getType() != ChannelType.VIEWER){
                if(mLocalMediaStream.audioTracks.size() < 1) {
                    mLocalAudioTrack = createLocalAudioTrack(factory);
                    mLocalMediaStream.addTrack(mLocalAudioTrack);
                }
            }
            // The client is told about the stream before this method returns, while the monitor is
            // still held.
            if(remonClient != null) remonClient.onAddLocalStream(mLocalMediaStream);
            return mLocalMediaStream;
        }
    }

    public VideoTrack getLocalVideoTrack() {
        return mLocalVideoTrack;
    }
    public VideoTrack getRemoteVideoTrack() {
        return mRemoteVideoTrack;
    }

    /**
     * Attaches a sink to a track. A SurfaceViewRenderer is first initialized with the client's EGL
     * context and tagged with 1, and the sink is added in that branch only. A renderer already
     * tagged 1 just gets a log line. Any other sink is added directly.
     */
    public void addVideoSink(VideoTrack videoTrack, VideoSink videoSink) {
        if (videoSink instanceof SurfaceViewRenderer) {
            SurfaceViewRenderer surfaceViewRenderer = (SurfaceViewRenderer) videoSink;
            if(isRendererInitialized(surfaceViewRenderer)){
                Log.d("addSink", "SurfaceViewRenderer is already initialized");
            } else {
                // init
                surfaceViewRenderer.init(remonClient.getEglBase().getEglBaseContext(), null);
                surfaceViewRenderer.setTag(R.id.SurfaceViewRendererInit, 1);
                Log.d("addSink", "SurfaceViewRenderer is initialized");
                videoTrack.addSink(surfaceViewRenderer);
            }
        } else {
            videoTrack.addSink(videoSink);
        }
    }

    /**
     * True only when the init tag is present and equals 1. removeVideoSink writes 0 after release,
     * so a released renderer reads as uninitialized and addVideoSink can set it up again.
     */
    public boolean isRendererInitialized(SurfaceViewRenderer surfaceViewRenderer){
        return surfaceViewRenderer.getTag(R.id.SurfaceViewRendererInit) != null && (int)surfaceViewRenderer.getTag(R.id.SurfaceViewRendererInit) == 1;
    }

    /**
     * Detaches a sink. For an initialized SurfaceViewRenderer it removes the sink, resets the tag
     * to 0, clears the frame and releases the renderer, so a later addVideoSink runs init again.
     * An uninitialized renderer is only cleared, and any other sink is simply removed.
     */
    public void removeVideoSink(VideoTrack videoTrack, VideoSink videoSink) {
        if (videoSink instanceof SurfaceViewRenderer) {
            SurfaceViewRenderer surfaceViewRenderer = (SurfaceViewRenderer) videoSink;
            if(isRendererInitialized(surfaceViewRenderer)) {
                videoTrack.removeSink(surfaceViewRenderer);
                surfaceViewRenderer.setTag(R.id.SurfaceViewRendererInit, 0);
                surfaceViewRenderer.clearImage();
                surfaceViewRenderer.release();
                Log.d("addSink", "SurfaceViewRenderer is removed");
            } else {
                surfaceViewRenderer.clearImage();
                Log.d("addSink", "SurfaceViewRenderer is didn't initialized");
            }
        } else {
            videoTrack.removeSink(videoSink);
        }
    }

    /**
     * Records the tracks of a stream received from the peer connection and hands the stream to the
     * client. It keeps the first audio track, or null when there is none. It takes a video track
     * only when there is exactly one, enables it and gives it the config's remote view as a sink.
     * The channel id is read for the log line, so a channel has to exist when this runs.
     */
    void setRemoteStreamFromPeerConnection(MediaStream stream) {

        // An empty audio list clears any earlier remote track, so the audio toggles skip it.
        if (stream.audioTracks.size() == 0) {
            mRemoteAudioTrack = null;
        } else {
            mRemoteAudioTrack = stream.audioTracks.get(0);
        }

        // With zero video tracks, or more than one, any earlier remote video track stays in place.
        if (stream.videoTracks.size() == 1) {
            mRemoteVideoTrack = stream.videoTracks.get(0);
            mRemoteVideoTrack.setEnabled(true);
            if(remonClient.getConfig().getRemoteView() != null) {
                Logger.d(TAG, "onAddedRemoteStreamFromPeerConnection: add sink render view to video track");

                mRemoteVideoTrack.addSink(remonClient.getConfig().getRemoteView());
            }
        }
        mRemoteMediaStream = stream;

        if(remonClient != null) {
            remonClient.onAddRemoteStream(stream);
            Logger.d(TAG, "onAddedRemoteStreamFromPeerConnection: Remote Stream is added at " + remonClient.getChannel().getId());
        }
    }

    /**
     * This does nothing once a local stream exists, so later config changes do not reach the
     * constraints. When no capturer exists, it turns video off in the config unless the channel is
     * a VIEWER.
     */
    void createMediaConstraintsInternal() {
        Logger.v(TAG, "createMediaConstraintsInternal: is called");
        if(mLocalMediaStream != null) return;
        Config config = remonClient.getConfig();

        // Check if there is a camera on device and disable video call if not.
        if (sCaptuerManager.getVideoCapturer() == null) {
            Logger.w(TAG, "createMediaConstraintsInternal: video capturer is not available, No camera on device or channel type is viewer");
            // A null channel is treated like a non-VIEWER one, so a client with no channel yet
            // loses video when no capturer exists.
            if(remonClient.getChannel() == null || remonClient.getChannel().getType() != ChannelType.VIEWER) {
                config.videoCall = false;
            }
        }

        // Create audio constraints.
        audioConstraints = new MediaConstraints();
        // Sets a process-wide flag in the legacy audio manager, where true keeps OpenSL ES off
        // even on devices that support it. createLegacyAudioDevice writes the same flag, so
        // whichever call runs last decides.
        if (!config.isUseOpenSLES()) {
            Logger.d(TAG, "createMediaConstraintsInternal: Disable OpenSL ES audio even if device supports it");
            WebRtcAudioManager.setBlacklistDeviceForOpenSLESUsage(
                    true /* enable */);
        } else {
            Logger.d(TAG, "createMediaConstraintsInternal: Allow OpenSL ES audio if device supports it");
            WebRtcAudioManager.setBlacklistDeviceForOpenSLESUsage(false);
        }

        // MUSIC turns off echo cancellation, gain control, the high-pass filter and noise
        // suppression, and any other audio type turns all four on.
        if(config.getAudioType() == AudioType.MUSIC) {
            audioConstraints.mandatory.add(new MediaConstraints.KeyValuePair("googEchoCancellation", "false"));
            audioConstraints.mandatory.add(new MediaConstraints.KeyValuePair("googAutoGainControl", "false"));
            audioConstraints.mandatory.add(new MediaConstraints.KeyValuePair("googHighpassFilter", "false"));
            audioConstraints.mandatory.add(new MediaConstraints.KeyValuePair("googNoiseSuppression", "false"));
        } else {
            audioConstraints.mandatory.add(new MediaConstraints.KeyValuePair("googEchoCancellation", "true"));
            audioConstraints.mandatory.add(new MediaConstraints.KeyValuePair("googAutoGainControl", "true"));
            audioConstraints.mandatory.add(new MediaConstraints.KeyValuePair("googHighpassFilter", "true"));
            audioConstraints.mandatory.add(new MediaConstraints.KeyValuePair("googNoiseSuppression", "true"));
        }

        // The level-control key is added in both branches, as true or false, so the constraint set
        // has the same keys either way.
        if (config.isEnableLevelControl()) {
            Logger.d(TAG, "createMediaConstraintsInternal: Enabling level control.");
            audioConstraints.mandatory.add(
                    new MediaConstraints.KeyValuePair("levelControl", "true"));
        } else {
            Logger.d(TAG, "createMediaConstraintsInternal: Disabling level control.");
            audioConstraints.mandatory.add(
                    new MediaConstraints.KeyValuePair("levelControl", "false"));
        }
        // Typing-noise detection is requested whatever the audio type.
        audioConstraints.mandatory.add(
                new MediaConstraints.KeyValuePair("googTypingNoiseDetection", "true"));


        // Create SDP constraints.
        sdpMediaConstraints = new MediaConstraints();
        sdpMediaConstraints.mandatory.add(
                new MediaConstraints.KeyValuePair("OfferToReceiveAudio", "true"));
        // This is read after the capturer check above, so a missing camera gives
        // OfferToReceiveVideo false for a non-VIEWER client.
        if (remonClient.getConfig().isVideoCall()) {
            sdpMediaConstraints.mandatory.add(new MediaConstraints.KeyValuePair(
                    "OfferToReceiveVideo", "true"));
        } else {
            sdpMediaConstraints.mandatory.add(new MediaConstraints.KeyValuePair(
                    "OfferToReceiveVideo", "false"));
        }

        sdpBroadcastMediaConstraints = new MediaConstraints();
        sdpBroadcastMediaConstraints.mandatory.add(
                new MediaConstraints.KeyValuePair("OfferToReceiveAudio", "false"));
        sdpBroadcastMediaConstraints.mandatory.add(new MediaConstraints.KeyValuePair(
                "OfferToReceiveVideo", "false"));

        Logger.v(TAG, "createMediaConstraintsInternal: finished");
    }

    /**
     * Creates the microphone source with an empty MediaConstraints, keeps it in mAudioSource for
     * later disposal and wraps it in an enabled track.
     */
    private AudioTrack createLocalAudioTrack(PeerConnectionFactory factory) {
        Logger.d(TAG, "createLocalAudioTrack");
        mAudioSource = factory.createAudioSource(new MediaConstraints());
        AudioTrack track = factory.createAudioTrack(AUDIO_TRACK_ID, mAudioSource);
        // remon 기본 설정으로 true
        track.setEnabled(true);
        return track;
    }
    /**
     * The created source is kept in mVideoSource so that adaptOutputFormat can reach it and close
     * can dispose it. Its capturer observer is registered with the shared capturer manager under
     * this client's identity and removed in close.
     */
    private VideoTrack createLocalVideoTrack(PeerConnectionFactory factory, VideoCapturer capturer, VideoSink videoSink, boolean isEnabled) {
        Logger.d(TAG, "createLocalVideoTrack");
        // First we create a VideoSource storing the stream of
        // frames we send to the listener.
        mVideoSource = factory.createVideoSource(capturer.isScreencast());
        sCaptuerManager.addObserver(remonClient.getIdentity(), mVideoSource.getCapturerObserver());

        VideoTrack track = factory.createVideoTrack(VIDEO_TRACK_ID, mVideoSource);
        track.setEnabled(isEnabled);

        if(videoSink != null) {
            track.addSink(videoSink);
        }
        return track;
    }

    /**
     * Restarts the shared capturer with the current config only when one exists and is stopped. A
     * running capturer is left alone, so repeated calls do nothing.
     */
    public void startVideoSource() {
        if (sCaptuerManager.getVideoCapturer() != null && !sCaptuerManager.isStartedCapturer()) {
            Logger.d(TAG, "startVideoSource: Restart video source.");
            sCaptuerManager.startCapturer(remonClient.getContext(), remonClient.getConfig());
        }
    }

    /**
     * Uses the same guard as changeCaptureFormat but writes no log line. Both act only on a
     * running capturer and are ignored otherwise.
     */
    public void changeCaptureFormatViaVideoCapturer(int width, int height, int fps) {
        if (sCaptuerManager.getVideoCapturer() != null && sCaptuerManager.isStartedCapturer()) {
            sCaptuerManager.getVideoCapturer().changeCaptureFormat(width, height, fps);
        }
    }

    /**
     * Stops the shared capturer itself, not just this instance's source. A missing or stopped
     * capturer is ignored.
     */
    public void stopVideoSource() {
        if (sCaptuerManager.getVideoCapturer() != null && sCaptuerManager.isStartedCapturer()) {
            Logger.d(TAG, "stopVideoSource: Stop video source.");
            sCaptuerManager.stopCapturer();
        }
    }

    public void changeCaptureFormat(int width, int height, int framerate) {
        if (sCaptuerManager.getVideoCapturer() != null && sCaptuerManager.isStartedCapturer()) {
            Logger.d(TAG, "changeCaptureFormat: " + width + "/" + height + "/" + framerate);
            sCaptuerManager.getVideoCapturer().changeCaptureFormat(width, height, framerate);
        }
    }

    /**
     * Reapplies the size and frame rate from the config. For example, a config of 1280, 720 and 30
     * leads to changeCaptureFormat(1280, 720, 30). Nothing happens when the capturer is not
     * running.
     */
    public void reTakeCapture() {
        changeCaptureFormat(remonClient.getConfig().videoWidth, remonClient.getConfig().videoHeight, remonClient.getConfig().videoFps);
    }

    /**
     * Adapts frames at the video source, so the capturer keeps its own format.
     */
    public void adaptOutputFormat(int cropWidth, int cropHeight, int fps) {
        Logger.d(TAG, "changeCaptureFormat: " + cropWidth + "x" + cropHeight + "@" + fps);
        mVideoSource.adaptOutputFormat(cropWidth, cropHeight, fps);
    }

    /**
     * Forgets only the remote audio track. The remote video track and the remote stream fields
     * keep their values.
     */
    public void removeStream() {
        mRemoteAudioTrack = null;
    }

    public RemonAudioDeviceManager getRTCAudioManager() {
        return sAudioManager;
    }

    /**
     * Unlike the setters below, this has no null check, so createAudioManager must have run first.
     */
    public AudioManager getAudioManager() {
        return sAudioManager.getAudioManager();
    }

    public void printAudioManagerStatus() {
        if (sAudioManager != null) {
            sAudioManager.printAudioStatus();
        }
    }

    /**
     * mode is an AudioManager mode constant, passed straight to the platform when a manager
     * exists.
     */
    public void setAudioMode(int mode) {
        if(sAudioManager != null && sAudioManager.getAudioManager() != null) {
            sAudioManager.getAudioManager().setMode(mode);
        }
    }

    /**
     * Forwarded to the shared manager, and ignored when none exists.
     */
    public void setMicMute(boolean isMute) {
        if(sAudioManager != null){
            sAudioManager.setMicMute(isMute);
        }
    }

    public void setSpeakerphoneOn(boolean isOn) {
        if(sAudioManager != null){
            sAudioManager.setSpeakerphoneOn(isOn);
        }
    }

    /**
     * Releases audio only: this instance's audio source is disposed and one reference on the
     * shared audio manager is dropped, clearing it as close does once it is UNINITIALIZED. Tracks,
     * streams and video stay in place.
     */
    public void closeOnlyAudio() {
        if (mAudioSource != null) {
            mAudioSource.dispose();
            mAudioSource = null;
        }
        if (sAudioManager != null) {
            sAudioManager.close();
            // Clearing the field lets the next createAudioManager build a new manager.
            if(sAudioManager.getState() == RemonAudioDeviceManager.AudioManagerState.UNINITIALIZED) {
                sAudioManager = null;
            }
        }
    }

    /**
     * Tears down this instance. It stops the executor, and when a channel and identity exist it
     * detaches its capturer observer and renderer views. Then it disposes the local stream, drops
     * its audio-manager reference and disposes its own sources. The shared capturer is not stopped
     * here, and the remote tracks only lose their views.
     */
    public void close() {
        Logger.d(TAG, "close: ");
        // shutdown lets tasks that are already queued finish but accepts no new ones.
        if(mExecutor != null) mExecutor.shutdown();

        // Cleanup of the observer and the views needs the identity key and the config views, so it
        // is skipped without a channel and identity.
        if (remonClient.getChannel() != null && remonClient.getIdentity() != null) {
            if (sCaptuerManager.getVideoCapturer() != null) {
                sCaptuerManager.removeObserver(remonClient.getIdentity());
            }

            if (mLocalVideoTrack != null) {
                // Goes through removeVideoSink so an initialized SurfaceViewRenderer is also
                // released and has its tag reset.
                removeVideoSink(mLocalVideoTrack, remonClient.getConfig().localView);
            }

            if (mRemoteVideoTrack != null) {
                removeVideoSink(mRemoteVideoTrack, remonClient.getConfig().remoteView);
            }
        }

        if(mLocalMediaStream != null) {
            mLocalMediaStream.dispose();
            // Cleared so a later createLocalMediaStream builds a new stream instead of returning
            // the disposed one.
            mLocalMediaStream = null;
        }
        if (sAudioManager != null) {
            // Drops the reference taken in createAudioManager. The static field is cleared only
            // when the manager reports UNINITIALIZED, so other instances keep using it.
            sAudioManager.close();
            if(sAudioManager.getState() == RemonAudioDeviceManager.AudioManagerState.UNINITIALIZED) {
                sAudioManager = null;
            }
        }
        if (mAudioSource != null) {
            mAudioSource.dispose();
            mAudioSource = null;
        }
        if (mVideoSource != null) {
            mVideoSource.dispose();
            mVideoSource = null;
        }

        Logger.d(TAG, "close: MediaManager close is done");
    }

    public void switchCamera() {

        switchCameraInternal();

    }

    /**
     * Switches the shared capturer's camera on the executor and then reports the facing stored in
     * the config to the client. Only a CameraVideoCapturer in a video call can switch, and a
     * request made while a switch is in progress is dropped.
     */
    private void switchCameraInternal() {
        if(remonClient == null) return;
        // instanceof is false for null, so a missing capturer also stops here, before the
        // video-call check.
        if (!(getCapturer() instanceof CameraVideoCapturer)) {
            Logger.d(TAG, "Will not switch camera, video caputurer is not a camera");
            return;
        }

        if (!remonClient.getConfig().isVideoCall() || getCapturer() == null) {
            Logger.e(TAG, "Failed to switch camera. Video: " + remonClient.getConfig().isVideoCall());
            return; // No video is sent or no capturer is available.
        }

        Logger.d(TAG, "Switch camera");

        // The flag is set on the caller's thread and cleared on the executor thread after the
        // callback, so a request made during a switch is ignored rather than queued.
        if (mIsSwitchingCamera){
            return;
        }

        mIsSwitchingCamera = true;

        mExecutor.execute(() -> {
            sCaptuerManager.switchCameraCapturer(remonClient.getContext(), remonClient.getConfig());
            Thread.yield();
            if(remonClient != null) {
                // isFirstFrontFacing is read after switchCameraCapturer returns, so it reports
                // whatever that call left in the config.
                remonClient.onCameraSwitchDone(remonClient.getConfig().isFirstFrontFacing);
            }
            mIsSwitchingCamera = false;
        });
    }

    private CameraVideoCapturer.CameraSwitchHandler cameraSwitchHandler = new CameraVideoCapturer.CameraSwitchHandler(){

        @Override
        public void onCameraSwitchDone(boolean isFrontCamera) {

            if(remonClient == null) return;

            if(remonClient.getConfig().isFirstFrontFacing == isFrontCamera){
                switchCamera();
            } else{
                remonClient.onCameraSwitchDone(isFrontCamera);
            }
            remonClient.getConfig().isFirstFrontFacing = isFrontCamera;

        }

        @Override
        public void onCameraSwitchError(String s) {

        }
    };

    /**
     * Logging happens at once on the caller's thread. Reporting runs on the executor and is
     * dropped if the client is null, closing or already in CLOSE, or the executor is shut down.
     * The error number is sent to the log as a string.
     */
    private void processAudioDeviceError(final RemonError errorCode, int errorNumber, String message){
        Logger.e(TAG, "[checkPeerConnectionError] error: " + errorCode.toString());
        // Checked before execute so a device error that arrives after close does not hit a
        // shut-down executor.
        if (mExecutor.isShutdown()) return;
        mExecutor.execute(() -> {
            // Checked again on the executor, because the client may have started closing between
            // queueing and running.
            if (remonClient == null || remonClient.isClosing() || remonClient.getState() == RemonState.CLOSE) {
                return;
            }
            remonClient.sendKafkaLog(log -> {
                log.setStatus(remonClient.getState().getState());
                log.setLog(message);
                log.setErrorCode(errorNumber + "");
                log.setLogLevel("error");
            });
            Logger.e(TAG, "reportError:" + message);

            if (remonClient == null) {
                Logger.e(TAG, "[checkPeerConnectionError] not available observer");
                return;
            }
            // The same code, number and message reach the client through onError.
            RemonException ise = new RemonException(errorCode, errorNumber, message);
            remonClient.onError(ise);
        });
    }

    /**
     * Builds a JavaAudioDeviceModule with 16-bit PCM, the voice-communication microphone source
     * and the given samples callback. Hardware echo cancellation and noise suppression are on
     * unless the config disables them. Record failures are reported as number 4162 and playback
     * failures as 4163, each as a media error through processAudioDeviceError.
     */
    AudioDeviceModule createJavaAudioDevice(Context context, Config config, JavaAudioDeviceModule.SamplesReadyCallback samplesReadyCallback) {
        if (!config.useOpenSLES) {
            Logger.w(TAG, "External OpenSLES ADM not implemented yet.");
            // TODO: Add support for external OpenSLES ADM.
        }

        // Set audio record error callbacks.
        JavaAudioDeviceModule.AudioRecordErrorCallback audioRecordErrorCallback = new JavaAudioDeviceModule.AudioRecordErrorCallback() {
            @Override
            public void onWebRtcAudioRecordInitError(String errorMessage) {
                Logger.e(TAG, "onWebRtcAudioRecordInitError: " + errorMessage);
                processAudioDeviceError(RemonError.mediaError, 4162, errorMessage);
            }

            @Override
            public void onWebRtcAudioRecordStartError(
                    JavaAudioDeviceModule.AudioRecordStartErrorCode errorCode, String errorMessage) {
                Logger.e(TAG, "onWebRtcAudioRecordStartError: " + errorCode + ". " + errorMessage);
                processAudioDeviceError(RemonError.mediaError, 4162, errorMessage);
            }

            @Override
            public void onWebRtcAudioRecordError(String errorMessage) {
                Logger.e(TAG, "onWebRtcAudioRecordError: " + errorMessage);
                processAudioDeviceError(RemonError.mediaError, 4162, errorMessage);
            }
        };

        // The playback callbacks mirror the record ones but use number 4163.
        JavaAudioDeviceModule.AudioTrackErrorCallback audioTrackErrorCallback = new JavaAudioDeviceModule.AudioTrackErrorCallback() {
            @Override
            public void onWebRtcAudioTrackInitError(String errorMessage) {
                Logger.e(TAG, "onWebRtcAudioTrackInitError: " + errorMessage);
                processAudioDeviceError(RemonError.mediaError, 4163, errorMessage);
            }

            @Override
            public void onWebRtcAudioTrackStartError(
                    JavaAudioDeviceModule.AudioTrackStartErrorCode errorCode, String errorMessage) {
                Logger.e(TAG, "onWebRtcAudioTrackStartError: " + errorCode + ". " + errorMessage);
                processAudioDeviceError(RemonError.mediaError, 4163, errorMessage);
            }

            @Override
            public void onWebRtcAudioTrackError(String errorMessage) {
                Logger.e(TAG, "onWebRtcAudioTrackError: " + errorMessage);
                processAudioDeviceError(RemonError.mediaError, 4163, errorMessage);
            }
        };

        // Create an audio device module.
        return JavaAudioDeviceModule.builder(context).setSamplesReadyCallback(samplesReadyCallback)
                .setUseHardwareAcousticEchoCanceler(!config.disableBuiltInAEC)
                .setUseHardwareNoiseSuppressor(!config.disableBuiltInNS)
                .setAudioRecordErrorCallback(audioRecordErrorCallback)
                .setAudioTrackErrorCallback(audioTrackErrorCallback)
                .setAudioFormat(AudioFormat.ENCODING_PCM_16BIT)
                .setAudioSource(MediaRecorder.AudioSource.VOICE_COMMUNICATION)
                .createAudioDeviceModule();
    }

    /**
     * Configures the legacy voiceengine classes through static setters and returns a
     * LegacyAudioDeviceModule. Each setter changes process-wide state, so the last call made
     * applies to every instance. Each disable flag maps to true on the matching WebRTC-based
     * switch. For example, disableBuiltInAEC true calls setWebRtcBasedAcousticEchoCanceler(true),
     * so WebRTC's own echo canceler is used instead of the device's. AGC has a switch here, which
     * the Java module builder above does not set.
     */
    AudioDeviceModule createLegacyAudioDevice(Config config, WebRtcAudioRecord.WebRtcAudioRecordSamplesReadyCallback samplesReadyCallback) {
        // Enable/disable OpenSL ES playback.
        if (!config.useOpenSLES) {
            Logger.d(TAG, "createLegacyAudioDevice: Disable OpenSL ES audio even if device supports it");
            WebRtcAudioManager.setBlacklistDeviceForOpenSLESUsage(
                    true /* enable */);
        } else {
            Logger.d(TAG, "createLegacyAudioDevice: Allow OpenSL ES audio if device supports it");
            WebRtcAudioManager.setBlacklistDeviceForOpenSLESUsage(false);
        }

        if (config.disableBuiltInAEC) {
            Logger.d(TAG, "createLegacyAudioDevice: Disable built-in AEC even if device supports it");
            WebRtcAudioUtils.setWebRtcBasedAcousticEchoCanceler(true);
        } else {
            Logger.d(TAG, "createLegacyAudioDevice: Enable built-in AEC if device supports it");
            WebRtcAudioUtils.setWebRtcBasedAcousticEchoCanceler(false);
        }

        if (config.disableBuiltInAGC) {
            Log.d(TAG, "Disable built-in AGC even if device supports it");
            WebRtcAudioUtils.setWebRtcBasedAutomaticGainControl(true);
        } else {
            Log.d(TAG, "Enable built-in AGC if device supports it");
            WebRtcAudioUtils.setWebRtcBasedAutomaticGainControl(false);
        }

        if (config.disableBuiltInNS) {
            Logger.d(TAG, "createLegacyAudioDevice: Disable built-in NS even if device supports it");
            WebRtcAudioUtils.setWebRtcBasedNoiseSuppressor(true);
        } else {
            Logger.d(TAG, "createLegacyAudioDevice: Enable built-in NS if device supports it");
            WebRtcAudioUtils.setWebRtcBasedNoiseSuppressor(false);
        }

        // Set audio record source (voice communication) and samples callback.
        WebRtcAudioRecord.setAudioSource(MediaRecorder.AudioSource.VOICE_COMMUNICATION);
        // The callback is set statically, so it applies to every legacy audio record until it is
        // replaced.
        WebRtcAudioRecord.setOnAudioSamplesReady(samplesReadyCallback);
        // Set audio record error callbacks.
        WebRtcAudioRecord.setErrorCallback(new WebRtcAudioRecord.WebRtcAudioRecordErrorCallback() {
            @Override
            public void onWebRtcAudioRecordInitError(String errorMessage) {
                Logger.e(TAG, "onWebRtcAudioRecordInitError: " + errorMessage);
                processAudioDeviceError(RemonError.mediaError, 4162, errorMessage);
            }

            @Override
            public void onWebRtcAudioRecordStartError(
                    WebRtcAudioRecord.AudioRecordStartErrorCode errorCode, String errorMessage) {
                Logger.e(TAG, "onWebRtcAudioRecordStartError: " + errorCode + ". " + errorMessage);
                processAudioDeviceError(RemonError.mediaError, 4162, errorMessage);
            }

            @Override
            public void onWebRtcAudioRecordError(String errorMessage) {
                Logger.e(TAG, "onWebRtcAudioRecordError: " + errorMessage);
                processAudioDeviceError(RemonError.mediaError, 4162, errorMessage);
            }
        });

        // Playback errors map to 4163 as in the Java module. These static callbacks hold this
        // instance, so errors raised after its close are dropped by the shutdown check in
        // processAudioDeviceError.
        WebRtcAudioTrack.setErrorCallback(new WebRtcAudioTrack.ErrorCallback() {
            @Override
            public void onWebRtcAudioTrackInitError(String errorMessage) {
                Logger.e(TAG, "onWebRtcAudioTrackInitError: " + errorMessage);
                processAudioDeviceError(RemonError.mediaError, 4163, errorMessage);
            }

            @Override
            public void onWebRtcAudioTrackStartError(
                    WebRtcAudioTrack.AudioTrackStartErrorCode errorCode, String errorMessage) {
                Logger.e(TAG, "onWebRtcAudioTrackStartError: " + errorCode + ". " + errorMessage);
                processAudioDeviceError(RemonError.mediaError, 4163, errorMessage);
            }

            @Override
            public void onWebRtcAudioTrackError(String errorMessage) {
                Logger.e(TAG, "onWebRtcAudioTrackError: " + errorMessage);
                processAudioDeviceError(RemonError.mediaError, 4163, errorMessage);
            }
        });

        // Constructed with no arguments. Every setting above was applied through static setters
        // before this returns.
        return new LegacyAudioDeviceModule();
    }
}
