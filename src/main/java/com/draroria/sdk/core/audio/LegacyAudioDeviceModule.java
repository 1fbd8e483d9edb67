package com.draroria.sdk.core.audio;

import org.webrtc.audio.AudioDeviceModule;

/**
 * The audio device module of the legacy (voiceengine) audio path: the engine drives its
 * WebRtcAudioRecord and WebRtcAudioTrack itself, so this module holds no native handle.
 */
public class LegacyAudioDeviceModule implements AudioDeviceModule {
	@Override
	public void release() {
	}
}
