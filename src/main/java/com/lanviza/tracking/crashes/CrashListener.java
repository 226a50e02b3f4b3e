package com.lanviza.tracking.crashes;

/**
 * Told of an uncaught exception, or of a crash given as text.
 */
public interface CrashListener {

	void didCrash(Thread thread, Throwable error);

	void didCrash(String message, String stackTrace);
}
