package com.lanviza.utils;

import android.content.res.Resources;
import android.view.View;
import android.view.ViewTreeObserver;

import com.lanviza.events.Event;
import com.lanviza.queue.EventQueue;
import com.lanviza.settings.Settings;
import com.lanviza.tracking.screenshots.SecureViews;

import java.util.HashMap;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * Tracks the views under each root view: while running, a tracker queues each move of the focus
 * to another view, with the view's id name and class but never its content.
 */
public class ViewTracking {

	/**
	 * The tracker listening on each root view; a new one replaces it.
	 */
	private static final Map<View, Tracker> trackers = new WeakHashMap<>();

	public static Tracker create(View root, EventQueue queue, Settings settings, SecureViews secureViews) {
		Tracker tracker = new Tracker(root, queue);
		Tracker previous;
		synchronized (trackers) {
			previous = trackers.put(root, tracker);
		}
		if (previous != null) {
			root.getViewTreeObserver().removeOnGlobalFocusChangeListener(previous);
		}
		root.getViewTreeObserver().addOnGlobalFocusChangeListener(tracker);
		return tracker;
	}

	/**
	 * Created paused; the view scan resumes it while tracking is on.
	 */
	public static class Tracker implements ViewTreeObserver.OnGlobalFocusChangeListener {

		private final View root;

		private final EventQueue queue;

		private volatile boolean running;

		Tracker(View root, EventQueue queue) {
			this.root = root;
			this.queue = queue;
		}

		public void resume() {
			running = true;
		}

		public void pause() {
			running = false;
		}

		public boolean isRunning() {
			return running;
		}

		@Override
		public void onGlobalFocusChanged(View oldFocus, View newFocus) {
			if (!running || newFocus == null) {
				return;
			}
			Map<String, String> payload = new HashMap<>();
			payload.put("action", "focus");
			payload.put("root", root.getClass().getName());
			payload.put("view", newFocus.getClass().getName());
			payload.put("id", idName(newFocus));
			queue.add(new Event(40, payload));
		}
	}

	/**
	 * The view's id name, such as "email"; empty when it has none.
	 */
	public static String idName(View view) {
		if (view.getId() == View.NO_ID) {
			return "";
		}
		try {
			return view.getResources().getResourceEntryName(view.getId());
		} catch (Resources.NotFoundException e) {
			return "";
		}
	}
}
