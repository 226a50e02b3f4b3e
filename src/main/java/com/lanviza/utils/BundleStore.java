package com.lanviza.utils;

import java.util.HashMap;
import java.util.Map;

/**
 * Process-wide store of parameter maps, keyed by the id passed to the feedback screen.
 */
public class BundleStore {

	private static final BundleStore instance = new BundleStore();

	private final Map<Integer, Map<String, Object>> bundles = new HashMap<>();

	private int lastId = 0;

	public static BundleStore getInstance() {
		return instance;
	}

	/**
	 * Keeps the map under a new id, which the screen is started with.
	 */
	public synchronized int put(Map<String, Object> bundle) {
		bundles.put(++lastId, bundle);
		return lastId;
	}

	/**
	 * Null when the id is unknown.
	 */
	public synchronized Map<String, Object> get(int id) {
		return bundles.get(id);
	}

	public synchronized void remove(int id) {
		bundles.remove(id);
	}
}
