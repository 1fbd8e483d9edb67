package com.draroria.sdk.flipper;

import android.content.Context;

import com.draroria.sdk.util.Logger;

/**
 * Hook for the desktop debugging client that inspects a debug build's network and layout. That
 * client is a developer tool and is not part of this build, so initialising only notes the call.
 */
public class CLiveFlipper {
	private static final String TAG = "CLiveFlipper";
	private static boolean initialized = false;

	public static void initialize(Context context) {
		if (initialized || context == null) {
			return;
		}
		initialized = true;
		Logger.d(TAG, "initialize: no debugging client in this build");
	}
}
