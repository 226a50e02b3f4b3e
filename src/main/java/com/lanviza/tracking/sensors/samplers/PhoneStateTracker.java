/*
 * Each second reads the operator name, network type and, from Android 9, the signal level, and
 * queues them as type 34 when the reading differs from the last one.
 */
package com.lanviza.tracking.sensors.samplers;

import android.os.Build;
import android.telephony.SignalStrength;
import android.telephony.TelephonyManager;

import com.lanviza.queue.EventQueue;
import com.lanviza.tracking.sensors.Sampler;

import java.util.HashMap;
import java.util.Map;

/**
 * Queues the phone's operator, network type and signal level (0 to 4, from Android 9) each time
 * they change.
 */
public class PhoneStateTracker extends Sampler {

	private final EventQueue queue;

	private final TelephonyManager telephonyManager;

	public PhoneStateTracker(EventQueue queue, TelephonyManager telephonyManager) {
		this.queue = queue;
		this.telephonyManager = telephonyManager;
	}

	@Override
	public void sample() {
		Map<String, Object> reading = new HashMap<>();
		reading.put("operator", telephonyManager.getNetworkOperatorName());
		// The network type is the platform's int constant, stored as a number.
		reading.put("networkType", telephonyManager.getNetworkType());
		// Below API 28, or when no strength is known, the reading has no signal key at all rather
		// than a placeholder value.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
			SignalStrength signal = telephonyManager.getSignalStrength();
			if (signal != null) {
				reading.put("signal", signal.getLevel());
			}
		}
		queueChanged(queue, 34, reading);
	}
}
