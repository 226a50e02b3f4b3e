package com.lanviza.tracking.sensors.samplers;

import android.location.Location;
import android.location.LocationManager;

import com.lanviza.events.Event;
import com.lanviza.queue.EventQueue;

import java.util.HashMap;
import java.util.Map;

/**
 * Queues the location the host app hands in, when location recording is on.
 */
public class LocationTracker {

	private final EventQueue queue;

	private Location location;

	private Map<String, Object> lastQueued;

	public LocationTracker(EventQueue queue, LocationManager locationManager) {
		this.queue = queue;
	}

	public synchronized void setLocation(Location location) {
		this.location = location;
	}

	/**
	 * Queues the location set last, unless it is the one queued before.
	 */
	public synchronized void update() {
		if (location == null) {
			return;
		}
		Map<String, Object> payload = new HashMap<>();
		payload.put("latitude", location.getLatitude());
		payload.put("longitude", location.getLongitude());
		payload.put("accuracy", location.getAccuracy());
		if (!payload.equals(lastQueued)) {
			lastQueued = payload;
			queue.add(new Event(39, payload));
		}
	}
}
