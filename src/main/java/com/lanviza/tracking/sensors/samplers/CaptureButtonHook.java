package com.lanviza.tracking.sensors.samplers;

import android.net.ConnectivityManager;
import com.lanviza.queue.EventQueue;
import com.lanviza.tracking.sensors.Sampler;

public class CaptureButtonHook extends Sampler {

	private final EventQueue queue;

	public CaptureButtonHook(EventQueue queue, ConnectivityManager connectivityManager) {
		this.queue = queue;
	}

	@Override
	public void sample() {
	}
}
