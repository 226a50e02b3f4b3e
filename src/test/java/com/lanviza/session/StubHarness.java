package com.lanviza.session;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.os.Looper;

import com.lanviza.SessionStateListener;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import stubs.lanviza.LanvizaStub;

/**
 * Runs the library's stub server for a test, and waits for its answers the way a host app's main
 * thread receives them.
 */
public class StubHarness {

	public static final String TOKEN = "demo-app-token";

	protected LanvizaStub stub;

	protected Application app;

	protected final Calls calls = new Calls();

	@Before
	public void startStub() throws Exception {
		app = RuntimeEnvironment.getApplication();
		shadowOf(app).grantPermissions(Manifest.permission.INTERNET);
		stub = new LanvizaStub().start();
	}

	@After
	public void stopStub() {
		stub.stop();
	}

	/**
	 * A controller pointed at the server that tells calls of its session.
	 */
	protected SessionController controller(LanvizaStub server) {
		SessionController controller = new SessionController();
		controller.setEndpoint(server.address());
		controller.addSessionListener(calls);
		return controller;
	}

	/**
	 * Begins a session with TOKEN and waits until it started.
	 */
	protected SessionController begin(SessionController controller) {
		controller.beginWithToken(app, TOKEN);
		await(() -> !calls.started.isEmpty());
		return controller;
	}

	/**
	 * Idles the main looper until the condition holds, for 20 s at most.
	 */
	public static void await(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 20000;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end) {
				fail("condition not met in time");
			}
			shadowOf(Looper.getMainLooper()).idle();
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}

	/**
	 * The status codes a session received, in order.
	 */
	public static List<Integer> statuses(LanvizaStub.Recorded session) {
		List<Integer> statuses = new ArrayList<>();
		for (JSONObject status : session.events(3)) {
			statuses.add(status.optInt("status"));
		}
		return statuses;
	}

	/**
	 * The session listener calls a test checks.
	 */
	public static class Calls implements SessionStateListener {

		public final List<String> started = new CopyOnWriteArrayList<>();

		public volatile int stopped;

		public volatile int failed;

		@Override
		public void onSessionStarted(String sessionUrl) {
			started.add(sessionUrl);
		}

		@Override
		public void onSessionStopped() {
			stopped++;
		}

		@Override
		public void onSessionFailed() {
			failed++;
		}

		@Override
		public void onNoAutoUpdateAvailable() {
		}

		@Override
		public void onAutoUpdateAvailable(String newVersion) {
		}

		@Override
		public void onAutoUpdateDismissed() {
		}

		@Override
		public void onAutoUpdateDownloadFailed() {
		}

		@Override
		public void onAutoUpdateDownloadStarted() {
		}

		@Override
		public void onAutoUpdateDownloadCompleted() {
		}
	}
}
