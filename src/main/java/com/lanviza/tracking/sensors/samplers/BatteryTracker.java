/*
 * Each second reads the battery broadcast the system keeps sticky, turns it into a percent and a
 * charging flag, and queues them as type 37 only when they differ from the previous reading.
 */
package com.lanviza.tracking.sensors.samplers;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;

import com.lanviza.queue.EventQueue;
import com.lanviza.tracking.sensors.Sampler;

import java.util.HashMap;
import java.util.Map;

/**
 * Queues the battery level in percent and whether it charges, from the sticky battery intent, each
 * time they change.
 */
public class BatteryTracker extends Sampler {

	private final EventQueue queue;

	public BatteryTracker(EventQueue queue) {
		this.queue = queue;
	}

	@Override
	public void sample() {
		// A null receiver registers nothing and only returns the sticky intent, or null before any
		// was sent; then this second is skipped.
		Intent battery = application().registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
		if (battery == null) {
			return;
		}
		int level = battery.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
		int scale = battery.getIntExtra(BatteryManager.EXTRA_SCALE, 100);
		int status = battery.getIntExtra(BatteryManager.EXTRA_STATUS, BatteryManager.BATTERY_STATUS_UNKNOWN);
		Map<String, Object> reading = new HashMap<>();
		// Level 45 on scale 50 gives 45 * 100 / 50 = 90, rounded down; a missing level or a scale
		// of zero or less gives -1.
		reading.put("level", level < 0 || scale <= 0 ? -1 : level * 100 / scale);
		// A full battery counts as charging.
		reading.put("charging", status == BatteryManager.BATTERY_STATUS_CHARGING
			|| status == BatteryManager.BATTERY_STATUS_FULL);
		queueChanged(queue, 37, reading);
	}

	/**
	 * The running app, which holds the sticky intents.
	 */
	private static Context application() {
		try {
			// A failed lookup becomes an IllegalStateException, which EventSampler catches, so
			// only this second's reading is lost.
			return (Context) Class.forName("android.app.ActivityThread").getMethod("currentApplication").invoke(null);
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}
}
