package com.lanviza.tracking.crashes;

import com.lanviza.tracking.uploads.PendingUploads;
import com.lanviza.utils.ThrowableUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The process-wide crash handler: the default uncaught-exception handler while installed. It tells
 * the listener of an uncaught exception, then hands it on to the handler it replaced. A crash the
 * listener cannot take is left as a pending crash report in the crash folder.
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {

	private static final CrashHandler instance = new CrashHandler();

	/**
	 * Set while this thread's crash is handled, so a replaced handler that hands back here ends it.
	 */
	private static final ThreadLocal<Boolean> handling = new ThreadLocal<>();

	private static CrashListener listener;

	private static Thread.UncaughtExceptionHandler previous;

	private static String crashFolder;

	private static String sessionToken;

	/**
	 * False too when the host app has set another handler since.
	 */
	public static synchronized boolean isInstalled() {
		return Thread.getDefaultUncaughtExceptionHandler() == instance;
	}

	/**
	 * The folder of the current session, and its token for the crashes left there.
	 */
	public static synchronized void setCrashFolder(String folder, String sessionToken) {
		crashFolder = folder;
		CrashHandler.sessionToken = sessionToken;
	}

	/**
	 * Becomes the default handler and keeps the current one to hand crashes on to; when installed
	 * already, only the listener and folder change.
	 */
	public static synchronized void install(CrashListener crashListener, String folder) {
		listener = crashListener;
		crashFolder = folder;
		if (!isInstalled()) {
			previous = Thread.getDefaultUncaughtExceptionHandler();
			Thread.setDefaultUncaughtExceptionHandler(instance);
		}
	}

	/**
	 * Puts the replaced handler back, if this one is still the default.
	 */
	public static synchronized void uninstall() {
		if (isInstalled()) {
			Thread.setDefaultUncaughtExceptionHandler(previous);
		}
		listener = null;
		previous = null;
	}

	@Override
	public void uncaughtException(Thread thread, Throwable error) {
		if (handling.get() != null) {
			return;
		}
		handling.set(true);
		CrashListener crashListener;
		Thread.UncaughtExceptionHandler next;
		String folder;
		String token;
		synchronized (CrashHandler.class) {
			crashListener = listener;
			next = previous;
			folder = crashFolder;
			token = sessionToken;
		}
		try {
			try {
				crashListener.didCrash(thread, error);
			} catch (Throwable notReported) {
				leave(folder, token, error);
			}
			if (next != null) {
				next.uncaughtException(thread, error);
			}
		} finally {
			handling.remove();
		}
	}

	/**
	 * Stores the crash as a report of its message, stack trace, time in seconds and session token.
	 */
	private static void leave(String folder, String token, Throwable error) {
		try {
			JSONObject report = new JSONObject().put("message", error.getMessage())
				.put("stackTrace", ThrowableUtils.getStackTrace(error))
				.put("timestamp", String.valueOf(System.currentTimeMillis() / 1000))
				.put("sessionToken", token);
			PendingUploads.store(folder, report);
		} catch (JSONException e) {
			// nothing is left
		}
	}
}
