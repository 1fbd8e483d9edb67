// Stand-in for the WebRTC engine (org.webrtc): no served build of it runs on the JVM, so this
// plain replacement has only the members the SDK and the app call.
package org.webrtc;

import android.content.Context;

/**
 * A camera, which this machine doesn't have: it reports that it started and stopped and switches
 * between the enumerator's cameras, but delivers no frames.
 */
class CameraCapturer implements CameraVideoCapturer {
    private final CameraEnumerator enumerator;
    private String deviceName;
    private CapturerObserver observer;
    private boolean capturing = false;

    CameraCapturer(CameraEnumerator enumerator, String deviceName) {
        this.enumerator = enumerator;
        this.deviceName = deviceName;
    }

    @Override
    public void initialize(SurfaceTextureHelper surfaceTextureHelper, Context applicationContext, CapturerObserver capturerObserver) {
        observer = capturerObserver;
    }

    @Override
    public void startCapture(int width, int height, int framerate) {
        capturing = true;
        if (observer != null) {
            observer.onCapturerStarted(true);
        }
    }

    @Override
    public void stopCapture() {
        if (capturing && observer != null) {
            observer.onCapturerStopped();
        }
        capturing = false;
    }

    @Override
    public void changeCaptureFormat(int width, int height, int framerate) {
    }

    @Override
    public void dispose() {
        stopCapture();
        observer = null;
    }

    @Override
    public boolean isScreencast() {
        return false;
    }

    @Override
    public void switchCamera(CameraSwitchHandler handler) {
        String[] names = enumerator.getDeviceNames();
        for (String name : names) {
            if (enumerator.isFrontFacing(name) != enumerator.isFrontFacing(deviceName)) {
                deviceName = name;
                if (handler != null) {
                    handler.onCameraSwitchDone(enumerator.isFrontFacing(name));
                }
                return;
            }
        }
        if (handler != null) {
            handler.onCameraSwitchError("No camera to switch to");
        }
    }
}
