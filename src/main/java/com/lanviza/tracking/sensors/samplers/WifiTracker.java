/*
 * Each second reads the Wi-Fi manager held by NetworkUtils and queues whether Wi-Fi is on and its
 * signal level as type 35, only when they changed.
 */
package com.lanviza.tracking.sensors.samplers;

import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import com.lanviza.platform.network.NetworkUtils;
import com.lanviza.queue.EventQueue;
import com.lanviza.tracking.sensors.Sampler;

import java.util.HashMap;
import java.util.Map;

/**
 * Queues whether Wi-Fi is on and its signal level (0 to 4 while connected, else -1) each time they
 * change.
 */
public class WifiTracker extends Sampler {

	private final EventQueue queue;

	private final NetworkUtils networkUtils;

	public WifiTracker(EventQueue queue, NetworkUtils networkUtils) {
		this.queue = queue;
		this.networkUtils = networkUtils;
	}

	@Override
	public void sample() {
		WifiManager wifi = networkUtils.wifiManager;
		WifiInfo connection = wifi.getConnectionInfo();
		Map<String, Object> reading = new HashMap<>();
		reading.put("enabled", wifi.isWifiEnabled());
		// A network id of -1 means no network is connected, giving -1; otherwise the RSSI is
		// mapped to five levels, 0 to 4.
		reading.put("signal", connection == null || connection.getNetworkId() == -1 ? -1
			: WifiManager.calculateSignalLevel(connection.getRssi(), 5));
		queueChanged(queue, 35, reading);
	}
}
