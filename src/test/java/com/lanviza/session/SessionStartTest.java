/*
 * Checks the start request sent to the stub server and how the controller acts on each answer: a
 * plain start, an unknown token, a redirect, a refusal and an unreachable server. It also checks
 * the option staging calls and the host calls that queue events. Each test reads back what the
 * stub recorded per session, or the listener counts gathered by the harness, after waiting on the
 * main looper.
 */
package com.lanviza.session;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.util.Collections;
import java.util.List;

import stubs.lanviza.LanvizaStub;

/**
 * The start request and the answers the controller acts on, and the events of a session reaching
 * the server.
 */
@RunWith(RobolectricTestRunner.class)
public class SessionStartTest extends StubHarness {

	@Test
	public void recordsASessionEndToEnd() throws Exception {
		stub.addApp(TOKEN);
		SessionController controller = controller(stub);
		// Set before the session begins, yet the label still arrives as an event of type 12.
		controller.setSessionLabel("beta");
		begin(controller);
		LanvizaStub.Recorded session = stub.sessions(TOKEN).get(0);
		// The started callback gets the server address plus "sessions/" and the token the stub
		// gave this session.
		assertEquals(stub.address() + "sessions/" + session.token, calls.started.get(0));

		controller.setCurrentScreen("Checkout");
		controller.setUserId("user-7");
		controller.logCustomEvent("purchase", Collections.<String, Object>singletonMap("amount", 3));
		controller.checkCustomAttribute("plan", "gold");
		controller.addMetadata("build 42");
		File notes = new File(app.getFilesDir(), "notes.txt");
		Files.write(notes.toPath(), "hello".getBytes("UTF-8"));
		controller.attachFile(notes);
		// The stopped count is checked right after this call without waiting, so the callback has
		// to run before endSession returns.
		controller.endSession();

		assertEquals(1, calls.stopped);
		await(() -> statuses(session).contains(19));
		List<JSONObject> screens = session.events(18);
		// The last screen event is taken, because earlier screen events may precede the one set by
		// the host.
		assertEquals("Checkout", screens.get(screens.size() - 1).getString("name"));
		assertEquals("user-7", session.events(6).get(0).getString("userId"));
		JSONObject purchase = session.events(5).get(0);
		assertEquals("purchase", purchase.getString("name"));
		assertEquals(3, purchase.getJSONObject("attributes").getInt("amount"));
		assertEquals("gold", session.events(7).get(0).getString("value"));
		assertEquals("beta", session.events(12).get(0).getString("label"));
		assertEquals("build 42", session.events(8).get(0).getString("label"));
		// The attached file's five bytes come back encoded in the content field.
		assertEquals("aGVsbG8=", session.events(9).get(0).getString("content"));
		assertFalse(controller.session.isValid());
	}

	@Test
	public void unknownTokenStartsNoSession() {
		SessionController controller = controller(stub);
		controller.beginWithToken(app, "unknown-token");
		// Waits until the controller may start again, meaning the attempt is over; an unknown
		// token must give neither a start nor a failure callback.
		await(controller::isStartAllowed);

		assertTrue(calls.started.isEmpty());
		assertEquals(0, calls.failed);
		assertFalse(controller.session.isValid());
	}

	@Test
	public void redirectIsStoredAndTheRetryStarts() throws Exception {
		LanvizaStub target = new LanvizaStub().start();
		try {
			target.addApp(TOKEN);
			// The stub answers with a redirect to the second server, where the controller retries
			// and starts the session.
			stub.addApp(TOKEN).redirect = target.address();
			begin(controller(stub));

			assertTrue(calls.started.get(0).startsWith(target.address()));
			assertTrue(stub.sessions(TOKEN).isEmpty());
			// The redirect target is stored for the app, so resolving the first address now
			// returns the second.
			assertEquals(target.address(), SessionInfo.resolveEndpoint(app, stub.address()));
		} finally {
			// The second server is stopped in finally, so it is shut down even when an assertion
			// fails.
			target.stop();
		}
	}

	@Test
	public void refusedStartStillConfiguresTheAnswersFeatures() {
		LanvizaStub.App refusing = stub.addApp(TOKEN);
		refusing.recording = false;
		// Screenshots are left out of the features, so the test can tell applied features from
		// defaults.
		refusing.features = "shake,overlay";
		SessionController controller = controller(stub);
		controller.beginWithToken(app, TOKEN);
		await(() -> calls.failed == 1);

		// Even with recording refused, the answer's features are applied: shake is on, screenshots
		// stay off.
		assertTrue(controller.sessionContext.getSettings().isShakeEnabled());
		assertFalse(controller.sessionContext.getSettings().isScreenshotsEnabled());
		assertFalse(controller.session.isValid());
		assertTrue(calls.started.isEmpty());
	}

	@Test
	public void eventsQueuedOfflineReachTheNextSession() throws Exception {
		LanvizaStub down = new LanvizaStub().start();
		// Starting and then stopping a stub gives an address where nothing answers, so the first
		// start fails.
		down.stop();
		SessionController controller = controller(down);
		controller.beginWithToken(app, TOKEN);
		await(controller::isStartAllowed);
		// Set while no session runs, this user id is queued and has to reach the next session
		// exactly once.
		controller.setUserId("offline-user");

		stub.addApp(TOKEN);
		controller.setEndpoint(stub.address());
		begin(controller);
		LanvizaStub.Recorded session = stub.sessions(TOKEN).get(0);
		await(() -> !session.events(6).isEmpty());
		controller.endSession();
		await(() -> statuses(session).contains(19));

		assertEquals(1, session.events(6).size());
		assertEquals("offline-user", session.events(6).get(0).getString("userId"));
		// The session started after the queued events must also carry status 1.
		assertTrue(statuses(session).contains(1));
	}

	@Test
	public void optionsChangeWhatTheStartRequestCarries() throws Exception {
		stub.addApp(TOKEN);
		SessionController controller = controller(stub);
		// Trace: quality and old and the cpu flag are committed and saved, reset and committed
		// empty, then reloaded, and removeOption("ol") with a commit leaves old out. The
		// uncommitted staged=1 set after the last commit must not be sent.
		controller.setOptionValue("quality=high");
		controller.addOptionFlag("cpu");
		controller.setOptionValue("old=1");
		controller.commitOptions();
		controller.saveCachedOptions();
		controller.resetOptions();
		controller.commitOptions();
		controller.loadOptions();
		controller.removeOption("ol");
		controller.commitOptions();
		controller.setOptionValue("staged=1");
		begin(controller);

		JSONObject options = new JSONObject(stub.sessions(TOKEN).get(0).start.get("options"));
		assertEquals("high", options.getString("quality"));
		assertFalse(options.has("old"));
		assertFalse(options.has("staged"));
		assertTrue(controller.sessionContext.getSettings().isCpuEnabled());
	}
}
