/*
 * Helpers for thread checks and for running work on the main thread. post and postDelayed run a
 * task inline when already on the main thread. Otherwise they hand it to a Handler bound to the
 * main looper, which is created on first need and kept in a static field.
 */
package com.draroria.sdk.util;

import android.os.Handler;
import android.os.Looper;

public class TaskSynchronizer {
	private static Handler taskHandler;

	public static boolean isUiThread() {
		return Looper.getMainLooper().getThread() == Thread.currentThread();
	}

	public static String getThreadInfo() {
		return "@[name=" + Thread.currentThread().getName() + ", id="
				+ Thread.currentThread().getId() + "]";
	}

	// Checks if the calling thread is the same as this thread.
	@Deprecated
	public static class NonThreadSafe {
		private final Long threadId;

		public NonThreadSafe() {
			// Store thread ID of the creating thread.
			threadId = Thread.currentThread().getId();
		}

		/** Checks if the method is called on the valid/creating thread. */
		public boolean calledOnValidThread() {
			return threadId.equals(Thread.currentThread().getId());
		}
	}

	public static void assertIsTrue(boolean condition) {
		if (!condition) {
			throw new AssertionError("Expected condition to be true");
		}
	}

	public static void post(Runnable runnable) {
		if (isUiThread()) {
			runnable.run();
		} else {
			if (taskHandler == null) {
				taskHandler = createTaskHandler();
			}
			taskHandler.post(runnable);
		}
	}

	/**
	 * On the main thread the runnable runs immediately and timeLength is ignored. Elsewhere a zero
	 * or negative delay becomes a plain post.
	 */
	public static void postDelayed(Runnable runnable, long timeLength) {
		if (isUiThread()) {
			runnable.run();
		} else {
			if (taskHandler == null) {
				taskHandler = createTaskHandler();
			}
			if(timeLength <= 0){
				taskHandler.post(runnable);
			} else {
				taskHandler.postDelayed(runnable, timeLength);
			}

		}
	}

	private static Handler createTaskHandler() {
		return new Handler(Looper.getMainLooper());
	}
}
