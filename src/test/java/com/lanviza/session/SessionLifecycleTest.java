/*
 * Drives a session controller against the stub server through activity and session state changes.
 * Each test gives the stub app a feature string, begins a session with the inherited helpers, then
 * starts and stops Robolectric activities or waits on the listener counts until the controller
 * reacts.
 */
package com.lanviza.session;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;

import com.lanviza.platform.overlay.OverlayManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import stubs.lanviza.LanvizaStub;

/**
 * A running session through the app's lifecycle: background, foreground, pause and its limits.
 */
@RunWith(RobolectricTestRunner.class)
public class SessionLifecycleTest extends StubHarness {

	@Test
	public void trackersRunOnlyInTheForegroundAndUnpaused() {
		stub.addApp(TOKEN).features = "logcat";
		// Built before the session begins, so the controller has to count an activity that was
		// already started when it began.
		ActivityController<Activity> activity = Robolectric.buildActivity(Activity.class).setup();
		SessionController controller = begin(controller(stub));
		assertTrue(controller.isAllTrackersRunning());

		// the first activity started before the session; moving on to a second keeps recording
		activity.pause();
		// The second activity starts before the first one stops, so the started count stays above
		// zero and recording carries on.
		ActivityController<Activity> next = Robolectric.buildActivity(Activity.class).setup();
		activity.stop();
		assertTrue(controller.isAllTrackersRunning());
		// With no started activity left the app is in the background, and the trackers stop.
		next.pause().stop();
		assertFalse(controller.isAllTrackersRunning());
		next.start().resume();
		assertTrue(controller.isAllTrackersRunning());

		// Pausing the session stops the trackers even with an activity in front, so both
		// conditions must hold for them to run.
		controller.pauseSession();
		assertFalse(controller.isAllTrackersRunning());
		controller.resumeSession();
		assertTrue(controller.isAllTrackersRunning());
	}

	@Test
	public void backgroundPastTheAnswersLimitStopsTheSession() {
		LanvizaStub.App limited = stub.addApp(TOKEN);
		limited.features = "maxSessionDuration=600000";
		// The long max duration leaves the 200 background timeout from the answer as what ends the
		// session once its only activity stops.
		limited.backgroundTimeout = 200;
		SessionController controller = begin(controller(stub));
		Robolectric.buildActivity(Activity.class).setup().pause().stop();

		await(() -> calls.stopped == 1);
		LanvizaStub.Recorded session = stub.sessions(TOKEN).get(0);
		await(() -> !session.events(26).isEmpty());
		assertTrue(statuses(session).contains(4));
		assertFalse(controller.session.isValid());
	}

	@Test
	public void maxDurationStopsTheSession() {
		stub.addApp(TOKEN).features = "maxSessionDuration=300";
		SessionController controller = begin(controller(stub));

		await(() -> calls.stopped == 1);
		assertFalse(controller.session.isValid());
	}

	@Test
	public void maxDurationStopsTheSessionUnderAnOverlay() {
		stub.addApp(TOKEN).features = "overlay,maxSessionDuration=300";
		View decor = Robolectric.buildActivity(Activity.class).setup().get().getWindow().getDecorView();
		SessionController controller = begin(controller(stub));
		assertNotNull(decor.findViewWithTag(OverlayManager.Type.BLINKING_DOT));

		// The wait also covers removal of the blinking dot, since stopping must take the overlay
		// off the activity's window.
		await(() -> calls.stopped == 1 && decor.findViewWithTag(OverlayManager.Type.BLINKING_DOT) == null);
		assertFalse(controller.session.isValid());
	}

	@Test
	public void activitiesResumeAfterInitialize() {
		SessionController controller = controller(stub);
		controller.initialize(app, TOKEN);
		Robolectric.buildActivity(Activity.class).setup();
		// Initializing alone must not start a session when an activity comes up; this is checked
		// at once, without waiting.
		assertFalse(controller.session.isValid());
	}
}
