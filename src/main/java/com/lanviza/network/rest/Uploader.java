package com.lanviza.network.rest;

import android.os.Handler;
import android.os.Looper;

import com.lanviza.library.http.HttpCallback;
import com.lanviza.library.http.HttpRequest;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Uploads a feedback request to the endpoint's feedback path, on a background thread. The callback
 * runs on the main thread: onStart, then onSuccess or onFailure (an answer other than 2xx), then
 * onFinish. The request carries its own credential: the session token, or the app token.
 */
public class Uploader {

	private static final ExecutorService executor = Executors.newSingleThreadExecutor(runnable -> {
		Thread thread = new Thread(runnable, "lanviza-upload");
		thread.setDaemon(true);
		return thread;
	});

	private final String endpoint;

	private final Handler mainHandler = new Handler(Looper.getMainLooper());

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

	private void post(final HttpRequest request, final HttpCallback callback) {
		mainHandler.post(callback::onStart);
		executor.execute(() -> {
			try {
				HttpURLConnection connection = (HttpURLConnection) new URL(new URL(endpoint), "feedback").openConnection();
				connection.setRequestMethod("POST");
				connection.setConnectTimeout(10000);
				connection.setReadTimeout(20000);
				connection.setDoOutput(true);
				connection.setRequestProperty("Content-Type", request.getContentType());
				try (OutputStream out = connection.getOutputStream()) {
					out.write(request.getBody());
				}
				int code = connection.getResponseCode();
				if (code / 100 != 2) {
					throw new IOException("HTTP " + code);
				}
				final String answer = read(connection.getInputStream());
				mainHandler.post(() -> {
					callback.onSuccess(answer);
					callback.onFinish();
				});
			} catch (final Exception e) {
				mainHandler.post(() -> {
					callback.onFailure(e, null);
					callback.onFinish();
				});
			}
		});
	}

	private static String read(InputStream in) throws IOException {
		try (InputStream stream = in) {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[8192];
			for (int n; (n = stream.read(buffer)) > 0; ) {
				out.write(buffer, 0, n);
			}
			return out.toString("UTF-8");
		}
	}
}
