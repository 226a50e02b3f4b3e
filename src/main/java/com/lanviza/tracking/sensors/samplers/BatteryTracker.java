package com.lanviza.tracking.sensors.samplers;

import com.lanviza.queue.EventQueue;
import com.lanviza.tracking.sensors.Sampler;

public class BatteryTracker extends Sampler {

	private final EventQueue queue;

	public BatteryTracker(EventQueue queue) {
		this.queue = queue;
	}

	@Override
	public void sample() {
	}
}
