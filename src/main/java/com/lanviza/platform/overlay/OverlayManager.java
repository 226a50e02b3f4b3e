package com.lanviza.platform.overlay;

import android.app.Activity;

/**
 * Shows the library's overlays on the host app's activities.
 */
public class OverlayManager {

	public enum Type {
		BLINKING_DOT,
		TAKE_SCREENSHOT,
		SESSION_LOADING,
		STOP_SESSION
	}

	public interface Listener {

		void onFeedbackRequested();

		void onStopRequested();
	}

	/**
	 * An attached overlay that can be restored later.
	 */
	public static class Handle {

		public void restore() {
		}
	}

	public static void show(Activity activity, int id, Type type, Listener listener) {
	}

	public static Handle attach(Activity activity, int id, Type type, Listener listener) {
		return new Handle();
	}

	public static void hide() {
	}
}
