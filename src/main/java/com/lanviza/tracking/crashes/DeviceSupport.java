package com.lanviza.tracking.crashes;

import android.content.Context;

import com.lanviza.utils.Recorder;

/**
 * Tells whether this device can record a session.
 */
public class DeviceSupport extends Recorder {

	public boolean isDeviceSupported(Context context) {
		return true;
	}
}
