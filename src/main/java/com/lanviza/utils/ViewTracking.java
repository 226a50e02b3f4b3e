package com.lanviza.utils;

import android.view.View;

import com.lanviza.queue.EventQueue;
import com.lanviza.settings.Settings;
import com.lanviza.tracking.screenshots.SecureViews;

/**
 * Tracks the views under one root view.
 */
public class ViewTracking {

	public static Tracker create(View root, EventQueue queue, Settings settings, SecureViews secureViews) {
		return new Tracker();
	}

	/**
	 * Created paused; the view scan resumes it while tracking is on.
	 */
	public static class Tracker {

		private boolean running;

		public void resume() {
			running = true;
		}

		public void pause() {
			running = false;
		}

		public boolean isRunning() {
			return running;
		}
	}
}
