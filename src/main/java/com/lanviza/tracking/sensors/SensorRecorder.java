/*
 * Once per session start, queues one event of type 43 listing the names of all sensors the device
 * reports, only when settings are loaded, sensors are enabled and the sensor service exists.
 */
package com.lanviza.tracking.sensors;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;

import com.lanviza.context.SessionContext;
import com.lanviza.events.Event;
import com.lanviza.settings.Settings;
import com.lanviza.utils.Recorder;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Records which sensors the device has, once a session with sensors enabled starts.
 */
public class SensorRecorder extends Recorder {

	private final SessionContext sessionContext;

	public SensorRecorder(SessionContext sessionContext) {
		this.sessionContext = sessionContext;
	}

	@Override
	public void onSessionStarted(Context context, JSONObject response) {
		Settings settings = sessionContext.getSettings();
		SensorManager sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
		// Settings can be null when the session starts before they are known; then nothing is
		// recorded.
		if (settings == null || !settings.isSensorsEnabled() || sensorManager == null) {
			return;
		}
		List<String> names = new ArrayList<>();
		// TYPE_ALL lists every sensor, and a device with two of one kind gives both names,
		// duplicates kept.
		for (Sensor sensor : sensorManager.getSensorList(Sensor.TYPE_ALL)) {
			names.add(sensor.getName());
		}
		sessionContext.getEventQueue().add(new Event(43, Collections.singletonMap("sensors", names)));
	}
}
