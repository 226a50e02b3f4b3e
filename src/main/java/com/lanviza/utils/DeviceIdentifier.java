package com.lanviza.utils;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

/**
 * An id of this install on this device, made once and kept.
 */
public class DeviceIdentifier {

	public static synchronized String get(Context context) {
		SharedPreferences prefs = context.getSharedPreferences("lanviza", Context.MODE_PRIVATE);
		String id = prefs.getString("installId", null);
		if (id == null) {
			id = UUID.randomUUID().toString();
			prefs.edit().putString("installId", id).apply();
		}
		return id;
	}
}
