package com.lanviza.tracking.sensors.samplers;

import com.lanviza.context.SessionContext;
import com.lanviza.queue.EventQueue;
import com.lanviza.tracking.sensors.Sampler;

public class AppTracker extends Sampler {

	private final EventQueue queue;

	public AppTracker(EventQueue queue, SessionContext sessionContext) {
		this.queue = queue;
	}

	@Override
	public void sample() {
	}
}
