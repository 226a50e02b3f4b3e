package com.lanviza.tracking.logs;

import com.lanviza.Constants;
import com.lanviza.LogTags;

/**
 * The library's own log filter, applied before the caller's: it drops the lines the library itself
 * logs, so they don't loop back into the session.
 */
public class LogFilter {

	public boolean accept(String level, String tag, String message) {
		return !Constants.TAG.equals(tag) && !LogTags.TAG.equals(tag);
	}
}
