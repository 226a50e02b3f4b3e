/*
 * Builds Settings in two passes: first it reads the server's entries, then each known feature and
 * the duration limit are checked against the SDK options, and the options' answer replaces the
 * server's.
 */
package com.lanviza.settings;

import android.content.Context;

import com.lanviza.Options;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Turns the server's features into Settings. A feature is a name, or "maxSessionDuration=ms". An
 * SDK option of the same name overrides the server: "screenshots=false" turns them off.
 */
public class SettingsParser {

	static final String MAX_DURATION = "maxSessionDuration";

	private static final List<String> FEATURES = Arrays.asList("screenshots", "backgroundRecording", "shake",
		"overlay", "logcat", "touches", "cpu", "sensors", "phoneSignal", "wifi", "appTracking", "location");

	private final Options options;

	public SettingsParser(Context context, Options options) {
		this.options = options;
	}

	public Settings parse(String[] features) {
		Set<String> enabled = new HashSet<>();
		String maxDuration = null;
		for (String feature : features) {
			// Splits at the first "=" only, so "maxSessionDuration=5000" gives "5000". Any other
			// entry adds the text before "=": "wifi=true" adds "wifi".
			String[] parts = feature.trim().split("=", 2);
			if (parts[0].equals(MAX_DURATION) && parts.length == 2) {
				maxDuration = parts[1];
			} else {
				enabled.add(parts[0]);
			}
		}
		for (String feature : FEATURES) {
			// The server's answer is passed as the default, so a feature the options leave unset
			// keeps what the server sent.
			if (options.getBoolean(feature, enabled.contains(feature))) {
				enabled.add(feature);
			} else {
				enabled.remove(feature);
			}
		}
		maxDuration = options.getString(MAX_DURATION, maxDuration);
		try {
			// No limit from the server or the options gives -1. Text that is not a whole number,
			// such as "10s", also gives -1.
			return new Settings(enabled, maxDuration == null ? -1 : Long.parseLong(maxDuration.trim()));
		} catch (NumberFormatException e) {
			return new Settings(enabled, -1);
		}
	}
}
