package com.lanviza.tracking.logs;

/**
 * Receives the lines a LogReader reads, and its failure.
 */
public interface LogLineListener {

	void onLog(long timestamp, String level, String tag, String message);

	void onReaderFailed();
}
