package com.lanviza.tracking.sensors.samplers;

import com.lanviza.queue.EventQueue;
import com.lanviza.tracking.sensors.Sampler;

public class TouchTracker extends Sampler {

	private final EventQueue queue;

	public TouchTracker(EventQueue queue) {
		this.queue = queue;
	}

	@Override
	public void sample() {
	}
}
