package com.lanviza.feedback.storage;

import java.util.HashMap;

/**
 * Stores feedback uploads that failed, so they can be sent later.
 */
public class RequestBuilder {

	/**
	 * The number of stored unsent feedbacks for this key.
	 */
	public static int forApiKey(String apiKey) {
		return 0;
	}

	public static PendingRequest create(HashMap<String, String> formFields, byte[] screenshotBytes, String apiKey) {
		return new PendingRequest();
	}

	public static class PendingRequest {

		public void cancel() {
		}
	}
}
