package com.lanviza.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Label texts the app can override, and a small per-app store for the feedback screen's drafts.
 */
public class LocalizedText {

	private static final String PREFERENCES = "lanviza-feedback";

	/**
	 * The app overrides a label with a string resource named by its key, e.g. "sendLabel".
	 */
	public static String getText(Context context, String key, String defaultText) {
		int id = context.getResources().getIdentifier(key, "string", context.getPackageName());
		return id == 0 ? defaultText : context.getString(id);
	}

	public static CharSequence get(Context context, String key, String defaultText) {
		return getText(context, key, defaultText);
	}

	/**
	 * Never null: a missing value is "".
	 */
	public static String load(Context context, String key) {
		return preferences(context).getString(key, "");
	}

	public static void store(Context context, String key, String value) {
		preferences(context).edit().putString(key, value).apply();
	}

	public static void clear(Context context, String key) {
		preferences(context).edit().remove(key).apply();
	}

	private static SharedPreferences preferences(Context context) {
		return context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
	}
}
