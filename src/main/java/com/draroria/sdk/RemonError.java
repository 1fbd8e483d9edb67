package com.draroria.sdk;

/**
 * Categories of RemonException. Each of these ends the session (see RemonClient.onError).
 */
public enum RemonError {
    initError,
    iceError,
    wsError,
    restInitError,
    mediaError,
}
