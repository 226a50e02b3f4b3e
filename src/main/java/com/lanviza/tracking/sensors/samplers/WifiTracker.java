package com.lanviza.tracking.sensors.samplers;

import com.lanviza.platform.network.NetworkUtils;
import com.lanviza.queue.EventQueue;
import com.lanviza.tracking.sensors.Sampler;

public class WifiTracker extends Sampler {

	private final EventQueue queue;

	public WifiTracker(EventQueue queue, NetworkUtils networkUtils) {
		this.queue = queue;
	}

	@Override
	public void sample() {
	}
}
