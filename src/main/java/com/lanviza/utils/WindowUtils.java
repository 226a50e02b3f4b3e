package com.lanviza.utils;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.view.View;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The app's windows: its root views, as the window manager holds them, and the activity in front.
 */
public class WindowUtils {

	/**
	 * Bottom to top. Null when the root views cannot be read.
	 */
	public static View[] getRootViews() {
		try {
			Class<?> global = Class.forName("android.view.WindowManagerGlobal");
			Object manager = global.getMethod("getInstance").invoke(null);
			Field views = global.getDeclaredField("mViews");
			Field lock = global.getDeclaredField("mLock");
			views.setAccessible(true);
			lock.setAccessible(true);
			synchronized (lock.get(manager)) {
				Object held = views.get(manager);
				// a list from Android 4.4 on, an array before
				List<?> roots = held instanceof List ? (List<?>) held : Arrays.asList((Object[]) held);
				return new ArrayList<>(roots).toArray(new View[0]);
			}
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * The activity of the topmost window that has one, or null.
	 */
	public static Activity getCurrentActivity() {
		View[] roots = getRootViews();
		for (int i = roots == null ? -1 : roots.length - 1; i >= 0; i--) {
			View content = roots[i].findViewById(android.R.id.content);
			Context context = content != null ? content.getContext() : roots[i].getContext();
			while (context instanceof ContextWrapper && !(context instanceof Activity)) {
				context = ((ContextWrapper) context).getBaseContext();
			}
			if (context instanceof Activity) {
				return (Activity) context;
			}
		}
		return null;
	}
}
