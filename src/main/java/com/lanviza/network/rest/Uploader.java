package com.lanviza.network.rest;

import com.lanviza.library.http.HttpCallback;
import com.lanviza.library.http.HttpRequest;

/**
 * Uploads a feedback request, with the session token or with the app token.
 */
public class Uploader {

	public void sendWithSessionToken(HttpRequest request, HttpCallback callback) {
	}

	public void sendWithToken(HttpRequest request, HttpCallback callback) {
	}
}
