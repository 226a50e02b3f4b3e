/*
 * Drives the feedback form end to end: a SessionController opens ProvideFeedbackActivity over a
 * host activity, the test fills the form by visible text and hints, and the stub receives the
 * feedback. The screen's state travels in a FeedbackStateHolder that nextScreen takes from
 * BundleStore through the intent's BUNDLE_ID extra. The host is paused while the screen is up and
 * resumed by backToHost after the screen finishes, and a resume is when the overlays, such as the
 * screenshot button, the blinking dot and the stop-session button, act. Each FeedbackOptions
 * callback appends "cancelled", "sent <text>" or "failed <code>" to results, so tests can check
 * both the outcomes and their order.
 */
package com.lanviza.session;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lanviza.FeedbackContent;
import com.lanviza.FeedbackOptions;
import com.lanviza.FeedbackVerifier;
import com.lanviza.activities.ProvideFeedbackActivity;
import com.lanviza.activities.ProvideFeedbackActivity.FeedbackResult;
import com.lanviza.activities.ProvideFeedbackActivity.FeedbackStateHolder;
import com.lanviza.platform.overlay.OverlayManager;
import com.lanviza.utils.BundleStore;
import com.lanviza.utils.StringKeys;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import stubs.lanviza.LanvizaStub;

/**
 * The feedback form from SessionController to ProvideFeedbackActivity and the stub, the overlays
 * and sendFeedback.
 */
@RunWith(RobolectricTestRunner.class)
public class FeedbackTest extends StubHarness {

	/**
	 * Callbacks add to it while the test thread reads it, so it is a CopyOnWriteArrayList.
	 */
	private final List<String> results = new CopyOnWriteArrayList<>();

	/**
	 * Each test builds it before nextScreen or overlay, since both use it.
	 */
	private ActivityController<Activity> host;

	/**
	 * Replaced by each nextScreen call with the holder of the screen just opened.
	 */
	private FeedbackStateHolder holder;

	@Before
	public void addApp() {
		// Registered before every test; its overlay feature and tester id are what the overlay and
		// testerId assertions depend on, with 77 arriving as "77" in the feedback fields.
		LanvizaStub.App configured = stub.addApp(TOKEN);
		configured.features = "overlay";
		configured.testerId = 77;
		configured.testerSecret = "tester-secret";
	}

	/**
	 * A controller whose form reports its results into the list.
	 */
	private SessionController feedbackController(LanvizaStub server) {
		SessionController controller = controller(server);
		// Each outcome becomes a plain string, so a whole run can be compared as a list, such as
		// ["cancelled", "sent The map is blank"].
		controller.setFeedbackOptions(new FeedbackOptions.Builder().setCallback(new FeedbackOptions.Callback() {
			@Override
			public void onFeedbackCancelled() {
				results.add("cancelled");
			}

			@Override
			public void onFeedbackSent(FeedbackContent content) {
				results.add("sent " + content.getText());
			}

			@Override
			public void onFeedbackFailed(int code, FeedbackContent content) {
				results.add("failed " + code);
			}
		}).build());
		return controller;
	}

	/**
	 * The feedback screen the form started over the host activity, resumed.
	 */
	private ProvideFeedbackActivity nextScreen() {
		// Each call takes the next started activity from the app's queue, so every form opening
		// needs its own call.
		Intent intent = shadowOf(app).getNextStartedActivity();
		assertEquals(ProvideFeedbackActivity.class.getName(), intent.getComponent().getClassName());
		// An intent without the extra looks up -1; the holder is read from the stored bundle
		// before the screen is built.
		holder = (FeedbackStateHolder) BundleStore.getInstance().get(intent.getIntExtra(StringKeys.BUNDLE_ID, -1))
			.get(StringKeys.STATE_HOLDER);
		// The host is paused first, as it would be once the screen covers it.
		host.pause();
		return Robolectric.buildActivity(ProvideFeedbackActivity.class, intent).setup().get();
	}

