package com.lanviza.network.rest;

import com.lanviza.library.http.HttpCallback;
import com.lanviza.library.http.HttpRequest;
import com.lanviza.platform.network.ApiClient;

/**
 * Uploads a feedback request to the endpoint's feedback path, on a background thread. The callback
 * runs on the main thread: onStart, then onSuccess or onFailure (an answer other than 2xx), then
 * onFinish. The request carries its own credential: the session token, or the app token.
 */
public class Uploader {

	private final String endpoint;

	public Uploader(String endpoint) {
		this.endpoint = endpoint;
	}

	/**
	 * The feedback belongs to the session named by the request's sessionToken.
	 */
	public void sendWithSessionToken(HttpRequest request, HttpCallback callback) {
		post(request, callback);
	}

	/**
	 * The feedback belongs to the app named by the request's token, with no session.
	 */
	public void sendWithToken(HttpRequest request, HttpCallback callback) {
		post(request, callback);
	}

	private void post(HttpRequest request, HttpCallback callback) {
		new ApiClient(endpoint).post("feedback", request.getContentType(), request.getBody(), callback);
	}
}
