package com.lanviza.utils;

import android.app.Activity;
import android.view.View;

/**
 * The app's windows: its root views and the activity in front.
 */
public class WindowUtils {

	/**
	 * Null when the root views cannot be read.
	 */
	public static View[] getRootViews() {
		return null;
	}

	public static Activity getCurrentActivity() {
		return null;
	}
}
