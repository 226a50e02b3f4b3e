/*
 * Holds the feature names enabled for a session and its duration limit, as built by SettingsParser
 * in this package. Each is-method is an exact, case-sensitive membership test on the one set of
 * names.
 */
package com.lanviza.settings;

import java.util.Set;

/**
 * The feature flags of the current session.
 */
public class Settings {

	/**
	 * Kept as the set passed in, so later changes by its builder show through here.
	 */
	private final Set<String> features;

	private final long maxSessionDuration;

	Settings(Set<String> features, long maxSessionDuration) {
		this.features = features;
		this.maxSessionDuration = maxSessionDuration;
	}

	/**
	 * In ms; -1 means no limit.
	 */
	public long getMaxSessionDuration() {
		return maxSessionDuration;
	}

	/**
	 * A name like "Screenshots" does not match, since contains compares whole strings exactly.
	 */
	public boolean isScreenshotsEnabled() {
		return features.contains("screenshots");
	}

	public boolean isBackgroundRecordingEnabled() {
		return features.contains("backgroundRecording");
	}

	public boolean isShakeEnabled() {
		return features.contains("shake");
	}

	public boolean isOverlayEnabled() {
		return features.contains("overlay");
	}

	public boolean isLogcatEnabled() {
		return features.contains("logcat");
	}

	public boolean isTouchesEnabled() {
		return features.contains("touches");
	}

	public boolean isCpuEnabled() {
		return features.contains("cpu");
	}

	public boolean isSensorsEnabled() {
		return features.contains("sensors");
	}

	public boolean isPhoneSignalEnabled() {
		return features.contains("phoneSignal");
	}

	public boolean isWifiEnabled() {
		return features.contains("wifi");
	}

	public boolean isAppTrackingEnabled() {
		return features.contains("appTracking");
	}

	public boolean isLocationEnabled() {
		return features.contains("location");
	}
}
