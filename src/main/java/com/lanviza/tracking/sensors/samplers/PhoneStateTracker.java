package com.lanviza.tracking.sensors.samplers;

import android.telephony.TelephonyManager;
import com.lanviza.queue.EventQueue;
import com.lanviza.tracking.sensors.Sampler;

public class PhoneStateTracker extends Sampler {

	private final EventQueue queue;

	public PhoneStateTracker(EventQueue queue, TelephonyManager telephonyManager) {
		this.queue = queue;
	}

	@Override
	public void sample() {
	}
}
