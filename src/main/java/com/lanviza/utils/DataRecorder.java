/*
 * Keeps recorders in one list and passes each call straight through, one recorder after another,
 * on the caller's thread. Nothing catches exceptions, so a recorder that throws stops that call
 * from reaching the recorders after it, and the exception goes back to the caller.
 */
package com.lanviza.utils;

import android.app.Activity;
import android.content.Context;

import com.lanviza.tracking.screenshots.Screenshot;

import org.json.JSONObject;

import java.io.File;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Hands session, activity, crash and connection events, and the host app's metadata, exception and
 * file calls, to every registered recorder in the order they were registered.
 */
public class DataRecorder {

	/**
	 * Each loop walks a snapshot taken as it starts, so a recorder registered during a dispatch
	 * gets only later calls, with no ConcurrentModificationException.
	 */
	private final List<Recorder> recorders = new CopyOnWriteArrayList<>();

	/**
	 * There is no duplicate check: a recorder registered twice gets every call twice.
	 */
	public void register(Recorder recorder) {
		recorders.add(recorder);
	}

	public void setContext(Context context) {
		for (Recorder recorder : recorders) {
			recorder.setContext(context);
		}
	}

	public void onSessionStarted(Context context, JSONObject response) {
		for (Recorder recorder : recorders) {
			recorder.onSessionStarted(context, response);
		}
	}

	public void onConnectionFailed() {
		for (Recorder recorder : recorders) {
			recorder.onConnectionFailed();
		}
	}

	public void onActivityResumed(Activity activity) {
		for (Recorder recorder : recorders) {
			recorder.onActivityResumed(activity);
		}
	}

	public void onActivityPaused(Activity activity) {
		for (Recorder recorder : recorders) {
			recorder.onActivityPaused(activity);
		}
	}

	public void onCrash(Context context, Screenshot screenshot) {
		for (Recorder recorder : recorders) {
			recorder.onCrash(context, screenshot);
		}
	}

	public void addMetadata(String label) {
		for (Recorder recorder : recorders) {
			recorder.addMetadata(label);
		}
	}

	public void logException(Throwable exception) {
		for (Recorder recorder : recorders) {
			recorder.logException(exception);
		}
	}

	public void attachFile(File file) {
		for (Recorder recorder : recorders) {
			recorder.attachFile(file);
		}
	}

	/**
	 * Only forwards the call; the recorders stay registered and receive any later calls.
	 */
	public void stop() {
		for (Recorder recorder : recorders) {
			recorder.stop();
		}
	}
}
