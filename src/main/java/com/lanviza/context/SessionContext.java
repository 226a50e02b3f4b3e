package com.lanviza.context;

import com.lanviza.platform.network.ApiClient;
import com.lanviza.platform.network.ApiClientFactory;
import com.lanviza.queue.EventQueue;
import com.lanviza.session.Session;
import com.lanviza.session.SessionInfo;
import com.lanviza.settings.Settings;
import com.lanviza.tracking.screenshots.SecureViews;
import com.lanviza.utils.Encryptor;

import org.json.JSONObject;

/**
 * A read-only view of the controller's current session, settings, queue, client, encryptor and app
 * identity, on which every recorder is built.
 */
public interface SessionContext {

	long getSessionStartTime();

	String getAppIdentifier();

	String getAppName();

	String getFilesDir();

	String getAndroidId();

	String getAppToken();

	String getEndpoint();

	boolean isCrashHandlerInstalled();

	JSONObject getSessionAttributes();

	String getUserId();

	String getReservedValue();

	String getVersionCode();

	/**
	 * Null when the sequence is 0 or less.
	 */
	String getSessionSequence();

	/**
	 * The current screen name.
	 */
	String getCurrentActivity();

	boolean isSessionActive();

	SessionInfo getSessionInfo();

	ApiClient getApiClient();

	EventQueue getEventQueue();

	Session getSession();

	Settings getSettings();

	ApiClientFactory getEndpointSettings();

	JSONObject getDeviceData();

	String getSessionUrl();

	SecureViews getSecureViews();

	Encryptor getEncryptor();
}
