package com.lanviza.context;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import java.lang.ref.WeakReference;
import java.util.Collections;
import java.util.Set;
import java.util.WeakHashMap;

/**
 * Follows the host app's activities: background when the last started one stops, foreground when
 * one starts again, and the current activity with each resume.
 */
public class ActivityTracker implements Application.ActivityLifecycleCallbacks {

	private final LifecycleListener listener;

	private final Handler handler = new Handler(Looper.getMainLooper());

	private WeakReference<Activity> currentActivity = new WeakReference<>(null);

	/**
	 * Activities started and not yet stopped; one started before this tracker is not among them.
	 */
	private final Set<Activity> started = Collections.newSetFromMap(new WeakHashMap<Activity, Boolean>());

	private boolean inBackground;

	public ActivityTracker(Context context, LifecycleListener listener) {
		this.listener = listener;
	}

	/**
	 * Null before an activity resumed.
	 */
	public Activity getCurrentActivity() {
		return currentActivity.get();
	}

	/**
	 * A handler on the main thread.
	 */
	public Handler getHandler() {
		return handler;
	}

	@Override
	public void onActivityStarted(Activity activity) {
		started.add(activity);
		if (inBackground) {
			inBackground = false;
			listener.onForeground(activity);
		}
	}

	@Override
	public void onActivityStopped(Activity activity) {
		started.remove(activity);
		if (started.isEmpty() && !activity.isChangingConfigurations()) {
			inBackground = true;
			listener.onBackground();
		}
	}

	@Override
	public void onActivityResumed(Activity activity) {
		currentActivity = new WeakReference<>(activity);
		listener.onActivityChanged(activity.getClass().getName());
		listener.onActivityResumed(activity);
	}

	@Override
	public void onActivityPaused(Activity activity) {
		listener.onActivityPaused(activity);
	}

	@Override
	public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
	}

	@Override
	public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
	}

	@Override
	public void onActivityDestroyed(Activity activity) {
	}
}
