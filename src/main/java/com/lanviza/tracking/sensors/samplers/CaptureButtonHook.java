package com.lanviza.tracking.sensors.samplers;

import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.lanviza.queue.EventQueue;
import com.lanviza.tracking.sensors.Sampler;

import java.util.HashMap;
import java.util.Map;

/**
 * Queues the device's active network, whether it is connected and its type name (such as WIFI or
 * MOBILE, or none), each time it changes, so the capture shows when the device went off line.
 */
public class CaptureButtonHook extends Sampler {

	private final EventQueue queue;

	private final ConnectivityManager connectivityManager;

	public CaptureButtonHook(EventQueue queue, ConnectivityManager connectivityManager) {
		this.queue = queue;
		this.connectivityManager = connectivityManager;
	}

	@Override
	public void sample() {
		NetworkInfo network = connectivityManager.getActiveNetworkInfo();
		Map<String, Object> reading = new HashMap<>();
		reading.put("connected", network != null && network.isConnected());
		reading.put("type", network == null ? "none" : network.getTypeName());
		queueChanged(queue, 38, reading);
	}
}
