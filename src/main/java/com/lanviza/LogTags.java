package com.lanviza;

public class LogTags {

	/**
	 * Log tag of the feedback screen.
	 */
	public static final String TAG = "LanviZa.Feedback";
}
