package com.lanviza.tracking.sensors.samplers;

import com.lanviza.context.SessionContext;
import com.lanviza.queue.EventQueue;
import com.lanviza.tracking.sensors.Sampler;

import java.util.HashMap;
import java.util.Map;

/**
 * Queues the app's memory use (Java heap in use and its limit, in MB) with the screen in front,
 * each time either changes.
 */
public class AppTracker extends Sampler {

	private static final long MB = 1024 * 1024;

	private final EventQueue queue;

	private final SessionContext sessionContext;

	public AppTracker(EventQueue queue, SessionContext sessionContext) {
		this.queue = queue;
		this.sessionContext = sessionContext;
	}

	@Override
	public void sample() {
		Runtime runtime = Runtime.getRuntime();
		Map<String, Object> reading = new HashMap<>();
		reading.put("heapUsedMb", (runtime.totalMemory() - runtime.freeMemory()) / MB);
		reading.put("heapMaxMb", runtime.maxMemory() / MB);
		reading.put("screen", sessionContext.getCurrentActivity());
		queueChanged(queue, 36, reading);
	}
}
