/*
 * Runs when a ProvideFeedbackActivity resumes after the loading overlay forced a session start. It
 * ends that session, then re-attaches a blinking dot on the stored activity and id if the
 * controller still allows an overlay, or clears floatingButton if not.
 */
package com.lanviza.session;

import android.app.Activity;

import com.lanviza.platform.overlay.OverlayManager;

class ResumeOverlayTask implements Runnable {

	final ActivityCallbacks activityCallbacks;

	final Activity activity;

	final int overlayId;

	final OverlayManager.Listener listener;

	ResumeOverlayTask(
		ActivityCallbacks activityCallbacks,
		Activity activity,
		int overlayId,
		OverlayManager.Listener overlayListener
	) {
		this.activityCallbacks = activityCallbacks;
		this.activity = activity;
		this.overlayId = overlayId;
		this.listener = overlayListener;
	}

	@Override
	public void run() {
		activityCallbacks.sessionController.endSession();


		if (activityCallbacks.sessionController.isOverlayEligible()) {

			activityCallbacks.sessionController.floatingButton = OverlayManager.attach(
				activity, overlayId,
				OverlayManager.Type.BLINKING_DOT,
				listener);
		} else {
			activityCallbacks.sessionController.floatingButton = null;
		}

		// Clearing the slot makes this a one-shot task.
		activityCallbacks.feedbackResumeTask = null;
	}

}
