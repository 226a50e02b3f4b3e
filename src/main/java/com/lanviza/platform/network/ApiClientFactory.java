package com.lanviza.platform.network;

/**
 * Builds the client for an endpoint URL; a host app may hand in its own.
 */
public class ApiClientFactory {

	public ApiClient create(String endpointUrl) {
		return new ApiClient(endpointUrl);
	}
}
