package com.lanviza.tracking.crashes;

import android.content.Context;
import android.os.Build;

import com.lanviza.utils.Recorder;

/**
 * Tells whether this device can record a session; the start request sends the answer.
 */
public class DeviceSupport extends Recorder {

	/**
	 * A session's trackers follow the activities through lifecycle callbacks, which need API 14.
	 */
	public boolean isDeviceSupported(Context context) {
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH;
	}
}
