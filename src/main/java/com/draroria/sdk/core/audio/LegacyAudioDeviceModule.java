package com.draroria.sdk.core.audio;

import org.webrtc.audio.AudioDeviceModule;

/**
 * The audio device module of the legacy (voiceengine) audio path: the engine drives its
 * WebRtcAudioRecord and WebRtcAudioTrack itself, so this module holds no native handle and its
 * controls are kept only as state.
 */
public class LegacyAudioDeviceModule implements AudioDeviceModule {
	private boolean speakerMute = false;
	private boolean microphoneMute = false;

	@Override
	public long getNativeAudioDeviceModulePointer() {
		return 0;
	}

	@Override
	public void release() {
	}

	@Override
	public void setSpeakerMute(boolean mute) {
		speakerMute = mute;
	}

	@Override
	public void setMicrophoneMute(boolean mute) {
		microphoneMute = mute;
	}
}
