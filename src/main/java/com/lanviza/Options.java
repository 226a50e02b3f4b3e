package com.lanviza;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The SDK options the host app sets, by key. Edits (setValue, remove, addFlag, setSampleRate,
 * setFloat, reset) are staged and take effect on commit; putAll takes effect at once. saveCache
 * keeps a copy of the options in force, load brings it back, clearCache drops it. The options in
 * force go with every start request.
 */
public class Options {

	private final Map<String, String> values = new LinkedHashMap<>();

	private final Map<String, String> staged = new LinkedHashMap<>();

	private final Map<String, String> cache = new LinkedHashMap<>();

	/**
	 * "key=value"; without "=" the text is a flag.
	 */
	public synchronized void setValue(String option) {
		int split = option.indexOf('=');
		if (split < 0) {
			addFlag(option.trim());
		} else {
			staged.put(option.substring(0, split).trim(), option.substring(split + 1).trim());
		}
	}

	public synchronized void remove(String optionStartsWith) {
		staged.keySet().removeIf(key -> key.startsWith(optionStartsWith));
	}

	/**
	 * A flag reads as true.
	 */
	public synchronized void addFlag(String flag) {
		staged.put(flag, "true");
	}

	public synchronized void setSampleRate(float sampleRate) {
		staged.put("sampleRate", String.valueOf(sampleRate));
	}

	/**
	 * Sets the option to the value read as a float, or to the default when it is not a number.
	 */
	public synchronized void setFloat(String key, String value, float defaultValue) {
		float number = defaultValue;
		try {
			number = Float.parseFloat(value.trim());
		} catch (NullPointerException | NumberFormatException e) {
			// the default stands
		}
		staged.put(key, String.valueOf(number));
	}

	/**
	 * Drops every staged option; commit then clears the options in force.
	 */
	public synchronized void reset() {
		staged.clear();
	}

	public synchronized void commit() {
		values.clear();
		values.putAll(staged);
	}

	/**
	 * Null adds nothing.
	 */
	public synchronized void putAll(Map<String, String> options) {
		if (options != null) {
			values.putAll(options);
			staged.putAll(options);
		}
	}

	public synchronized void saveCache() {
		cache.clear();
		cache.putAll(values);
	}

	public synchronized void load() {
		putAll(cache);
	}

	public synchronized void clearCache() {
		cache.clear();
	}

	public synchronized String getString(String key, String defaultValue) {
		String value = values.get(key);
		return value == null ? defaultValue : value;
	}

	public boolean getBoolean(String key, boolean defaultValue) {
		String value = getString(key, null);
		return value == null ? defaultValue : Boolean.parseBoolean(value);
	}

	/**
	 * Options the library reads for itself, such as x-auto-update-setflags; stored like any other.
	 */
	public String getInternalOption(String key, String defaultValue) {
		return getString(key, defaultValue);
	}

	/**
	 * A copy of the options in force.
	 */
	public synchronized Map<String, String> toMap() {
		return new LinkedHashMap<>(values);
	}
}