	/**
	 * Closes the screen and resumes the host, which reads the screen's result.
	 */
	private void backToHost(ProvideFeedbackActivity screen) {
		assertTrue(screen.isFinishing());
		host.resume();
	}

	/**
	 * Asks for a screenshot on the open screen, then takes it with the overlay on the host.
	 */
	private ProvideFeedbackActivity screenWithScreenshot(ProvideFeedbackActivity screen) {
		// Asking for a screenshot finishes the screen with REQUESTING_SCREENSHOT; the host's
		// resume brings up the screenshot overlay, and clicking it takes the picture and opens the
		// form again.
		click(screen, "Take a screenshot");
		assertEquals(FeedbackResult.REQUESTING_SCREENSHOT, holder.getState());
		backToHost(screen);
		overlay(OverlayManager.Type.TAKE_SCREENSHOT).performClick();
		return nextScreen();
	}

	private View overlay(OverlayManager.Type type) {
		// Overlays are found by a tag equal to their Type value in the host's window.
		return host.get().getWindow().getDecorView().findViewWithTag(type);
	}

	/**
	 * Searches depth first and returns the first TextView whose text or hint matches exactly, so a
	 * hint with a line break has to be passed with "\n".
	 */
	private static View find(View view, String text) {
		if (view instanceof TextView && (text.contentEquals(((TextView) view).getText())
			|| text.contentEquals(String.valueOf(((TextView) view).getHint())))) {
			return view;
		}
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			View found = find(((ViewGroup) view).getChildAt(i), text);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	private static void click(Activity screen, String text) {
		// performClick returns true only if a click listener ran, so a label that reacts to
		// nothing fails with its text as the message; an unknown text fails with a
		// NullPointerException.
		assertTrue(text, find(screen.getWindow().getDecorView(), text).performClick());
	}

	private static void type(Activity screen, String hint, String text) {
		((TextView) find(screen.getWindow().getDecorView(), hint)).setText(text);
	}

	private static String dialogMessage() {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// Null when no alert dialog has been shown yet.
		return dialog == null ? null : String.valueOf(shadowOf(dialog).getMessage());
	}

	@Test
	public void submittedFeedbackReachesTheSessionWithEmailAndScreenshot() {
		SessionController controller = begin(feedbackController(stub));
		controller.setUserId("ann@example.com");
		host = Robolectric.buildActivity(Activity.class).setup();
		controller.showFeedbackForm();
		ProvideFeedbackActivity screen = nextScreen();
		assertTrue(controller.isFeedbackOpen());
		// The user id set on the controller fills the email field in advance.
		assertEquals("ann@example.com", ((TextView) find(screen.getWindow().getDecorView(), "Your email")).getText().toString());

		screen = screenWithScreenshot(screen);
		type(screen, "Tell us how we can improve your experience\nusing this app", "The map is blank");
		click(screen, "Send");

		await(() -> "Thank you for your feedback".equals(dialogMessage()));
		LanvizaStub.Feedback feedback = stub.feedbacks(TOKEN).get(0);
		assertEquals(stub.sessions(TOKEN).get(0).token, feedback.sessionToken);
		assertEquals("The map is blank", feedback.text());
		assertEquals("ann@example.com", feedback.email());
		assertEquals("77", feedback.fields.get("testerId"));
		// The screenshot starts with the four-byte PNG signature.
		assertArrayEquals(new byte[] {(byte) 0x89, 'P', 'N', 'G'}, Arrays.copyOf(feedback.screenshot, 4));
		// The holder turns SENT only after the upload, so the test waits for it before going back
		// to the host.
		await(() -> holder.getState() == FeedbackResult.SENT);
		// The screenshot round trip reports a cancel before the send.
		assertEquals(Arrays.asList("cancelled", "sent The map is blank"), results);
		backToHost(screen);
		assertFalse(controller.isFeedbackOpen());
	}

	@Test
	public void refusedFeedbackShowsTheVerifiersMessageAndSendsNothing() {
		SessionController controller = begin(feedbackController(stub));
		host = Robolectric.buildActivity(Activity.class).setup();
		controller.showFeedbackForm();
		ProvideFeedbackActivity screen = nextScreen();
		click(screen, "Send");
		assertEquals("Please fill in the form", dialogMessage());
		// After a refusal Send stays enabled, so the form can be sent again.
		assertTrue(find(screen.getWindow().getDecorView(), "Send").isEnabled());
		click(screen, "Cancel");
		backToHost(screen);

		// The custom verifier asks for more than 10 characters; "Broken" has 6, so its message is
		// shown, the screen stays open and nothing reaches the stub.
		controller.setFeedbackVerifier(new FeedbackVerifier() {
			@Override
			public boolean verifyFeedback(FeedbackContent content) {
				return content.getText().length() > 10;
			}

			@Override
			public String getVerificationFailedMessage() {
				return "Tell us a little more";
			}
		});
		controller.showFeedbackForm();
		screen = nextScreen();
		type(screen, "Tell us how we can improve your experience\nusing this app", "Broken");
		click(screen, "Send");
		assertEquals("Tell us a little more", dialogMessage());
		assertFalse(screen.isFinishing());
		assertTrue(stub.feedbacks(TOKEN).isEmpty());
	}

	@Test
	public void feedbackFailingToUploadIsStoredAndSentLater() throws Exception {
		LanvizaStub down = new LanvizaStub().start();
		down.stop();
		SessionController controller = feedbackController(down);
		// No session is begun here, so the stored feedback is uploaded later without a
		// sessionToken.
		controller.initFeedback(app, TOKEN, false);
		host = Robolectric.buildActivity(Activity.class).setup();
		controller.showFeedbackForm();
		ProvideFeedbackActivity screen = nextScreen();
		type(screen, "Tell us how we can improve your experience\nusing this app", "Offline feedback");
		click(screen, "Send");

		await(() -> "Feedback will be sent later".equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
		// Each failed attempt reports code 1, three in all before the toast says it will be sent
		// later.
		assertEquals(Arrays.asList("failed 1", "failed 1", "failed 1"), results);
		// The form still ends as SENT, because the feedback is kept to be sent later.
		await(() -> holder.getState() == FeedbackResult.SENT);
		backToHost(screen);
		controller.showFeedbackForm();
		screen = nextScreen();
		// The reopened form counts the kept feedback.
		assertNotNull(find(screen.getWindow().getDecorView(), "There is 1 unsent feedback"));
		click(screen, "Cancel");
		backToHost(screen);

		controller.setEndpoint(stub.address());
		// With the endpoint now on the live stub, resuming sends the kept feedback once, and its
		// folder under lanviza-feedback is then removed or emptied.
		controller.resumeFeedbackReporting();
		await(() -> stub.feedbacks(TOKEN).size() == 1);
		LanvizaStub.Feedback feedback = stub.feedbacks(TOKEN).get(0);
		assertEquals("Offline feedback", feedback.text());
		assertNull(feedback.sessionToken);
		await(() -> !new java.io.File(app.getFilesDir(), "lanviza-feedback/" + TOKEN).exists()
			|| new java.io.File(app.getFilesDir(), "lanviza-feedback/" + TOKEN).list().length == 0);
	}

	@Test
	public void shakingTheDeviceOpensTheForm() {
		SensorManager sensors = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
		Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
		// The accelerometer is added before initFeedback so the sensor manager has one to offer.
		shadowOf(sensors).addSensor(accelerometer);
		controller(stub).initFeedback(app, TOKEN, true);
		host = Robolectric.buildActivity(Activity.class).setup();
		// A z value of 4 * GRAVITY_EARTH, about 39.2 m/s², is strong enough to start the form,
		// which nextScreen then finds.
		shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder(accelerometer,
			new float[] {0, 0, 4 * SensorManager.GRAVITY_EARTH}).build());
		assertNotNull(nextScreen());
	}

	@Test
	public void cancelAndBackEndCanceled() {
		SessionController controller = begin(feedbackController(stub));
		host = Robolectric.buildActivity(Activity.class).setup();
		controller.showFeedbackForm();
		ProvideFeedbackActivity screen = nextScreen();
		click(screen, "Cancel");
		// Cancel and the back key both end CANCELED, each adding one "cancelled".
		assertEquals(FeedbackResult.CANCELED, holder.getState());
		backToHost(screen);

		controller.showFeedbackForm();
		screen = nextScreen();
		screen.onBackPressed();
		assertEquals(FeedbackResult.CANCELED, holder.getState());
		assertEquals(Arrays.asList("cancelled", "cancelled"), results);
		backToHost(screen);
		assertFalse(controller.isFeedbackOpen());
	}

	@Test
	public void screenshotPreviewClosesOnBackAndARemovedOneCanBeTakenAgain() {
		SessionController controller = begin(feedbackController(stub));
		host = Robolectric.buildActivity(Activity.class).setup();
		controller.showFeedbackForm();
		ProvideFeedbackActivity screen = screenWithScreenshot(nextScreen());
		click(screen, "Click to edit screenshot");
		click(screen, "Close");
		click(screen, "Click to edit screenshot");
		// Back while the preview is open closes only the preview: the screen is not finishing and
		// Send is shown again.
		screen.onBackPressed();
		assertFalse(screen.isFinishing());
		assertNotNull(find(screen.getWindow().getDecorView(), "Send"));

		click(screen, "Remove screenshot");
		click(screen, "Take a screenshot");
		// Once removed, a screenshot can be asked for again.
		assertEquals(FeedbackResult.REQUESTING_SCREENSHOT, holder.getState());
	}

	@Test
	public void sendFeedbackReachesTheSession() {
		SessionController controller = begin(controller(stub));
		// Sent without the form, and still tied to the running session's token.
		controller.sendFeedback("Checkout is slow");
		await(() -> !stub.feedbacks(TOKEN).isEmpty());
		LanvizaStub.Feedback feedback = stub.feedbacks(TOKEN).get(0);
		assertEquals("Checkout is slow", feedback.text());
		assertEquals(stub.sessions(TOKEN).get(0).token, feedback.sessionToken);
	}

	@Test
	public void dotOverlayStopsTheSessionOnTheNextResume() {
		SessionController controller = begin(controller(stub));
		host = Robolectric.buildActivity(Activity.class).setup();
		View dot = overlay(OverlayManager.Type.BLINKING_DOT);
		// The long click is handled, but the session stays valid until the host's next pause and
		// resume, which stops it once.
		assertTrue(dot.performLongClick());
		assertTrue(controller.session.isValid());

		host.pause().resume();
		assertFalse(controller.session.isValid());
		assertEquals(1, calls.stopped);
	}

	@Test
	public void requestedVideoRecordsAForcedSessionThenReopensTheForm() {
		SessionController controller = feedbackController(stub);
		controller.initFeedback(app, TOKEN, false);
		host = Robolectric.buildActivity(Activity.class).setup();
		controller.showFeedbackForm();
		ProvideFeedbackActivity screen = nextScreen();
		click(screen, "Take a screen recording");
		// Confirming the recording dialog and then idling the looper sets REQUESTING_VIDEO.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(FeedbackResult.REQUESTING_VIDEO, holder.getState());
		backToHost(screen);

		await(() -> !stub.sessions(TOKEN).isEmpty());
		// On the host's resume a session starts with forceNewSession "true"; the stop-session
		// overlay then reopens the form with the video note.
		assertEquals("true", stub.sessions(TOKEN).get(0).start.get("forceNewSession"));
		overlay(OverlayManager.Type.STOP_SESSION).performClick();
		screen = nextScreen();
		assertNotNull(find(screen.getWindow().getDecorView(),
			"Video was recorded and will be attached automatically to this feedback"));
	}
}
