/*
 * Looks up the system services a session works with, once, in the constructor. It keeps them in
 * package-visible final fields that the session code reads directly.
 */
package com.lanviza.session;

import android.content.Context;
import android.content.pm.PackageManager;
import android.hardware.SensorManager;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.wifi.WifiManager;
import android.telephony.TelephonyManager;

/**
 * The system services a session uses, from the application context.
 */
class DeviceInfo {

	final PackageManager packageManager;

	final SensorManager sensorManager;

	final TelephonyManager telephonyManager;

	final ConnectivityManager connectivityManager;

	final WifiManager wifiManager;

	final LocationManager locationManager;

	/**
	 * The sensor service the feedback form's shake detection listens to.
	 */
	final SensorManager shakeSensorManager;

	DeviceInfo(Context context) {
		packageManager = context.getPackageManager();
		sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
		telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
		locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		// This is the same sensor service object as sensorManager, not a second lookup, so both
		// fields refer to one instance.
		shakeSensorManager = sensorManager;
	}
}
