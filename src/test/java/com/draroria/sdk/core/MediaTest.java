/*
 * Unit-checks two audio resamplers and RemonExternalCapturer. The resampling test checks output
 * lengths, and that 16-bit little-endian samples keep their byte order. The capturer test connects
 * a WebRTC video source to a track sink and feeds it both ready VideoFrames and YUV_420_888 Images
 * with padded rows. Frames reach the sink only between startCapture and stopCapture.
 */
package com.draroria.sdk.core;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.ImageFormat;
import android.media.Image;
import android.view.Surface;

import com.draroria.sdk.core.record.LinearInterpolation;
import com.draroria.sdk.core.record.Resampler;

import java.nio.ByteBuffer;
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
        // The length scales by the rate ratio: 441 × 16000 / 44100 = 160 samples.
        assertEquals(160, new LinearInterpolation().interpolate(44100, 16000, new short[441]).length);
        short[] same = {1, 2, 3};
        // Equal rates return the very same array, as the identity check shows, not a copy.
        assertTrue(same == new LinearInterpolation().interpolate(8000, 8000, same));

        // Two 16-bit samples, 0x0102 and 0x0304, doubled in rate.
        byte[] out = new Resampler().reSample(new byte[] {0x02, 0x01, 0x04, 0x03}, 16, 8000, 16000);
        // Doubling the rate turns 2 samples into 4, which is 8 bytes.
        assertEquals(8, out.length);
        // The first output sample equals the first input sample, low byte first. The last output
        // sample equals the last input sample.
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
        // This frame comes before initialize and startCapture and must not reach the sink, which
        // the count of 1 below confirms.
        capturer.willOutputBuffer(new VideoFrame(JavaI420Buffer.allocate(4, 4), 0, 0));
        capturer.initialize(SurfaceTextureHelper.create("external", EglBase.create().getEglBaseContext()), context, source.getCapturerObserver());
        capturer.startCapture(320, 240, 15);
        VideoFrame frame = new VideoFrame(JavaI420Buffer.allocate(320, 240), 90, 1);
        capturer.willOutputBuffer(frame);
        // The sink receives the same VideoFrame object that was passed in.
        Host.waitFor("the frame", () -> rendered.contains(frame));
        assertEquals(1, rendered.size());
        // A 4x2 camera image whose rows are padded to 8 bytes.
        capturer.willOutputBuffer(image(4, 2, 8), Surface.ROTATION_0);
        // The count is checked straight away with no wait, so an Image is converted and delivered
        // before willOutputBuffer returns.
        assertEquals(2, rendered.size());

        capturer.stopCapture();
        // After stopCapture frames are dropped, so the count stays at 2 even through dispose.
        capturer.willOutputBuffer(new VideoFrame(JavaI420Buffer.allocate(4, 4), 0, 0));
        capturer.dispose();
        assertEquals(2, rendered.size());
    }

    private static Image image(int width, int height, int rowStride) {
        // Each plane ends at its last row's last byte, without that row's padding.
        int chromaSize = rowStride * ((height + 1) / 2 - 1) + (width + 1) / 2;
        Image.Plane[] planes = {plane(rowStride * (height - 1) + width, rowStride), plane(chromaSize, rowStride), plane(chromaSize, rowStride)};
        return new Image() {
            public int getFormat() {
                return ImageFormat.YUV_420_888;
            }

            public int getWidth() {
                return width;
            }

            public int getHeight() {
                return height;
            }

            public long getTimestamp() {
                return 0;
            }

            public int getTransform() {
                return 0;
            }

            public int getScalingMode() {
                return 0;
            }

            public Plane[] getPlanes() {
                return planes;
            }

            public void close() {
            }
        };
    }

    private static Image.Plane plane(int size, int rowStride) {
        // Direct buffers start zero-filled. With a pixel stride of 1 each plane is tightly packed
        // within a row.
        ByteBuffer buffer = ByteBuffer.allocateDirect(size);
        return new Image.Plane() {
            public int getRowStride() {
                return rowStride;
            }

            public int getPixelStride() {
                return 1;
            }

            public ByteBuffer getBuffer() {
                return buffer;
            }
        };
    }
}
