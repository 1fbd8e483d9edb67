/*
 * Sends log calls to Android's Log with one method per level. Each checks isLoggable first, so
 * calls below the threshold are dropped before any formatting. Format overloads build the text
 * with String.format before logging.
 */
package com.draroria.sdk.util.appender;

import android.util.Log;

import com.draroria.sdk.util.Logger;

public class ConsoleAppender extends AbAppender{
	public ConsoleAppender() {}
	
	/**
	 * Unlike setLogLevel, this changes the threshold without logging the change.
	 */
	public void setLevel(int level){
		this.logLevel = level;
	}
	
	@Override
	public void v(String tag, String msg) {
		if (isLoggable(Logger.VERBOSE)) {
			Log.v(tag, msg);
		}
	}

	@Override
	public void v(String tag, String msg, Object... params) {
		if (isLoggable(Logger.VERBOSE)) {
			// String.format runs only after the level check, so dropped calls cost no formatting.
			// A pattern that does not match its params throws here.
			Log.v(tag, String.format(msg, params));
		}
	}

	@Override
	public void d(String tag, String msg) {
		if (isLoggable(Logger.DEBUG)) {
			Log.d(tag, msg);
		}
	}

	@Override
	public void d(String tag, String msg, Object... params) {
		if (isLoggable(Logger.DEBUG)) {
			Log.d(tag, String.format(msg, params));
		}
	}

	@Override
	public void i(String tag, String msg) {
		if (isLoggable(Logger.INFO)) {
			Log.i(tag, msg);
		}
	}

	@Override
	public void i(String tag, String msg, Object... params) {
		if (isLoggable(Logger.INFO)) {
			Log.i(tag, String.format(msg, params));
		}
	}

	@Override
	public void w(String tag, String msg) {
		if (isLoggable(Logger.WARN)) {
			Log.w(tag, msg);
		}
	}

	@Override
	public void w(String tag, String msg, Object... params) {
		if (isLoggable(Logger.WARN)) {
			Log.w(tag, String.format(msg, params));
		}
	}

	@Override
	public void e(String tag, String msg) {
		if (isLoggable(Logger.ERROR)) {
			Log.e(tag, msg);
		}
	}

	@Override
	public void e(String tag, String msg, Object... params) {
		if (isLoggable(Logger.ERROR)) {
			Log.e(tag, String.format(msg, params));
		}
	}

	/**
	 * Uses the throwable's message as the text and passes the throwable itself, so Log.e also
	 * prints its stack trace.
	 */
	public void e(String tag, Throwable tr) {
		e(tag, tr.getMessage(), tr);
	}

	public void e(String tag, String msg, Throwable tr){
		if (isLoggable(Logger.ERROR)) {
			Log.e(tag, msg, tr);
		}
	}


	public void release() {

	}
}
