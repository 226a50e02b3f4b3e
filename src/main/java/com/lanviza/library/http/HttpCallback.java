package com.lanviza.library.http;

/**
 * Result callback of one HTTP request: onStart, then onSuccess or onFailure, then onFinish.
 */
public class HttpCallback {

	public void onStart() {
	}

	public void onSuccess(String response) {
	}

	/**
	 * The response is the server's answer text, or null when none arrived.
	 */
	public void onFailure(Throwable error, String response) {
	}

	/**
	 * Runs after both success and failure.
	 */
	public void onFinish() {
	}
}
