package com.lanviza.tracking.sensors.samplers;

import android.location.Location;
import android.location.LocationManager;

import com.lanviza.queue.EventQueue;

/**
 * Queues the location the host app hands in, when location recording is on.
 */
public class LocationTracker {

	private final EventQueue queue;

	private Location location;

	public LocationTracker(EventQueue queue, LocationManager locationManager) {
		this.queue = queue;
	}

	public void setLocation(Location location) {
		this.location = location;
	}

	public void update() {
	}
}
