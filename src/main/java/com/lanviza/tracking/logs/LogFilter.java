package com.lanviza.tracking.logs;

/**
 * The library's own log filter, applied before the caller's.
 */
public class LogFilter {

	public boolean accept(String level, String tag, String message) {
		return true;
	}
}
