// Stand-in for the WebRTC engine (org.webrtc): no served build of it runs on the JVM, so this
// plain replacement has only the members the SDK and the app call.
package org.webrtc;

/**
 * The shared rendering context; there is no GPU here, so it only hands out its context object.
 */
public class EglBase {
    public interface Context {
    }

    private final Context context = new Context() {
    };

    public static EglBase create() {
        return new EglBase();
    }

    public Context getEglBaseContext() {
        return context;
    }
}
