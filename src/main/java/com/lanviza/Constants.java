package com.lanviza;

public class Constants {

	/**
	 * Log tag of the session core.
	 */
	public static final String TAG = "LanviZa";
}
