/*
 * Registers itself at construction for whichever of the three sensor types the device has, and
 * keeps each one's latest rounded values under its name in a shared map. Sensor callbacks write
 * that map and the timer's sample reads a copy, both under the map's lock. Stop unregisters the
 * listener from every sensor at once; a sensor the device lacks is never reported.
 */
package com.lanviza.tracking.sensors.samplers;

import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

import com.lanviza.queue.EventQueue;
import com.lanviza.tracking.sensors.Sampler;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Listens to the device's accelerometer, light and proximity sensors, and queues their latest
 * values, rounded to one decimal, each time a second's reading differs from the last.
 */
public class SensorTracker extends Sampler implements SensorEventListener {

	/**
	 * TYPES and NAMES run in parallel: the name at an index is the key for the type at that index.
	 */
	private static final int[] TYPES = {Sensor.TYPE_ACCELEROMETER, Sensor.TYPE_LIGHT, Sensor.TYPE_PROXIMITY};

	private static final String[] NAMES = {"accelerometer", "light", "proximity"};

	private final EventQueue queue;

	private final SensorManager sensorManager;

	private final Map<String, List<Float>> values = new HashMap<>();

	public SensorTracker(EventQueue queue, SensorManager sensorManager) {
		this.queue = queue;
		this.sensorManager = sensorManager;
		for (int type : TYPES) {
			Sensor sensor = sensorManager.getDefaultSensor(type);
			if (sensor != null) {
				sensorManager.registerListener(this, sensor, SensorManager.SENSOR_DELAY_NORMAL);
			}
		}
	}

	@Override
	public void sample() {
		synchronized (values) {
			if (!values.isEmpty()) {
				// The copy matters because queueChanged keeps the map as its last reading; the
				// live map would always equal itself later.
				queueChanged(queue, 33, new HashMap<>(values));
			}
		}
	}

	@Override
	public void stop() {
		sensorManager.unregisterListener(this);
	}

	@Override
	public void onSensorChanged(SensorEvent event) {
		List<Float> rounded = new ArrayList<>();
		for (float value : event.values) {
			// Rounds to one decimal: 9.81 gives round(98.1) = 98, then 9.8, so jitter below 0.05
			// makes no new reading.
			rounded.add(Math.round(value * 10) / 10f);
		}
		// Events of a type not in TYPES are dropped.
		for (int i = 0; i < TYPES.length; i++) {
			if (TYPES[i] == event.sensor.getType()) {
				synchronized (values) {
					values.put(NAMES[i], rounded);
				}
			}
		}
	}

	/**
	 * Accuracy changes carry no values and are not recorded.
	 */
	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
	}
}
