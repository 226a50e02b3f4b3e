package com.lanviza.context;

import android.app.Activity;
import android.content.Context;

/**
 * Told by ActivityTracker of the host app's lifecycle; a subclass overrides what it acts on.
 */
public class LifecycleListener {

	/**
	 * The app's last started activity stopped.
	 */
	public void onBackground() {
	}

	/**
	 * An activity started after the app was in the background.
	 */
	public void onForeground(Context context) {
	}

	public void onActivityChanged(String currentClassName) {
	}

	public void onActivityPaused(Activity activity) {
	}

	public void onActivityResumed(Activity activity) {
	}
}
