package com.lanviza.tracking.uploads;

import android.util.Log;

import com.lanviza.Constants;
import com.lanviza.feedback.storage.RequestBuilder;
import com.lanviza.library.http.HttpCallback;
import com.lanviza.library.http.RequestParams;
import com.lanviza.platform.network.ApiClient;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * Sends the uploads stored in the files directory that are still pending.
 */
public class PendingUploads {

	/**
	 * Paths of stored requests being sent, so a request goes out once however often send runs.
	 */
	private static final Set<String> sending = Collections.synchronizedSet(new HashSet<String>());

	public static void send(String filesDir, ApiClient apiClient) {
		if (filesDir == null) {
			return;
		}
		sendFeedback(filesDir, apiClient);
	}

	/**
	 * Stored feedback goes to the feedback path, its screenshot in Base64; a sent one is removed,
	 * a failed one stays for the next call.
	 */
	private static void sendFeedback(String filesDir, ApiClient apiClient) {
		for (final RequestBuilder.PendingRequest request : RequestBuilder.stored(filesDir)) {
			if (!sending.add(request.getPath())) {
				continue;
			}
			try {
				apiClient.sendFeedback(new RequestParams(request.getFields()), new HttpCallback() {
					@Override
					public void onSuccess(String response) {
						request.cancel();
					}

					@Override
					public void onFinish() {
						sending.remove(request.getPath());
					}
				});
			} catch (Exception e) {
				sending.remove(request.getPath());
				Log.e(Constants.TAG, "Stored feedback unreadable: " + request.getPath(), e);
			}
		}
	}
}
