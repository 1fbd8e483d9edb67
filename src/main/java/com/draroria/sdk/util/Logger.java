/*
 * Static front end that fans each log call out to a console appender and, when file logging is
 * enabled, a file appender, and also records v, d and i messages in a shared in-memory list.
 * initialize must run first: until then the console appender is null, so calls reach no output but
 * still add to the list. Each appender filters by its own level, so this class passes every call
 * through without checking levels. release closes the file writer, and later calls still reach the
 * console.
 */
package com.draroria.sdk.util;

import com.draroria.sdk.Config;
import com.draroria.sdk.util.appender.ConsoleAppender;
import com.draroria.sdk.util.appender.FileAppender;

import java.util.ArrayList;

public class Logger {
	/**
	 * Entries are "tag : message" strings and are never cleared in this class. The format
	 * overloads store the unformatted pattern, not the formatted text, and w and e calls are never
	 * added.
	 */
	public static ArrayList<String> sLogArrList = new ArrayList<String>();
	/**
	 * Level numbers compared by AbAppender.isLoggable: a call passes when its level is at least
	 * the appender's threshold, so ERROR (6) passes any threshold up to 6.
	 */
	public static final int VERBOSE = 2;
	public static final int DEBUG = 3;
	public static final int INFO = 4;
	public static final int WARN = 5;
	public static final int ERROR = 6;

    /**
     * Read on every call and set only by initialize, so a later initialize with file logging off
     * silences an existing file appender without closing it.
     */
    private static boolean useFileLog;
	private static ConsoleAppender consoleAppender = null;
	private static FileAppender fileAppender = null;

	/**
	 * Repeated calls reuse the console appender but update its level. The file appender is built
	 * and configured only on the first call with file logging on, so later calls can switch file
	 * output off or on but never change its folder, level or rolling window.
	 */
	public static void initialize(Config config) {
		if(consoleAppender == null) {
			consoleAppender = new ConsoleAppender();
		}

		useFileLog = config.isUseFileLog();
		consoleAppender.setLevel(config.getLogLevel());
		if(config.isUseFileLog() && fileAppender == null) {
			fileAppender = new FileAppender();
			fileAppender.setLogSetting(config);
		}
	}
	
	public static void v(String tag, String msg) {
		if(consoleAppender != null) {
			consoleAppender.v(tag, msg);
		}
		if(useFileLog) {
			if(fileAppender != null) {
				fileAppender.v(tag, msg);
			}
		}
		sLogArrList.add(tag + " : " + msg);
	}
	
	public static void v(String tag, String format, Object... args) {
		if(consoleAppender != null) {
			consoleAppender.v(tag, format, args);
		}
		if(useFileLog) {
			if(fileAppender != null) {
				fileAppender.v(tag, format, args);
			}
		}
		sLogArrList.add(tag + " : " + format);
	}
	
	public static void d(String tag, String msg) {
		if(consoleAppender != null) {
			consoleAppender.d(tag, msg);
		}
		if(useFileLog) {
			if(fileAppender != null) {
				fileAppender.d(tag, msg);
			}
		}
		sLogArrList.add(tag + " : " + msg);
	}

	public static void d(String tag, String format, Object... args) {
		if(consoleAppender != null) {
			consoleAppender.d(tag, format, args);
		}
		if(useFileLog) {
			if(fileAppender != null) {
				fileAppender.d(tag, format, args);
			}
		}

        sLogArrList.add(tag + " : " + format);
	}
	
	public static void i(String tag, String msg) {
		if(consoleAppender != null) {
			consoleAppender.i(tag, msg);
		}
		if(useFileLog) {
			if(fileAppender != null) {
				fileAppender.i(tag, msg);
			}
		}

        sLogArrList.add(tag + " : " + msg);
	}

	public static void i(String tag, String format, Object... args) {
		if(consoleAppender != null) {
			consoleAppender.i(tag, format, args);
		}
		if(useFileLog) {
			if(fileAppender != null) {
				fileAppender.i(tag, format, args);
			}
		}

        sLogArrList.add(tag + " : " + format);
	}
	
	public static void w(String tag, String msg) {
		if(consoleAppender != null) {
			consoleAppender.w(tag, msg);
		}
		if(useFileLog) {
			if(fileAppender != null) {
				fileAppender.w(tag, msg);
			}
		}
	}
	
	public static void w(String tag, String format, Object... args) {
		if(consoleAppender != null) {
			consoleAppender.w(tag, format, args);
		}
		if(useFileLog) {
			if(fileAppender != null) {
				fileAppender.w(tag, format, args);
			}
		}
	}
	
	public static void e(String tag, String msg) {
		if(consoleAppender != null) {
			consoleAppender.e(tag, msg);
		}
		if(useFileLog) {
			if(fileAppender != null) {
				fileAppender.e(tag, msg);
			}
		}
	}

	/**
	 * The console gets the throwable's message and stack trace through Log.e. The file receives
	 * only tr.toString(), because FileAppender's Throwable overload writes that in place of the
	 * message.
	 */
	public static void e(String tag, Throwable tr) {
		if(consoleAppender != null) {
			consoleAppender.e(tag, tr);
		}

		if(useFileLog) {
			if(fileAppender != null) {
				fileAppender.e(tag, tr.getMessage(), tr);
			}
		}
	}
	
	public static void e(String tag, String format, Object... args) {
		if(consoleAppender != null) {
			consoleAppender.e(tag, format, args);
		}
		if(useFileLog) {
			if(fileAppender != null) {
				fileAppender.e(tag, format, args);
			}
		}
	}

	/**
	 * The appenders are not nulled, and initialize never rebuilds an existing file appender, so
	 * file output stays silent after this while console output continues.
	 */
	public static void release() {
		if(fileAppender != null) {
			fileAppender.release();
		}
		if(consoleAppender != null) {
			consoleAppender.release();
		}
	}

	public static void s(String msg) {
    }
}
