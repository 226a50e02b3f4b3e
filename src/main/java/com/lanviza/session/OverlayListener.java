/*
 * Turns taps on an overlay shown in one activity into feedback or stop actions on the controller.
 * A feedback request re-enables the form when a valid session exists; otherwise it initialises
 * feedback with shake enabled. A stop request disables the form and defers ending the session to
 * the next activity resume.
 */
package com.lanviza.session;

import android.app.Activity;

import com.lanviza.platform.overlay.OverlayManager;

class OverlayListener implements OverlayManager.Listener {

	final ActivityCallbacks activityCallbacks;

	final Activity activity;

	final int overlayId;

	OverlayListener(ActivityCallbacks activityCallbacks, Activity activity, int overlayId) {
		this.activityCallbacks = activityCallbacks;
		this.activity = activity;
		this.overlayId = overlayId;
	}

	@Override
	public void onFeedbackRequested() {
		boolean isSessionLoaded = activityCallbacks.sessionController.session != null && activityCallbacks
			.sessionController.session.isValid();
		if (isSessionLoaded) {
			activityCallbacks.sessionController.resumeFeedbackReporting();
		} else {
			activityCallbacks.sessionController.initFeedback(activity.getApplicationContext(), activityCallbacks.sessionController.appToken, true);
		}
	}

	@Override
	public void onStopRequested() {
		activityCallbacks.sessionController.pauseFeedbackReporting();
		activityCallbacks.resumeTask = new OverlayRefreshTask(this, this);
	}

}
