// Stand-in for the WebRTC engine (org.webrtc): no served build of it runs on the JVM, so this
// plain replacement has only the members the SDK and the app call.
package org.webrtc;

public class AudioTrack extends MediaStreamTrack {
    private volatile double volume = 1.0;

    public void setVolume(double volume) {
        this.volume = volume;
    }

    double getVolume() {
        return volume;
    }
}
