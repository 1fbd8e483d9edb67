/*
 * Holds the one binding property id, _all, with value zero.
 */
package com.talvotra.callkitrtc;

public class BR {
    public static final int _all = 0;
}
