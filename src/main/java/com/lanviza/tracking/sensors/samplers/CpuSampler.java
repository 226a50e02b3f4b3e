package com.lanviza.tracking.sensors.samplers;

import com.lanviza.queue.EventQueue;
import com.lanviza.tracking.sensors.Sampler;

public class CpuSampler extends Sampler {

	private final EventQueue queue;

	public CpuSampler(EventQueue queue) {
		this.queue = queue;
	}

	@Override
	public void sample() {
	}

	public void addSample(int kind, int value) {
	}
}
