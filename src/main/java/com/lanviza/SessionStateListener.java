package com.lanviza;

/**
 * Told of session and auto-update events; registered with SessionController.addSessionListener.
 */
public interface SessionStateListener {

	void onSessionStarted(String sessionUrl);

	void onSessionStopped();

	void onSessionFailed();

	void onNoAutoUpdateAvailable();

	void onAutoUpdateAvailable(String newVersion);

	void onAutoUpdateDismissed();

	void onAutoUpdateDownloadFailed();

	void onAutoUpdateDownloadStarted();

	void onAutoUpdateDownloadCompleted();
}
