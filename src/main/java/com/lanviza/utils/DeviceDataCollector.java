package com.lanviza.utils;

import android.content.Context;
import android.os.Build;
import android.util.DisplayMetrics;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Locale;

/**
 * The device's make, system and screen, sent with crash reports and feedback.
 */
public class DeviceDataCollector {

	public JSONObject collect(Context context) {
		JSONObject data = new JSONObject();
		try {
			DisplayMetrics screen = context.getResources().getDisplayMetrics();
			data.put("manufacturer", Build.MANUFACTURER).put("model", Build.MODEL)
				.put("osVersion", Build.VERSION.RELEASE).put("sdkInt", Build.VERSION.SDK_INT)
				.put("locale", Locale.getDefault().toString()).put("screenWidth", screen.widthPixels)
				.put("screenHeight", screen.heightPixels).put("density", screen.density);
		} catch (JSONException e) {
			// the fields written so far stand
		}
		return data;
	}
}
