package com.draroria.sdk.data;

/**
 * Who ended the session: this side, the other side, or neither (an error or teardown).
 */
public enum CloseType {
    MINE,
    OTHER,
    UNKNOWN
}
