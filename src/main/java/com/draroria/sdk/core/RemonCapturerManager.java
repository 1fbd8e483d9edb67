/*
 * One capturer serves every client. createVideoCapturer picks it from the config, and
 * startCapturer initialises it once on a capture thread and starts it. Each frame and each start
 * or stop event fans out through mCapturerObserver to every observer registered under an identity.
 * When removeObserver empties the map, the capturer and its texture helper are stopped and
 * disposed, so the next client must create and start a capturer again.
 */
package com.draroria.sdk.core;

import android.content.Context;

import com.draroria.sdk.Config;
import com.draroria.sdk.util.Logger;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.webrtc.Camera1Enumerator;
import org.webrtc.Camera2Enumerator;
import org.webrtc.CameraEnumerator;
import org.webrtc.CameraVideoCapturer;
import org.webrtc.CapturerObserver;
import org.webrtc.EglBase;
import org.webrtc.SurfaceTextureHelper;
import org.webrtc.VideoCapturer;
import org.webrtc.VideoFrame;

/**
 * The one video capturer of the process, shared by every client: each client's video source
 * registers its observer under the client's identity and gets every captured frame.
 */
public class RemonCapturerManager {
	private static final String TAG = "RemonCapturerManager";

	private VideoCapturer mVideoCapturer = null;
	private SurfaceTextureHelper mSurfaceTextureHelper = null;
	private EglBase mEglBase = null;
	private boolean mIsStarted = false;
	/**
	 * A concurrent map lets clients register or leave while the fan-out loops iterate; adding
	 * under an identity already present replaces that client's observer.
	 */
	private final Map<String, CapturerObserver> mObservers = new ConcurrentHashMap<>();

	private final CapturerObserver mCapturerObserver = new CapturerObserver() {
		@Override
		public void onCapturerStarted(boolean success) {
			for (CapturerObserver observer : mObservers.values()) {
				observer.onCapturerStarted(success);
			}
		}

		@Override
		public void onCapturerStopped() {
			for (CapturerObserver observer : mObservers.values()) {
				observer.onCapturerStopped();
			}
		}

		@Override
		public void onFrameCaptured(VideoFrame frame) {
			for (CapturerObserver observer : mObservers.values()) {
				observer.onFrameCaptured(frame);
			}
		}
	};

	public VideoCapturer getVideoCapturer() {
		return mVideoCapturer;
	}

	/**
	 * Takes the config's external capturer when it asks for one, else the camera facing the way
	 * the config prefers (or any other); audio-only sessions and devices without a camera get none.
	 */
	public VideoCapturer createVideoCapturer(Context context, Config config, EglBase eglBase) {
		mEglBase = eglBase;
		// An external capturer is used even when the config is audio-only.
		if (config.isUseExternalCapturer() && config.externalVideoCapturer != null) {
			mVideoCapturer = config.externalVideoCapturer;
			return mVideoCapturer;
		}
		if (!config.isVideoCall()) {
			return null;
		}
		// Camera2 is used only when the config asks for it and the device supports it; otherwise
		// Camera1 is used, capturing to a texture if the config says so.
		CameraEnumerator enumerator = (config.isCamera2() && Camera2Enumerator.isSupported(context))
				? new Camera2Enumerator(context)
				: new Camera1Enumerator(config.isCaptureToTexture());
		String[] deviceNames = enumerator.getDeviceNames();
		for (String deviceName : deviceNames) {
			if (enumerator.isFrontFacing(deviceName) == config.isFirstFrontFacing()) {
				mVideoCapturer = enumerator.createCapturer(deviceName, null);
				return mVideoCapturer;
			}
		}
		// No camera matched the preferred facing, so the first listed camera is taken.
		if (deviceNames.length > 0) {
			mVideoCapturer = enumerator.createCapturer(deviceNames[0], null);
		} else {
			Logger.w(TAG, "createVideoCapturer: no camera on this device");
		}
		return mVideoCapturer;
	}

	public synchronized void startCapturer(Context context, Config config) {
		if (mVideoCapturer == null || mIsStarted) {
			return;
		}
		// The helper and initialize run once per capturer: after stopCapturer, a restart only
		// calls startCapture again, while after removeObserver disposes both, a new capturer gets
		// a fresh helper. The helper shares the given EGL context, or none when eglBase is null.
		if (mSurfaceTextureHelper == null) {
			mSurfaceTextureHelper = SurfaceTextureHelper.create("CaptureThread", mEglBase == null ? null : mEglBase.getEglBaseContext());
			mVideoCapturer.initialize(mSurfaceTextureHelper, context, mCapturerObserver);
		}
		mVideoCapturer.startCapture(config.getVideoWidth(), config.getVideoHeight(), config.getVideoFps());
		mIsStarted = true;
	}

	public boolean isStartedCapturer() {
		return mIsStarted;
	}

	public synchronized void stopCapturer() {
		if (mVideoCapturer == null || !mIsStarted) {
			return;
		}
		try {
			mVideoCapturer.stopCapture();
		} catch (InterruptedException e) {
			Logger.e(TAG, e);
		}
		mIsStarted = false;
	}

	public void switchCameraCapturer(Context context, Config config) {
		if (mVideoCapturer instanceof CameraVideoCapturer) {
			((CameraVideoCapturer) mVideoCapturer).switchCamera(null);
			// The flag flips at once, without waiting for the switch's result, so a later
			// createVideoCapturer picks the new facing; only camera capturers switch.
			config.isFirstFrontFacing = !config.isFirstFrontFacing;
		}
	}

	public void addObserver(String identity, CapturerObserver observer) {
		mObservers.put(identity, observer);
	}

	/**
	 * The last client to leave stops the capturer and lets it go.
	 */
	public void removeObserver(String identity) {
		mObservers.remove(identity);
		if (mObservers.isEmpty() && mVideoCapturer != null) {
			stopCapturer();
			mVideoCapturer.dispose();
			mVideoCapturer = null;
			if (mSurfaceTextureHelper != null) {
				mSurfaceTextureHelper.dispose();
				mSurfaceTextureHelper = null;
			}
		}
	}
}
