package com.lanviza.utils;

import android.app.Activity;

/**
 * Prepares the window of the library's own activities.
 */
public class ActivityHelper {

	public static void setup(Activity activity) {
	}
}
