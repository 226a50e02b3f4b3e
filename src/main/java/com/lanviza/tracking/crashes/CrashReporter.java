package com.lanviza.tracking.crashes;

import com.lanviza.platform.network.ApiClient;

import java.util.Map;

/**
 * Sends crash reports, and the reports still pending from earlier runs.
 */
public class CrashReporter {

	private final ApiClient apiClient;

	private final String filesDir;

	public CrashReporter(ApiClient apiClient, String filesDir) {
		this.apiClient = apiClient;
		this.filesDir = filesDir;
	}

	public void report(String sessionToken, Map<String, String> meta) {
	}

	public void sendPending() {
	}
}
