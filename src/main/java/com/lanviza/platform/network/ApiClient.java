package com.lanviza.platform.network;

import android.os.Handler;
import android.os.Looper;
import android.util.Base64;

import com.lanviza.library.http.HttpCallback;
import com.lanviza.library.http.RequestParams;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Client of one server endpoint. Each call is a POST made on a background thread, to a path
 * relative to the endpoint; its callback runs on the main thread. An answer other than 2xx is a
 * failure.
 */
public class ApiClient {

	private static final String FORM = "application/x-www-form-urlencoded; charset=utf-8";

	private static final ExecutorService executor = Executors.newCachedThreadPool(runnable -> {
		Thread thread = new Thread(runnable, "lanviza-http");
		thread.setDaemon(true);
		return thread;
	});

	private final String endpoint;

	private final Handler mainHandler = new Handler(Looper.getMainLooper());

	public ApiClient(String endpoint) {
		this.endpoint = endpoint;
	}

	/**
	 * The url is the start request that SessionMetadata builds: a path and a query, whose
	 * parameters are posted as a form.
	 */
	public void startSession(String url, HttpCallback callback) {
		int query = url.indexOf('?');
		post(query < 0 ? url : url.substring(0, query), FORM, query < 0 ? "" : url.substring(query + 1), callback);
	}

	public void sendFeedback(RequestParams params, HttpCallback callback) {
		post("feedback", FORM, params.encode(), callback);
	}

	/**
	 * Asks whether this app build may run for the device and tester the params name.
	 */
	public void checkDistribution(RequestParams params, HttpCallback callback) {
		post("distribution", FORM, params.encode(), callback);
	}

	/**
	 * Posts one crash report's fields.
	 */
	public void sendCrash(RequestParams params, HttpCallback callback) {
		post("crashes", FORM, params.encode(), callback);
	}

	/**
	 * Posts a batch of events, a JSON array, to the session with this token.
	 */
	public void sendEvents(String sessionToken, String events, HttpCallback callback) {
		String query = new RequestParams(Collections.singletonMap("sessionToken", sessionToken)).encode();
		post("events?" + query, "application/json; charset=utf-8", events, callback);
	}

	/**
	 * Posts one screenshot (Base64 in a form) to the session with this token; the time is in seconds
	 * since the session started.
	 */
	public void sendScreenshot(String sessionToken, double time, byte[] image, HttpCallback callback) {
		RequestParams params = new RequestParams(Collections.singletonMap("sessionToken", sessionToken));
		params.put("time", String.valueOf(time));
		params.put("image", Base64.encodeToString(image, Base64.NO_WRAP));
		post("screenshots", FORM, params.encode(), callback);
	}

	private void post(String path, String contentType, String body, HttpCallback callback) {
		post(path, contentType, body.getBytes(StandardCharsets.UTF_8), callback);
	}

	/**
	 * Posts the body as it is, with its full content type, to a path relative to the endpoint.
	 */
	public void post(final String path, final String contentType, final byte[] body, final HttpCallback callback) {
		executor.execute(() -> {
			mainHandler.post(callback::onStart);
			String answer = null;
			try {
				HttpURLConnection connection = (HttpURLConnection) new URL(new URL(endpoint), path).openConnection();
				connection.setRequestMethod("POST");
				connection.setConnectTimeout(10000);
				connection.setReadTimeout(20000);
				connection.setDoOutput(true);
				connection.setRequestProperty("Content-Type", contentType);
				try (OutputStream out = connection.getOutputStream()) {
					out.write(body);
				}
				int code = connection.getResponseCode();
				answer = read(code < 400 ? connection.getInputStream() : connection.getErrorStream());
				if (code / 100 != 2) {
					throw new IOException("HTTP " + code);
				}
				final String result = answer;
				mainHandler.post(() -> {
					callback.onSuccess(result);
					callback.onFinish();
				});
			} catch (final Exception e) {
				final String result = answer;
				mainHandler.post(() -> {
					callback.onFailure(e, result);
					callback.onFinish();
				});
			}
		});
	}

	private static String read(InputStream in) throws IOException {
		if (in == null) {
			return null;
		}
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
