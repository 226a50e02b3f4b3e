package com.lanviza.tracking.sensors.samplers;

import android.hardware.SensorManager;
import com.lanviza.queue.EventQueue;
import com.lanviza.tracking.sensors.Sampler;

public class SensorTracker extends Sampler {

	private final EventQueue queue;

	public SensorTracker(EventQueue queue, SensorManager sensorManager) {
		this.queue = queue;
	}

	@Override
	public void sample() {
	}
}
