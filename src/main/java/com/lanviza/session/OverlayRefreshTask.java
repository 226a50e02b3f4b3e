/*
 * Deferred stop step, run by ActivityCallbacks on the next activity resume. It ends the session.
 * If the controller still allows an overlay, it re-attaches a blinking dot on the listener's
 * activity and id; otherwise it drops floatingButton. It then clears resumeTask, so it runs once.
 */
package com.lanviza.session;

import com.lanviza.platform.overlay.OverlayManager;

class OverlayRefreshTask implements Runnable {

	final OverlayListener overlayListener;

	final OverlayManager.Listener listener;

	OverlayRefreshTask(OverlayListener overlayListener, OverlayManager.Listener listener) {
		this.overlayListener = overlayListener;
		this.listener = listener;
	}

	@Override
	public void run() {
		overlayListener.activityCallbacks.sessionController.endSession();

		if (overlayListener.activityCallbacks.sessionController.isOverlayEligible()) {
			overlayListener.activityCallbacks.sessionController.floatingButton = OverlayManager.attach(
				overlayListener.activity,
				overlayListener.overlayId,
				OverlayManager.Type.BLINKING_DOT,
				listener
			);
		} else {
			overlayListener.activityCallbacks.sessionController.floatingButton = null;
		}

		overlayListener.activityCallbacks.resumeTask = null;
	}

}
