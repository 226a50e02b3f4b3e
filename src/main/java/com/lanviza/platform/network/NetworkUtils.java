/*
 * Holds one shared pair of connectivity and Wi-Fi managers. init replaces the pair and getInstance
 * reads it; both are synchronized on the class, so a reader sees a fully built instance.
 */
package com.lanviza.platform.network;

import android.net.ConnectivityManager;
import android.net.wifi.WifiManager;

/**
 * The device's network services, set at each session start.
 */
public class NetworkUtils {

	private static NetworkUtils instance;

	public final ConnectivityManager connectivityManager;

	public final WifiManager wifiManager;

	private NetworkUtils(ConnectivityManager connectivityManager, WifiManager wifiManager) {
		this.connectivityManager = connectivityManager;
		this.wifiManager = wifiManager;
	}

	public static synchronized void init(ConnectivityManager connectivityManager, WifiManager wifiManager) {
		// Each call builds a new instance, and references taken earlier keep the old managers.
		instance = new NetworkUtils(connectivityManager, wifiManager);
	}

	/**
	 * Null before the first init.
	 */
	public static synchronized NetworkUtils getInstance() {
		return instance;
	}
}
