package com.lanviza.tracking.uploads;

import com.lanviza.platform.network.ApiClient;

/**
 * Sends the uploads stored in the files directory that are still pending.
 */
public class PendingUploads {

	public static void send(String filesDir, ApiClient apiClient) {
	}
}
