/*
 * Keeps the session's user id and attribute object, and queues an event on each change. The user
 * id gives event 6, an attribute gives event 7 and a custom event gives event 5, all on the
 * session context's queue.
 */
package com.lanviza.tracking.attributes;

import android.text.TextUtils;

import com.lanviza.context.SessionContext;
import com.lanviza.events.Event;
import com.lanviza.utils.Recorder;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * The user id and custom attributes of the session, and the custom events the host app logs; each
 * change is queued as an event.
 */
public class UserAttributes extends Recorder {

	private final SessionContext sessionContext;

	/**
	 * Returned as the same object by getAttributes, so a caller's changes skip the event queue.
	 */
	private final JSONObject attributes = new JSONObject();

	private String userId;

	public UserAttributes(SessionContext sessionContext) {
		this.sessionContext = sessionContext;
	}

	public JSONObject getAttributes() {
		return attributes;
	}

	public synchronized String getUserId() {
		return userId;
	}

	public synchronized void setUserId(String userId) {
		// Every call queues an event, even when the id is null or unchanged.
		this.userId = userId;
		sessionContext.getEventQueue().add(new Event(6, Collections.singletonMap("userId", userId)));
	}

	/**
	 * Refuses an empty key or a null value.
	 */
	public boolean setAttribute(String key, String value) {
		if (TextUtils.isEmpty(key) || value == null) {
			return false;
		}
		try {
			// Stored before the event is built, so a put that throws queues nothing and returns
			// false.
			attributes.put(key, value);
		} catch (JSONException e) {
			return false;
		}
		Map<String, String> payload = new HashMap<>();
		payload.put("key", key);
		payload.put("value", value);
		sessionContext.getEventQueue().add(new Event(7, payload));
		return true;
	}

	public void logEvent(String name, Map<String, Object> eventAttributes) {
		Map<String, Object> payload = new HashMap<>();
		payload.put("name", name);
		// Null attributes go as an empty JSON object, so the event always has an attributes key.
		payload.put("attributes", eventAttributes == null ? new JSONObject() : new JSONObject(eventAttributes));
		sessionContext.getEventQueue().add(new Event(5, payload));
	}
}
