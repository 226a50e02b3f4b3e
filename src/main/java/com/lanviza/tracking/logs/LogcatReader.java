package com.lanviza.tracking.logs;

/**
 * Reads the log through logcat.
 */
public class LogcatReader extends LogReader {

	public LogcatReader(LogLineListener listener) {
		super(listener);
	}
}
