package com.draroria.sdk.data;

/**
 * VOICE for calls (voice stream, echo cancelling), MUSIC for casts (music stream, stereo opus).
 */
public enum AudioType {
    VOICE,
    MUSIC
}
