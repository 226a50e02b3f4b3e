/*
 * Queues an event of type 11 with the activity's full class name and the state "resumed" or
 * "paused" each time an activity resumes or pauses.
 */
package com.lanviza.tracking.state;

import android.app.Activity;

import com.lanviza.context.SessionContext;
import com.lanviza.events.Event;
import com.lanviza.utils.Recorder;

import java.util.HashMap;
import java.util.Map;

/**
 * Queues each activity's move to resumed or paused.
 */
public class StateRecorder extends Recorder {

	private final SessionContext sessionContext;

	public StateRecorder(SessionContext sessionContext) {
		this.sessionContext = sessionContext;
	}

	@Override
	public void onActivityResumed(Activity activity) {
		record(activity, "resumed");
	}

	@Override
	public void onActivityPaused(Activity activity) {
		record(activity, "paused");
	}

	private void record(Activity activity, String state) {
		Map<String, String> payload = new HashMap<>();
		payload.put("activity", activity.getClass().getName());
		payload.put("state", state);
		// The queue is fetched from the session context on every call rather than kept from
		// construction.
		sessionContext.getEventQueue().add(new Event(11, payload));
	}
}
