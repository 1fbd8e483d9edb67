package com.draroria.sdk.util;

import com.draroria.sdk.RemonClient;
import com.draroria.sdk.RemonError;
import com.draroria.sdk.RemonException;

public class RemondroidUtils {
	private static final String TAG = "RemondroidUtils";

	/**
	 * Reports an error to the client's onError, keeping the cause when there is one.
	 */
	public static void error(RemonClient remonClient, Throwable cause, RemonError remonError, int errorCode, String description) {
		Logger.e(TAG, "error: " + errorCode + " " + description);
		if (remonClient == null) {
			return;
		}
		RemonException exception = (cause == null)
				? new RemonException(remonError, errorCode, description)
				: new RemonException(cause, remonError, errorCode, description);
		remonClient.onError(exception);
	}
}
