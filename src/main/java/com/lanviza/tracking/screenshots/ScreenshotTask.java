package com.lanviza.tracking.screenshots;

import android.graphics.Bitmap;

import com.lanviza.context.ActivityTracker;
import com.lanviza.context.SessionContext;
import com.lanviza.queue.EventQueue;
import com.lanviza.settings.Settings;
import com.lanviza.utils.Encryptor;

import java.util.TimerTask;

/**
 * Captures the current activity's screen on a timer while active, and sends it to the session.
 */
public class ScreenshotTask extends TimerTask {

	private boolean active = true;

	private Encryptor encryptor;

	private Runnable callback;

	public ScreenshotTask(EventQueue queue, Settings settings, SessionContext sessionContext, ActivityTracker tracker,
						  Callback screenshotCallback) {
	}

	public static void captureForCrash(SessionContext sessionContext, ActivityTracker tracker, ScreenshotCallback callback) {
		callback.onCaptured(null);
	}

	@Override
	public void run() {
	}

	public void release() {
		cancel();
	}

	public void setEncryptor(Encryptor encryptor) {
		this.encryptor = encryptor;
	}

	public void setCallback(Runnable callback) {
		this.callback = callback;
	}

	public void setActive(boolean active) {
		this.active = active;
	}

	public void submit(Bitmap screenshot) {
	}

	public interface Callback {

		void onScreenshotSent(int lastScreenSize);

		void onNetworkUnavailable();

		void onSlowScreenshot(long time);
	}
}
