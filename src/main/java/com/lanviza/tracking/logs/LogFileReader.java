package com.lanviza.tracking.logs;

/**
 * Reads the log from the device node /dev/log/main.
 */
public class LogFileReader extends LogReader {

	public LogFileReader(LogLineListener listener) {
		super(listener);
	}
}
