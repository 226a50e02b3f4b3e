/*
 * Queues the app's name, package and version code as event type 10 once a session starts. The
 * server's start response is not read.
 */
package com.lanviza.tracking.app;

import android.content.Context;

import com.lanviza.context.SessionContext;
import com.lanviza.events.Event;
import com.lanviza.utils.Recorder;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * Queues the identity of the recorded app when a session starts.
 */
public class AppRecorder extends Recorder {

	private final SessionContext sessionContext;

	public AppRecorder(SessionContext sessionContext) {
		this.sessionContext = sessionContext;
	}

	@Override
	public void onSessionStarted(Context context, JSONObject response) {
		Map<String, String> payload = new HashMap<>();
		payload.put("name", sessionContext.getAppName());
		// Comes from the context handed to the callback, while the name and version come from the
		// session context.
		payload.put("package", context.getPackageName());
		payload.put("versionCode", sessionContext.getVersionCode());
		sessionContext.getEventQueue().add(new Event(10, payload));
	}
}
