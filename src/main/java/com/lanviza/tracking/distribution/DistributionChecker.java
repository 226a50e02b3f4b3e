package com.lanviza.tracking.distribution;

import com.lanviza.DistributionStatusListener;
import com.lanviza.context.SessionContext;
import com.lanviza.platform.network.ApiClient;

/**
 * Asks the server whether this app build may run, and tells the listener.
 */
public class DistributionChecker {

	private final SessionContext sessionContext;

	private final ApiClient apiClient;

	public DistributionChecker(SessionContext sessionContext, ApiClient apiClient) {
		this.sessionContext = sessionContext;
		this.apiClient = apiClient;
	}

	public void check(String appToken, DistributionStatusListener listener) {
	}
}
