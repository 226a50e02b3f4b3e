package com.lanviza.tracking.sensors;

import com.lanviza.events.Event;
import com.lanviza.queue.EventQueue;

import java.util.Map;

/**
 * One reading that EventSampler takes every second.
 */
public abstract class Sampler {

	private Map<String, ?> lastReading;

	public abstract void sample();

	/**
	 * Releases what the sampler registered; called when the session stops.
	 */
	public void stop() {
	}

	/**
	 * Queues the reading as an event of this type unless it equals the last one queued.
	 */
	protected void queueChanged(EventQueue queue, int type, Map<String, ?> reading) {
		if (!reading.equals(lastReading)) {
			lastReading = reading;
			queue.add(new Event(type, reading));
		}
	}
}
