/*
 * Forwards app and activity lifecycle events to SessionController and, on each activity resume,
 * picks the overlay that activity gets. A pause tears down per-activity UI: the feedback form, the
 * updater dialog and the overlays. A resume rebuilds it. Two one-shot Runnable slots let overlay
 * actions defer work to a later resume: resumeTask runs on any resume, and feedbackResumeTask runs
 * only when a ProvideFeedbackActivity resumes.
 */
package com.lanviza.session;

import android.app.Activity;
import android.content.Context;

import com.lanviza.activities.ProvideFeedbackActivity;
import com.lanviza.context.LifecycleListener;
import com.lanviza.platform.overlay.OverlayManager;
import com.lanviza.utils.DisplayUtils;

/**
 * Handle activity lifecycle events.
 */
class ActivityCallbacks extends LifecycleListener {

	final SessionController sessionController;

	/**
	 * Set by OverlayListener.onStopRequested; the task clears this slot itself once it has run.
	 */
	Runnable resumeTask = null;

	/**
	 * Set in the loading branch of onActivityResumed; ResumeOverlayTask clears it after running.
	 */
	Runnable feedbackResumeTask = null;

	ActivityCallbacks(SessionController sessionController) {
		this.sessionController = sessionController;
	}

	@Override
	public void onBackground() {
		// The status event and flush happen only while a session is active; the controller's own
		// background handling runs either way.
		if (sessionController.sessionContext.isSessionActive()) {
			sessionController.eventQueue.addStatus(4);
			sessionController.eventQueue.flush();
		}

		sessionController.onAppBackground();
	}

	@Override
	public void onActivityChanged(String currentClassName) {
		sessionController.setCurrentScreen(currentClassName);
	}

	@Override
	public void onActivityPaused(Activity activity) {
		sessionController.dataRecorder.onActivityPaused(activity);

		if (sessionController.feedbackForm != null) {
			sessionController.feedbackForm.onPause();
		}

		// onActivityResumed shows the dialog again on the new activity whenever isDialogShowing
		// still reports true.
		if (sessionController.autoUpdater.isDialogShowing()) {
			sessionController.autoUpdater.dismissDialog();
		}

		// hide overlays
		OverlayManager.hide();
	}

	@Override
	public void onActivityResumed(Activity activity) {
		sessionController.dataRecorder.onActivityResumed(activity);

		// Runs before any overlay is chosen, so a pending stop ends the session before the checks
		// below read session state.
		if (resumeTask != null) {
			resumeTask.run();
		}

		/* Refresh feedback form instance */
		if (sessionController.feedbackForm != null) {
			sessionController.feedbackForm.onResume();
		}

		if (sessionController.autoUpdater.isDialogShowing()) {
			SessionController.logDebug(
				"Recreating NewVersionDialog onActivityResumed");
			sessionController.autoUpdater.showDialog(activity,
				sessionController.activityLifecycle.getHandler());
		}

		// The feedback screen gets no overlay and no new secure view id; it only runs the deferred
		// restore task.
		if (activity instanceof ProvideFeedbackActivity) {

			if (feedbackResumeTask != null) {
				feedbackResumeTask.run();
			}

			return;
		}

		final int overlayId = DisplayUtils.nextOverlayId();

		final OverlayListener overlayListener =
			new OverlayListener(this, activity, overlayId);

		// At most one branch runs, tried in order: an open form, then a pending form with no valid
		// session (loading), then a pending form with a valid one, then the plain overlay cases.
		if (sessionController.isFeedbackOpen()) {
			OverlayManager.show(
				activity,
				overlayId,
				OverlayManager.Type.TAKE_SCREENSHOT,
				overlayListener
			);

		} else if (sessionController.canShowLoading()) {
			OverlayManager.show(
				activity,
				overlayId,
				OverlayManager.Type.SESSION_LOADING,
				overlayListener
			);

			sessionController.floatingButton = OverlayManager.attach(
				activity,
				overlayId,
				OverlayManager.Type.STOP_SESSION,
				overlayListener
			);

			sessionController.beginWithSession(
				activity.getApplicationContext(),
				sessionController.appToken,
				true
			);

			// restore the overlay once the feedback screen is resumed
			this.feedbackResumeTask = new ResumeOverlayTask(this, activity, overlayId, overlayListener);
		} else if (sessionController.canTakeScreenshot()) {
			OverlayManager.show(
				activity,
				overlayId,
				OverlayManager.Type.STOP_SESSION,
				overlayListener
			);

		} else if (sessionController.shouldShowOverlay()) {
			OverlayManager.show(
				activity,
				overlayId,
				OverlayManager.Type.BLINKING_DOT,
				overlayListener
			);

		} else if (sessionController.floatingButton == null
			&& sessionController.isOverlayEligible()) {

			sessionController.floatingButton = OverlayManager.attach(
				activity,
				overlayId,
				OverlayManager.Type.BLINKING_DOT,
				overlayListener
			);
		}

		// Every non-feedback resume registers the fresh id, even when no branch above showed an
		// overlay.
		sessionController.addSecureViewId(overlayId);
	}

	@Override
	public void onForeground(Context context) {
		sessionController.onAppForeground();
	}

}
