// Stand-in for the WebRTC engine (org.webrtc): no served build of it runs on the JVM, so this
// plain replacement has only the members the SDK and the app call.
package org.webrtc;

import android.content.Context;
import android.util.AttributeSet;
import android.view.SurfaceView;

/**
 * A SurfaceView that takes frames as a VideoSink once initialised. Nothing is drawn here (there
 * is no GPU).
 */
public class SurfaceViewRenderer extends SurfaceView implements VideoSink {
    private boolean initialized = false;

    public SurfaceViewRenderer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void init(EglBase.Context sharedContext, RendererCommon.RendererEvents rendererEvents) {
        if (initialized) {
            throw new IllegalStateException("Already initialized");
        }
        initialized = true;
    }

    public void release() {
        initialized = false;
    }

    public void clearImage() {
    }

    public void setScalingType(RendererCommon.ScalingType scalingType) {
        requestLayout();
    }

    @Override
    public void onFrame(VideoFrame frame) {
    }
}
