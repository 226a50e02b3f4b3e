/*
 * Grants INTERNET, starts the stub and registers a token, then points a SessionController at the
 * stub and begins a session. It waits for the session URL, records a screen, a user id, a custom
 * event and a feedback, and waits for the feedback to reach the stub before ending the session.
 * Once the recorded session reports status 19, it prints every recorded event and each feedback.
 */
package com.lanviza;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;

import com.lanviza.session.SessionController;
import com.lanviza.session.StubHarness;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;

import stubs.lanviza.LanvizaStub;

/**
 * The library's example: a host app records one session against the library's stub server, under
 * Robolectric as the tests run, and prints what the server recorded. Run it with
 * mvn -q -B test -Dtest=Example
 */
@RunWith(RobolectricTestRunner.class)
public class Example {

	@Test
	public void recordOneSession() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		shadowOf(app).grantPermissions(Manifest.permission.INTERNET);
		LanvizaStub server = new LanvizaStub().start();
		server.addApp("demo-app-token");

		SessionController lanviza = new SessionController();
		// Set before beginWithToken, so the start request already goes to the stub.
		lanviza.setEndpoint(server.address());
		lanviza.beginWithToken(app, "demo-app-token");
		// The session URL only exists once the start answer is in, so nothing else is sent until
		// it is set.
		StubHarness.await(() -> lanviza.getSessionUrl() != null);

		lanviza.setCurrentScreen("CheckoutScreen");
		lanviza.setUserId("user-42");
		lanviza.logCustomEvent("purchase", Collections.<String, Object>singletonMap("amount", 3));
		lanviza.sendFeedback("The checkout button is hard to find");
		// Ending the session only after the stub holds the feedback keeps the feedback upload
		// ahead of the end of the session.
		StubHarness.await(() -> !server.feedbacks("demo-app-token").isEmpty());
		lanviza.endSession();

		// The first session the stub recorded for the token, which is the one begun above.
		LanvizaStub.Recorded session = server.sessions("demo-app-token").get(0);
		// Polls the session's statuses until 19 turns up; its events are printed only after that.
		StubHarness.await(() -> StubHarness.statuses(session).contains(19));
		System.out.println("Session " + lanviza.getSessionUrl() + " recorded:");
		for (JSONObject event : session.events) {
			System.out.println("  " + event);
		}
		for (LanvizaStub.Feedback feedback : server.feedbacks("demo-app-token")) {
			System.out.println("Feedback: " + feedback.text());
		}
		server.stop();
	}
}
