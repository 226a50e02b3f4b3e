package com.lanviza;

/**
 * Holds the caller-facing nested types of the library.
 */
public class LanviZa {

	/**
	 * A caller's filter for captured log lines; a line it rejects is never queued.
	 */
	public interface LogEventFilter {

		boolean accept(String level, String tag, String message);
	}
}
