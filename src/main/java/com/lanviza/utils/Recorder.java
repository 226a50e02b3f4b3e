package com.lanviza.utils;

import android.app.Activity;
import android.content.Context;

import com.lanviza.tracking.screenshots.Screenshot;

import org.json.JSONObject;

import java.io.File;

/**
 * One part of what a session records. DataRecorder hands every call to each registered recorder;
 * a recorder overrides the calls it acts on.
 */
public abstract class Recorder {

	public void setContext(Context context) {
	}

	public void onSessionStarted(Context context, JSONObject response) {
	}

	public void onConnectionFailed() {
	}

	public void onActivityResumed(Activity activity) {
	}

	public void onActivityPaused(Activity activity) {
	}

	public void onCrash(Context context, Screenshot screenshot) {
	}

	public void addMetadata(String label) {
	}

	public void logException(Throwable exception) {
	}

	public void attachFile(File file) {
	}

	public void stop() {
	}
}
