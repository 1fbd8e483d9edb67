// Stand-in for the WebRTC engine (org.webrtc): no served build of it runs on the JVM, so this
// plain replacement has only the members the SDK and the app call.
package org.webrtc;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Takes the frames of a capturer and hands them to its tracks, counting them for the stats.
 */
public class VideoSource {
    private final boolean isScreencast;
    private final List<VideoTrack> tracks = new CopyOnWriteArrayList<>();
    private volatile boolean started = false;
    private volatile int frames = 0;
    private volatile int width = 0;
    private volatile int height = 0;
    private volatile int maxFps = 0;

    private final CapturerObserver capturerObserver = new CapturerObserver() {
        @Override
        public void onCapturerStarted(boolean success) {
            started = success;
        }

        @Override
        public void onCapturerStopped() {
            started = false;
        }

        @Override
        public void onFrameCaptured(VideoFrame frame) {
            frames++;
            width = frame.getRotatedWidth();
            height = frame.getRotatedHeight();
            for (VideoTrack track : tracks) {
                track.deliver(frame);
            }
        }
    };

    VideoSource(boolean isScreencast) {
        this.isScreencast = isScreencast;
    }

    void addTrack(VideoTrack track) {
        tracks.add(track);
    }

    public CapturerObserver getCapturerObserver() {
        return capturerObserver;
    }

    public void adaptOutputFormat(int width, int height, int fps) {
        this.width = width;
        this.height = height;
        this.maxFps = fps;
    }

    int getFrames() {
        return frames;
    }

    int getWidth() {
        return width;
    }

    int getHeight() {
        return height;
    }

    public void dispose() {
        tracks.clear();
    }
}
