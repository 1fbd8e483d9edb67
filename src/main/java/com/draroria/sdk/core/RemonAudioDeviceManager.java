/*
 * Shared session audio state. initAudioDevice stores the stream type, whether to change the mode,
 * and the speaker choice. start saves the device's mode, speakerphone and mute settings, takes
 * transient focus, applies the stored settings and reports the chosen route. close undoes this
 * once every reference added with addReference has closed. The state field guards both ends, so a
 * second start is ignored and close restores only after a start.
 */
package com.draroria.sdk.core;

import android.content.Context;
import android.media.AudioDeviceInfo;
import android.media.AudioManager;
import android.os.Build;

import com.draroria.sdk.data.AudioType;
import com.draroria.sdk.util.Logger;

import java.util.HashSet;
import java.util.Set;

/**
 * Routes a session's audio through Android's AudioManager: sets the mode and the speakerphone
 * when the first client starts, and gives the device back as it was when the last one closes.
 * Clients share one instance and count themselves in with addReference.
 */
public class RemonAudioDeviceManager {
	private static final String TAG = "RemonAudioDeviceManager";

	public enum AudioManagerState {
		UNINITIALIZED,
		PREINITIALIZED,
		RUNNING,
	}

	public enum AudioDevice {
		SPEAKER_PHONE,
		WIRED_HEADSET,
		EARPIECE,
	}

	public interface AudioManagerEvents {
		void onAudioDeviceChanged(AudioDevice selectedAudioDevice, Set<AudioDevice> availableAudioDevices);
	}

	private final AudioManager audioManager;
	/**
	 * UNINITIALIZED before initAudioDevice and after the last close, PREINITIALIZED once
	 * configured, and RUNNING from start until that last close.
	 */
	private AudioManagerState state = AudioManagerState.UNINITIALIZED;
	/**
	 * close never takes this below 0, so a close with no matching addReference still counts as the
	 * last one and restores the device.
	 */
	private int referenceCount = 0;
	private AudioType audioType = AudioType.VOICE;
	private boolean changeMode = true;
	private String speakerPhone = "auto";

	private int savedAudioMode = AudioManager.MODE_INVALID;
	private boolean savedIsSpeakerPhoneOn = false;
	private boolean savedIsMicrophoneMute = false;

	public RemonAudioDeviceManager(Context context) {
		audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
	}

	/**
	 * speakerPhone is "true", "false" or "auto" (speaker unless a wired headset is plugged in).
	 */
	public void initAudioDevice(AudioType audioType, boolean changeMode, String speakerPhone) {
		this.audioType = audioType;
		this.changeMode = changeMode;
		this.speakerPhone = speakerPhone;
		state = AudioManagerState.PREINITIALIZED;
	}

	/**
	 * Without initAudioDevice, start uses the field defaults: VOICE, mode change on and "auto". A
	 * second start while RUNNING returns at once, so the saved settings stay those from before the
	 * first start.
	 */
	public void start(AudioManagerEvents events) {
		if (state == AudioManagerState.RUNNING) {
			return;
		}
		savedAudioMode = audioManager.getMode();
		savedIsSpeakerPhoneOn = audioManager.isSpeakerphoneOn();
		savedIsMicrophoneMute = audioManager.isMicrophoneMute();

		int streamType = (audioType == AudioType.MUSIC) ? AudioManager.STREAM_MUSIC : AudioManager.STREAM_VOICE_CALL;
		audioManager.requestAudioFocus(null, streamType, AudioManager.AUDIOFOCUS_GAIN_TRANSIENT);
		if (changeMode) {
			audioManager.setMode(audioType == AudioType.MUSIC ? AudioManager.MODE_NORMAL : AudioManager.MODE_IN_COMMUNICATION);
		}
		audioManager.setMicrophoneMute(false);

		Set<AudioDevice> available = new HashSet<>();
		available.add(AudioDevice.SPEAKER_PHONE);
		available.add(AudioDevice.EARPIECE);
		if (hasWiredHeadset()) {
			available.add(AudioDevice.WIRED_HEADSET);
		}
		AudioDevice selected;
		// "true" always picks the speaker; "false" picks a wired headset if one is plugged in,
		// else the earpiece. Any other value, null included, picks the headset if present, else
		// the speaker. Only the speakerphone flag is set, so headset and earpiece both mean
		// speakerphone off.
		if ("true".equals(speakerPhone)) {
			selected = AudioDevice.SPEAKER_PHONE;
		} else if ("false".equals(speakerPhone)) {
			selected = available.contains(AudioDevice.WIRED_HEADSET) ? AudioDevice.WIRED_HEADSET : AudioDevice.EARPIECE;
		} else {
			selected = available.contains(AudioDevice.WIRED_HEADSET) ? AudioDevice.WIRED_HEADSET : AudioDevice.SPEAKER_PHONE;
		}
		audioManager.setSpeakerphoneOn(selected == AudioDevice.SPEAKER_PHONE);
		state = AudioManagerState.RUNNING;
		if (events != null) {
			events.onAudioDeviceChanged(selected, available);
		}
	}

	public void addReference() {
		referenceCount++;
	}

	/**
	 * Counts one client out; the last one restores the mode, speakerphone and microphone.
	 */
	public void close() {
		// After the decrement, any count left means other clients still hold the audio.
		if (referenceCount > 0) {
			referenceCount--;
		}
		if (referenceCount > 0 || state == AudioManagerState.UNINITIALIZED) {
			return;
		}
		// A PREINITIALIZED manager never changed the device, so it only goes back to
		// UNINITIALIZED.
		if (state == AudioManagerState.RUNNING) {
			if (changeMode) {
				audioManager.setMode(savedAudioMode);
			}
			audioManager.setSpeakerphoneOn(savedIsSpeakerPhoneOn);
			audioManager.setMicrophoneMute(savedIsMicrophoneMute);
			audioManager.abandonAudioFocus(null);
		}
		state = AudioManagerState.UNINITIALIZED;
	}

	private boolean hasWiredHeadset() {
		// Before API 23 getDevices does not exist, so isWiredHeadsetOn answers; from API 23 the
		// output list is scanned for wired headsets and wired headphones.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
			return audioManager.isWiredHeadsetOn();
		}
		for (AudioDeviceInfo device : audioManager.getDevices(AudioManager.GET_DEVICES_OUTPUTS)) {
			if (device.getType() == AudioDeviceInfo.TYPE_WIRED_HEADSET
					|| device.getType() == AudioDeviceInfo.TYPE_WIRED_HEADPHONES) {
				return true;
			}
		}
		return false;
	}

	public AudioManagerState getState() {
		return state;
	}

	public AudioManager getAudioManager() {
		return audioManager;
	}

	/**
	 * Changes the device directly, touching neither state nor the saved values, so close still
	 * restores what start recorded.
	 */
	public void setSpeakerphoneOn(boolean on) {
		audioManager.setSpeakerphoneOn(on);
	}

	public void setMicMute(boolean mute) {
		audioManager.setMicrophoneMute(mute);
	}

	public void printAudioStatus() {
		Logger.d(TAG, "audio status: mode=" + audioManager.getMode()
				+ ", speakerphone=" + audioManager.isSpeakerphoneOn()
				+ ", micMute=" + audioManager.isMicrophoneMute()
				+ ", bluetoothSco=" + audioManager.isBluetoothScoOn()
				+ ", wiredHeadset=" + hasWiredHeadset()
				+ ", references=" + referenceCount);
	}
}
