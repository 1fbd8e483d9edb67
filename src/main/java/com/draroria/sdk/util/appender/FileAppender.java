/*
 * Appends formatted log lines to a per-day file inside a configured folder. setLogSetting must run
 * first: it takes the level and rolling window from the config, prunes files older than the
 * window, and opens the day's file for append. Until then, and after release, writes are silently
 * dropped. Each line holds a timestamp, level and tag followed by the message, and is flushed at
 * once. Writes and release coordinate by locking on the current writer object.
 */
package com.draroria.sdk.util.appender;

import android.text.TextUtils;
import android.util.Log;

import com.draroria.sdk.Config;
import com.draroria.sdk.util.Logger;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;

public class FileAppender extends AbAppender {
	private FileWriter fw = null;
	private Config config = null;
	private Date toDay = null;

	public static final String TAG = "FileAppender";

	public void setLogSetting(Config c) {
		config = c;
		logLevel = config.getLogLevel();
		// Captured once, so the file name stays fixed for the life of this writer even if the
		// process runs past midnight.
		toDay = new Date();

		String logFolder = config.getLogFilePath();
		if (initLogFolder(logFolder)) {
			String logFile = getLogFileName(logFolder);
			if (logFile != null) {
				// Closes any writer from an earlier call before opening the new one.
				release();
				try {
					fw = new FileWriter(logFile, true);
				} catch (IOException e) {
					Log.w(TAG, e);
					fw = null;
				}
			}
		}
	}

	public void release() {
		FileWriter writer = fw;
		if (writer != null) {
			try {
				synchronized (writer) {
					fw.close();
					fw = null;
				}
			} catch (IOException e) {
				Log.v(TAG, "error occurred" + e.getMessage());
			}
		}
	}

	private boolean initLogFolder(String logFolder) {
		if (logFolder == null || logFolder.isEmpty())
			return false;

		final File folder = new File(logFolder);
		if (folder.exists()) {
			File[] lists = folder.listFiles();
			if (lists != null) {
				String limitDate = getRollingDay();
				for (File file : lists) {
					String compareStr = file.getName().replace(".log", "");
					// Plain string comparison works because yyyyMMdd is fixed width. A file named
					// exactly the cutoff day is kept, since the test is strictly less. Any other
					// file whose name sorts lower is deleted too.
					if (compareStr.compareTo(limitDate) < 0) {
						deleteFileQuietly(file);
					}
				}
			}
		} else  {
			// A newly created folder has nothing to prune. If it cannot be created, this returns
			// false and no new writer is opened.
			return folder.mkdirs();
		}

		return true;
	}

	private void deleteFileQuietly(File file) {
		if(file.delete()){
			Log.v(TAG, "file not exist");
		}
	}

	private String getRollingDay() {
		SimpleDateFormat dateFormat = new SimpleDateFormat(
				"yyyyMMdd", Locale.KOREA);
		GregorianCalendar cal = new GregorianCalendar();
		// Example: with rolling 7 the cutoff is the date seven days before now, formatted as
		// yyyyMMdd.
		cal.add(Calendar.DAY_OF_MONTH, config.getRolling() * -1);
		return dateFormat.format(cal.getTime());
	}

	private String getLogFileName(String logFolder) {
		String logFile = null;
		File fileLogFolder = new File(logFolder);
		// Returns null when the folder is missing, so setLogSetting opens no writer.
		if (logFolder == null || !fileLogFolder.exists()) {
		} else {
			SimpleDateFormat fileNameDate = new SimpleDateFormat("yyyyMMdd", Locale.KOREA);
			logFile = logFolder + File.separator + fileNameDate.format(toDay) + ".log";
		}
		return logFile;
	}

	@Override
	public void v(String tag, String msg) {
		if (isLoggable(Logger.VERBOSE)) {
			writeLogging(getLoggingMessage("VERBOSE", tag, new Date(), msg));
		}
	}

	@Override
	public void v(String tag, String msg, Object... params) {
		if (isLoggable(Logger.VERBOSE)) {
			writeLogging(getLoggingMessage("VERBOSE", tag, new Date(), String.format(msg, params)));
		}
	}

	@Override
	public void d(String tag, String msg) {
		if (isLoggable(Logger.DEBUG)) {
			writeLogging(getLoggingMessage("DEBUG", tag, new Date(), msg));
		}
	}

	@Override
	public void d(String tag, String msg, Object... params) {
		if (isLoggable(Logger.DEBUG)) {
			writeLogging(getLoggingMessage("DEBUG", tag, new Date(), String.format(msg, params)));
		}
	}

	@Override
	public void i(String tag, String msg) {
		if (isLoggable(Logger.INFO)) {
			writeLogging(getLoggingMessage("INFO", tag, new Date(), msg));
		}
	}

	@Override
	public void i(String tag, String msg, Object... params) {
		if (isLoggable(Logger.INFO)) {
			writeLogging(getLoggingMessage("INFO", tag, new Date(), String.format(msg, params)));
		}
	}

	@Override
	public void w(String tag, String msg) {
		if (isLoggable(Logger.WARN)) {
			writeLogging(getLoggingMessage("WARN", tag, new Date(), msg));
		}
	}

	@Override
	public void w(String tag, String msg, Object... params) {
		if (isLoggable(Logger.WARN)) {
			writeLogging(getLoggingMessage("WARN", tag, new Date(), String.format(msg, params)));
		}
	}

	@Override
	public void e(String tag, String msg) {
		if (isLoggable(Logger.ERROR)) {
			writeLogging(getLoggingMessage("ERROR", tag, new Date(), msg));
		}
	}

	@Override
	public void e(String tag, String msg, Object... params) {
		if (isLoggable(Logger.ERROR)) {
			writeLogging(getLoggingMessage("ERROR", tag, new Date(), String.format(msg, params)));
		}
	}

	/**
	 * Writes tr.toString(), which holds the class name and message, and ignores msg, so no stack
	 * trace reaches the file.
	 */
	public void e(String tag, String msg, Throwable tr){
		if (isLoggable(Logger.ERROR)) {
			writeLogging(getLoggingMessage("ERROR", tag, new Date(), tr.toString()));
		}
	}

	private String getLoggingMessage(String level, String tag, Date date,
									 String msg) {
		// Example line: a timestamp in yyyy-MM-dd HH:mm:ss.SSS form, then [INFO] [tag] and the
		// message, ending in a newline.
		return String.format("%s [%s] [%s] %s\n",
				getDateTime(date, "yyyy-MM-dd HH:mm:ss.SSS"), level, tag, msg);
	}

	private boolean writeLogging(String msg) {
		FileWriter writer = fw;
		if (writer == null) {
			return false;
		} else {
			// Locking on the snapshot and rechecking fw inside the lock means a concurrent release
			// can close the writer without a write hitting a closed stream. The line is then
			// dropped and false is returned.
			synchronized (writer) {
				try {
					if(fw != null) {
						fw.write(msg);
						fw.flush();
					} else {
						return false;
					}
				} catch (IOException e) {
					Log.w(TAG, e);
					return false;
				}

			}
		}

		return true;
	}

	private String getDateTime(Date inputDate, String format) {
		if (TextUtils.isEmpty(format))
			format = "yyyyMMdd";

		SimpleDateFormat date = new SimpleDateFormat(format, Locale.KOREA);
		return date.format(inputDate);
	}
}
