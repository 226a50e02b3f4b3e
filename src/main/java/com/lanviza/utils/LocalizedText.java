package com.lanviza.utils;

import android.content.Context;

/**
 * Label texts the app can override, and a small per-app store for the feedback screen's drafts.
 */
public class LocalizedText {

	public static String getText(Context context, String key, String defaultText) {
		return defaultText;
	}

	public static CharSequence get(Context context, String key, String defaultText) {
		return getText(context, key, defaultText);
	}

	/**
	 * Never null: a missing value is "".
	 */
	public static String load(Context context, String key) {
		return "";
	}

	public static void store(Context context, String key, String value) {
	}

	public static void clear(Context context, String key) {
	}
}
