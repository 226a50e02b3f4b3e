package com.lanviza.session;

import android.content.Context;
import android.content.SharedPreferences;

import org.json.JSONObject;

/**
 * The parsed start answer, and what the library keeps per app between runs: features, session
 * sequence, version code, device id and the fields a server answer sets, such as the endpoint.
 */
public class SessionInfo {

	/**
	 * The stored field that, when a redirect answer set it, replaces the endpoint.
	 */
	static final String ENDPOINT_FIELD = "endpoint";

	private final Context context;

	private final String features;

	private final String endpoint;

	private int testerId;

	private String secret;

	private String previousDevice;

	public SessionInfo(Context context, JSONObject response, String endpoint) {
		this.context = context;
		this.endpoint = endpoint;
		features = response.optString("features", null);
		if (features != null) {
			prefs(context).edit().putString("features", features).apply();
		}
	}

	/**
	 * Comma-separated; null when the answer had none.
	 */
	public String getFeatures() {
		return features;
	}

	public void setCredentials(int testerId, String secret) {
		this.testerId = testerId;
		this.secret = secret;
	}

	/**
	 * From the answer's credentials; 0 without them.
	 */
	public int getTesterId() {
		return testerId;
	}

	/**
	 * The device id saved with an earlier session when it differs from this one, else null.
	 */
	public String getPreviousDevice(String deviceId) {
		String saved = prefs(context).getString("deviceId", null);
		return saved != null && !saved.equals(deviceId) ? saved : null;
	}

	public void setPreviousDevice(String previousDevice) {
		this.previousDevice = previousDevice;
	}

	public void saveDevice(String sessionToken, String deviceId) {
		prefs(context).edit().putString("deviceId", deviceId).putString("sessionToken", sessionToken).apply();
	}

	public int getSessionSequence() {
		return getCachedSessionSequence(context);
	}

	/**
	 * Null when none is stored.
	 */
	public static Long getStoredVersionCode(Context context) {
		SharedPreferences prefs = prefs(context);
		return prefs.contains("versionCode") ? prefs.getLong("versionCode", 0) : null;
	}

	public static void saveVersionCode(Context context, long versionCode) {
		prefs(context).edit().putLong("versionCode", versionCode).apply();
	}

	public static void incrementSessionSequence(Context context) {
		prefs(context).edit().putInt("sessionSequence", getCachedSessionSequence(context) + 1).apply();
	}

	public static int getCachedSessionSequence(Context context) {
		return prefs(context).getInt("sessionSequence", 0);
	}

	public static String getCachedFeatures(Context context) {
		return prefs(context).getString("features", null);
	}

	/**
	 * A null value removes the field.
	 */
	public static void saveField(Context context, String field, String value) {
		SharedPreferences.Editor editor = prefs(context).edit();
		(value == null ? editor.remove(field) : editor.putString(field, value)).apply();
	}

	/**
	 * The endpoint a redirect stored, else the url given.
	 */
	public static String resolveEndpoint(Context context, String url) {
		return prefs(context).getString(ENDPOINT_FIELD, url);
	}

	private static SharedPreferences prefs(Context context) {
		return context.getSharedPreferences("lanviza", Context.MODE_PRIVATE);
	}
}
