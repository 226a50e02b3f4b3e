package com.lanviza.tracking.screenshots;

/**
 * Told of a captured screenshot, or of null when none was taken.
 */
public interface ScreenshotCallback {

	void onCaptured(Screenshot screenshot);
}
