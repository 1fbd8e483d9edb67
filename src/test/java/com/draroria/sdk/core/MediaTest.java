package com.draroria.sdk.core;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.draroria.sdk.core.record.LinearInterpolation;
import com.draroria.sdk.core.record.Resampler;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.webrtc.EglBase;
import org.webrtc.JavaI420Buffer;
import org.webrtc.PeerConnectionFactory;
import org.webrtc.SurfaceTextureHelper;
import org.webrtc.VideoFrame;
import org.webrtc.VideoSource;
import org.webrtc.VideoTrack;

import testing.Host;

@RunWith(RobolectricTestRunner.class)
public class MediaTest {
    @Test
    public void resamplingScalesTheLengthAndKeepsLittleEndianSamples() {
        assertEquals(160, new LinearInterpolation().interpolate(44100, 16000, new short[441]).length);
        short[] same = {1, 2, 3};
        assertTrue(same == new LinearInterpolation().interpolate(8000, 8000, same));

        // Two 16-bit samples, 0x0102 and 0x0304, doubled in rate.
        byte[] out = new Resampler().reSample(new byte[] {0x02, 0x01, 0x04, 0x03}, 16, 8000, 16000);
        assertEquals(8, out.length);
        assertArrayEquals(new byte[] {0x02, 0x01}, new byte[] {out[0], out[1]});
        assertArrayEquals(new byte[] {0x04, 0x03}, new byte[] {out[6], out[7]});
    }

    @Test
    public void externalCapturerFeedsItsFramesToTheVideoSource() {
        Context context = RuntimeEnvironment.getApplication();
        PeerConnectionFactory.initialize(PeerConnectionFactory.InitializationOptions.builder(context).createInitializationOptions());
        PeerConnectionFactory factory = PeerConnectionFactory.builder().createPeerConnectionFactory();
        VideoSource source = factory.createVideoSource(false);
        VideoTrack track = factory.createVideoTrack("external", source);
        List<VideoFrame> rendered = new CopyOnWriteArrayList<>();
        track.addSink(rendered::add);

        RemonExternalCapturer capturer = new RemonExternalCapturer();
        capturer.willOutputBuffer(new VideoFrame(JavaI420Buffer.allocate(4, 4), 0, 0));
        capturer.initialize(SurfaceTextureHelper.create("external", EglBase.create().getEglBaseContext()), context, source.getCapturerObserver());
        capturer.startCapture(320, 240, 15);
        VideoFrame frame = new VideoFrame(JavaI420Buffer.allocate(320, 240), 90, 1);
        capturer.willOutputBuffer(frame);
        Host.waitFor("the frame", () -> rendered.contains(frame));
        assertEquals(1, rendered.size());

        capturer.stopCapture();
        capturer.willOutputBuffer(new VideoFrame(JavaI420Buffer.allocate(4, 4), 0, 0));
        capturer.dispose();
        assertEquals(1, rendered.size());
    }
}
