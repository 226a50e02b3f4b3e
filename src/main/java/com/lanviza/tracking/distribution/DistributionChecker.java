/*
 * Sends the app token, app identifier, version code and user id to the distribution check. It
 * turns the JSON answer into exactly one listener call: enabled, disabled with its message, or
 * failed.
 */
package com.lanviza.tracking.distribution;

import com.lanviza.DistributionStatusListener;
import com.lanviza.context.SessionContext;
import com.lanviza.library.http.HttpCallback;
import com.lanviza.library.http.RequestParams;
import com.lanviza.platform.network.ApiClient;

import org.json.JSONObject;

import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Asks the server whether this app build may run for this device and tester, and tells the
 * listener.
 */
public class DistributionChecker {

	private final SessionContext sessionContext;

	private final ApiClient apiClient;

	public DistributionChecker(SessionContext sessionContext, ApiClient apiClient) {
		this.sessionContext = sessionContext;
		this.apiClient = apiClient;
	}

	public void check(String appToken, final DistributionStatusListener listener) {
		// Keeps the order in which the parameters are put.
		Map<String, String> params = new LinkedHashMap<>();
		params.put("token", appToken);
		params.put("appIdentifier", sessionContext.getAppIdentifier());
		params.put("versionCode", sessionContext.getVersionCode());
		params.put("userId", sessionContext.getUserId());
		apiClient.checkDistribution(new RequestParams(params), new HttpCallback() {

			@Override
			public void onSuccess(String response) {
				// A body that is not JSON throws, and is reported as a failure by the catch below.
				try {
					JSONObject answer = new JSONObject(response);
					// A missing status or any status other than "ok" fails, and the error carries
					// the whole body.
					if (!"ok".equals(answer.optString("status"))) {
						listener.onDistributionCheckFailed(new IOException("Distribution check failed: " + response));
					} else if (answer.getBoolean("enabled")) {
						listener.onDistributionEnabled();
					} else {
						// The message is null when absent: {"status":"ok","enabled":false} calls
						// onDistributionDisabled(null).
						listener.onDistributionDisabled(answer.optString("message", null));
					}
				} catch (Exception e) {
					listener.onDistributionCheckFailed(e);
				}
			}

			@Override
			public void onFailure(Throwable error, String response) {
				listener.onDistributionCheckFailed(error);
			}
		});
	}
}
