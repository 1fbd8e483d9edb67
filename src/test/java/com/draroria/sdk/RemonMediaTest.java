/*
 * Exercises the media side of a video call on the test server. The first test registers a back and
 * a front camera with Robolectric's camera service and connects two clients to one channel. It
 * then runs through client a's tracks, the SDP sent, microphone and speaker routing, audio levels,
 * pausing capture, switching cameras and extra renderers, in that order, on the live call. The
 * second test registers no camera and expects a local stream with audio only.
 */
package com.draroria.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.media.AudioManager;

import com.draroria.sdk.core.PeerConnectionMediaManager;
import com.draroria.sdk.stat.CLiveAudioStatObserver;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowCameraCharacteristics;
import org.webrtc.SurfaceViewRenderer;

import testing.Host;

/**
 * A video call between two clients on a device with a front and a back camera, and the media
 * controls of a connected call.
 */
@RunWith(RobolectricTestRunner.class)
public class RemonMediaTest {
    @ClassRule
    public static final Host.Server server = new Host.Server();
    private final Context context = RuntimeEnvironment.getApplication();

    private void addCamera(String id, int facing) {
        CameraCharacteristics characteristics = ShadowCameraCharacteristics.newCameraCharacteristics();
        // Lens facing is the only characteristic set, which is what tells the front camera from
        // the back.
        shadowOf(characteristics).set(CameraCharacteristics.LENS_FACING, facing);
        shadowOf((CameraManager) context.getSystemService(Context.CAMERA_SERVICE)).addCamera(id, characteristics);
    }

    private RemonCall videoCall(SurfaceViewRenderer local, SurfaceViewRenderer remote, List<String> events) {
        // Both clients ask for "H264 High", so both the offer and the answer carry that codec.
        RemonCall call = Host.call().isVideoCall(true).videoCodec("H264 High").localView(local).remoteView(remote).build();
        call.onComplete(() -> events.add("complete"));
        call.onSwitchCameraDone(front -> events.add("front:" + front));
        return call;
    }

    @Test
    public void videoCallControls() {
        addCamera("0", CameraCharacteristics.LENS_FACING_BACK);
        addCamera("1", CameraCharacteristics.LENS_FACING_FRONT);
        List<String> events = new CopyOnWriteArrayList<>();
        List<CLiveAudioStatObserver.AudioLevel> levels = new CopyOnWriteArrayList<>();
        SurfaceViewRenderer localView = new SurfaceViewRenderer(context, null);
        SurfaceViewRenderer remoteView = new SurfaceViewRenderer(context, null);
        RemonCall a = videoCall(localView, remoteView, events);
        RemonCall b = videoCall(new SurfaceViewRenderer(context, null), new SurfaceViewRenderer(context, null), new CopyOnWriteArrayList<>());
        // onInit records what showLocalVideo returned, so the test can assert it was true.
        a.onInit(() -> events.add("local:" + a.showLocalVideo()));
        a.onAudioLevel(levels::add);
        a.connect("video-1");
        b.connect("video-1");
        Host.waitFor("the call", () -> events.contains("complete"));
        assertTrue(events.contains("local:true"));
        assertNotNull(a.getMediaManager().getLocalVideoTrack());
        assertNotNull(a.getMediaManager().getRemoteVideoTrack());
        assertNotNull(a.getCapturer());
        a.getMediaManager().adaptOutputFormat(320, 240, 15);
        // Both sides' descriptions put the H264 payload first, the second client's too.
        Host.waitFor("the offer and the answer", () -> server.stub.logs.stream().filter(log -> log.body.contains("m=video")).count() == 2);
        assertTrue(server.stub.logs.stream().filter(log -> log.body.contains("m=video")).allMatch(log -> log.body.contains("m=video 9 UDP/TLS/RTP/SAVPF 100 96 98")));

        AudioManager audio = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        a.setMicMute(true);
        // The mute is checked on the system AudioManager, so setMicMute must reach the platform
        // setting.
        assertTrue(audio.isMicrophoneMute());
        a.setSpeakerphoneOn(false);
        assertFalse(audio.isSpeakerphoneOn());

        // Audio levels only start arriving after this observer is added.
        a.addAudioLevelObserver();
        // Twenty steps down are expected to bring the remote output level to 0.
        for (int i = 0; i < 20; i++) {
            a.volumeDown();
        }
        Host.waitFor("silence", () -> !levels.isEmpty() && levels.get(levels.size() - 1).getRemoteOutput() == 0);
        a.volumeUp();
        a.setLocalAudioEnabled(false);
        // One step up makes remote output audible again, while disabling local audio takes local
        // input down to 0.
        Host.waitFor("the other side again, without our microphone", () -> levels.get(levels.size() - 1).getRemoteOutput() > 0
                && levels.get(levels.size() - 1).getLocalInput() == 0);

        a.pauseLocalVideo(true);
        // getCapturerManager is static, so pausing and resuming toggle capture on the one capturer
        // manager shared through that class.
        assertFalse(PeerConnectionMediaManager.getCapturerManager().isStartedCapturer());
        a.pauseLocalVideo(false);
        assertTrue(PeerConnectionMediaManager.getCapturerManager().isStartedCapturer());

        a.switchCamera();
        // onSwitchCameraDone reports false, meaning the camera in use after the switch is not
        // front-facing.
        Host.waitFor("the switch", () -> events.contains("front:false"));

        SurfaceViewRenderer extra = new SurfaceViewRenderer(context, null);
        a.addRemoteVideoView(extra);
        // Adding a remote view initializes its renderer, and removing the view releases it.
        assertTrue(a.getMediaManager().isRendererInitialized(extra));
        a.removeRemoteVideoView(extra);
        assertFalse(a.getMediaManager().isRendererInitialized(extra));

        a.close();
        b.close();
        // Each client holds its own connection, so both are closed and both must reach CLOSE.
        Host.waitFor("both closed", () -> a.getState() == RemonState.CLOSE && b.getState() == RemonState.CLOSE);
    }

    @Test
    public void withoutACameraTheLocalStreamIsAudioOnly() {
        List<String> events = new CopyOnWriteArrayList<>();
        RemonCall call = Host.call().isVideoCall(true).build();
        call.onInit(() -> events.add("local:" + call.showLocalVideo()));
        Host.waitFor("the local stream", () -> events.contains("local:true"));
        // With no camera registered, no local video track is made and the local stream holds
        // exactly one audio track.
        assertNull(call.getMediaManager().getLocalVideoTrack());
        assertEquals(1, call.getMediaManager().getLocalMediaStream().audioTracks.size());
        call.close();
    }
}
