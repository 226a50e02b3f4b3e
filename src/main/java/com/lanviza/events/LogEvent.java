/*
 * Builds a log event whose payload holds level, tag and message. The public constructor uses type
 * 1, and the package constructor lets a subclass such as EncryptedLogEvent pick its own type.
 */
package com.lanviza.events;

import java.util.HashMap;
import java.util.Map;

/**
 * A captured log line; the timestamp is seconds since the session started.
 */
public class LogEvent extends Event {

	public LogEvent(double timestamp, String level, String tag, String message) {
		this(1, timestamp, level, tag, message);
	}

	LogEvent(int type, double timestamp, String level, String tag, String message) {
		super(type, line(level, tag, message));
		// The given session-relative time replaces the creation time that toJson would otherwise
		// derive.
		setTimestamp(timestamp);
	}

	private static Map<String, String> line(String level, String tag, String message) {
		Map<String, String> line = new HashMap<>();
		line.put("level", level);
		line.put("tag", tag);
		line.put("message", message);
		return line;
	}
}
