package com.lanviza.session.feedback;

import android.content.Context;
import android.hardware.SensorManager;

import com.lanviza.FeedbackOptions;
import com.lanviza.FeedbackVerifier;
import com.lanviza.context.ActivityTracker;
import com.lanviza.context.SessionContext;

/**
 * The in-app feedback form: opens the feedback screen, by shake or on request.
 */
public class FeedbackForm {

	private boolean enabled;

	private FeedbackOptions options;

	private FeedbackVerifier verifier;

	public FeedbackForm(ActivityTracker activityTracker, SessionContext sessionContext, Context context,
						SensorManager sensorManager) {
	}

	public boolean isOpen() {
		return false;
	}

	public boolean isPending() {
		return false;
	}

	public void show() {
	}

	public void enableShake() {
	}

	/**
	 * The previous form may be null.
	 */
	public void copyStateFrom(FeedbackForm previous) {
		if (previous != null) {
			enabled = previous.enabled;
		}
	}

	public void release() {
	}

	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}

	public void setOptions(FeedbackOptions options) {
		this.options = options;
	}

	public void setVerifier(FeedbackVerifier verifier) {
		this.verifier = verifier;
	}

	public void onPause() {
	}

	public void onResume() {
	}
}
