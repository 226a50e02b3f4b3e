package com.lanviza.utils;

import android.app.Activity;
import android.view.WindowManager;

/**
 * Prepares the window of the library's own activities.
 */
public class ActivityHelper {

	/**
	 * The window shrinks above the keyboard, so the form's fields stay reachable.
	 */
	public static void setup(Activity activity) {
		activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
	}
}
