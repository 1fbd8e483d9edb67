// Stand-in for the WebRTC engine (org.webrtc): no served build of it runs on the JVM, so this
// plain replacement has only the members the SDK and the app call.
package org.webrtc;

/**
 * The engine's own log level; the stand-in writes no native log.
 */
public class Logging {
    public enum Severity {
        LS_INFO,
        LS_WARNING
    }

    public static void enableLogToDebugOutput(Severity logSeverity) {
    }
}
