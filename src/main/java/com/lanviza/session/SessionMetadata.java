/*
 * Gathers the session's device, OS and app fields into one insertion-ordered map, once, in create.
 * Later calls only read that map. toMap hands out copies, so callers can add fields without
 * touching the stored map. buildStartRequest builds request parameters from the same map, adds the
 * per-request values and encodes the result after the "start?" path.
 */
package com.lanviza.session;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

import com.lanviza.Options;
import com.lanviza.context.SessionContext;
import com.lanviza.library.http.RequestParams;
import com.lanviza.tracking.attributes.UserAttributes;
import com.lanviza.tracking.crashes.DeviceSupport;
import com.lanviza.utils.AesEncryptor;
import com.lanviza.utils.AppInfo;
import com.lanviza.utils.DeviceIdentifier;
import com.lanviza.utils.Encryptor;

import org.json.JSONObject;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The device and app metadata of a session, sent with crash reports and feedback, and the start
 * request built from it.
 */
class SessionMetadata {

	private final Map<String, String> metadata;

	private SessionMetadata(Map<String, String> metadata) {
		this.metadata = metadata;
	}

	static SessionMetadata create(Context context, String appToken, SessionContext sessionContext,
								  PackageManager packageManager, String viewIds) {
		// LinkedHashMap keeps the insertion order below, so copies and the encoded request list
		// the fields in this order.
		Map<String, String> metadata = new LinkedHashMap<>();
		metadata.put("token", appToken);
		metadata.put("platform", "android");
		metadata.put("osVersion", Build.VERSION.RELEASE);
		// The map holds only strings, so numeric values such as the SDK level are turned into text
		// first.
		metadata.put("sdkInt", String.valueOf(Build.VERSION.SDK_INT));
		metadata.put("manufacturer", Build.MANUFACTURER);
		metadata.put("model", Build.MODEL);
		metadata.put("deviceId", DeviceIdentifier.get(context));
		metadata.put("appIdentifier", AppInfo.getAppIdentifier(packageManager, AppInfo.getAndroidId(context)));
		metadata.put("appName", AppInfo.getAppName(context));
		metadata.put("packageName", context.getPackageName());
		metadata.put("versionCode", String.valueOf(AppInfo.getVersionCode(context)));
		metadata.put("sessionSequence", sessionContext.getSessionSequence());
		metadata.put("viewIds", viewIds);
		return new SessionMetadata(metadata);
	}

	/**
	 * A new, mutable copy.
	 */
	Map<String, String> toMap() {
		return new LinkedHashMap<>(metadata);
	}

	/**
	 * The start request: "start?" and the metadata, options, user, device support and encryption
	 * as query parameters. skipUpdate asks the server not to offer an update.
	 */
	String buildStartRequest(Context context, Options options, Session session, UserAttributes user,
							 DeviceSupport deviceSupport, Encryptor encryptor, boolean skipUpdate, boolean forceNewSession) {
		RequestParams params = new RequestParams(metadata);
		// The options go as a single JSON text parameter built from their map form.
		params.put("options", new JSONObject(options.toMap()).toString());
		params.put("userId", user.getUserId());
		params.put("attributes", user.getAttributes().toString());
		params.put("deviceSupported", String.valueOf(deviceSupport.isDeviceSupported(context)));
		// This is "true" only when the encryptor is an AesEncryptor. Any other implementation, or
		// null, gives "false".
		params.put("encrypted", String.valueOf(encryptor instanceof AesEncryptor));
		params.put("skipUpdate", String.valueOf(skipUpdate));
		params.put("forceNewSession", String.valueOf(forceNewSession));
		// The encoded parameters follow the "start?" path directly, giving the relative request
		// path and query.
		return "start?" + params.encode();
	}
}
