/*
 * Shared level filtering for log appenders: subclasses call isLoggable with a constant from Logger
 * and emit only when it returns true.
 */
package com.draroria.sdk.util.appender;

import android.util.Log;

import com.draroria.sdk.util.Logger;

public abstract class AbAppender {
	/**
	 * Example: at DEBUG (3), verbose (2) is dropped, while debug, info, warn and error pass.
	 */
	protected int logLevel = Logger.DEBUG;

	/**
	 * Package-private, so only appenders in this package can extend it.
	 */
	AbAppender() {}

	public void setLogLevel(int level) {
		logLevel = level;
		Log.i("Logger", "Changing log level to " + level);
	}

	public boolean isLoggable(int loggingLevel) {
		return loggingLevel >= logLevel;
	}

	abstract void v(String tag, String msg);
	abstract void v(String tag, String msg, Object... params);
	
	abstract void d(String tag, String msg);
	abstract void d(String tag, String msg, Object... params);
	
	abstract void i(String tag, String msg);
	abstract void i(String tag, String msg, Object... params);
	
	abstract void w(String tag, String msg);
	abstract void w(String tag, String msg, Object... params);
	
	abstract void e(String tag, String msg);
	abstract void e(String tag, String msg, Object... params);
}
