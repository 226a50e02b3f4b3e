package com.lanviza.events;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A queue event: a numeric type and a key/value payload. Its time is in seconds since the session
 * started; unless set, it is the moment the event was made.
 */
public class Event {

	private final int type;

	private final Map<String, Object> payload;

	private final long createdAt = System.currentTimeMillis();

	private Double timestamp;

	public Event(int type, Map<String, ?> payload) {
		this.type = type;
		this.payload = new LinkedHashMap<String, Object>(payload);
	}

	public void setTimestamp(double seconds) {
		timestamp = seconds;
	}

	/**
	 * The event as sent: {"type", "time", "data"}. An event made before the session started has
	 * time 0.
	 */
	public JSONObject toJson(long sessionStartTime) throws JSONException {
		JSONObject data = new JSONObject();
		for (Map.Entry<String, Object> entry : payload.entrySet()) {
			data.put(entry.getKey(), JSONObject.wrap(entry.getValue()));
		}
		double time = timestamp != null ? timestamp : Math.max(0, createdAt - sessionStartTime) / 1000.0;
		return new JSONObject().put("type", type).put("time", time).put("data", data);
	}
}
