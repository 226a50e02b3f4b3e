/*
 * Runs on StubHarness, which supplies the stub, app, TOKEN and the controller, begin and await
 * helpers. Each test keeps the JVM's default uncaught-exception handler and puts it back
 * afterwards, removing CrashHandler first, so a handler installed in one test cannot catch another
 * test's crashes. Crashes are made by crashThread on a new thread; pendingReports counts the JSON
 * files in the crash folder the library resolves from the app's files dir, showing whether a
 * report is still waiting or has been uploaded.
 */
package com.lanviza.session;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import com.lanviza.Constants;
import com.lanviza.tracking.crashes.CrashHandler;
import com.lanviza.utils.CrashFolders;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.InvalidParameterException;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.stream.Stream;

import stubs.lanviza.LanvizaStub;

/**
 * Crashes of the host app reaching the server as reports, at once or from a pending file, and the
 * exceptions it logs.
 */
@RunWith(RobolectricTestRunner.class)
public class CrashReportingTest extends StubHarness {

	/**
	 * The default handler in place before the test, put back by restoreDefaultHandler.
	 */
	private Thread.UncaughtExceptionHandler original;

	@Before
	public void keepDefaultHandler() {
		original = Thread.getDefaultUncaughtExceptionHandler();
	}

	@After
	public void restoreDefaultHandler() {
		// Uninstalled before the saved handler is restored, so the saved one ends up as the
		// default.
		CrashHandler.uninstall();
		Thread.setDefaultUncaughtExceptionHandler(original);
	}

	@Test
	public void crashDuringASessionIsReportedAndHandedOn() throws Exception {
		stub.addApp(TOKEN);
		SessionController controller = begin(controller(stub));
		LanvizaStub.Recorded session = stub.sessions(TOKEN).get(0);
		controller.setUserId("user-7");
		// Set before the crash, so they show up in the report's userId and sessionAttributes
		// fields asserted below.
		controller.checkCustomAttribute("plan", "gold");
		// the host app sets its own handler; the check after 5 s puts the crash handler in front of it
		List<Throwable> handedOn = new CopyOnWriteArrayList<>();
		Thread.setDefaultUncaughtExceptionHandler((thread, error) -> handedOn.add(error));
		// Crashing before this point would reach only the host handler and no report would be
		// made.
		await(CrashHandler::isInstalled);

		// join returns only after the dying thread has run the handler chain, so the report is
		// under way when the wait below starts.
		crashThread("boom");

		await(() -> !stub.crashes().isEmpty());
		Map<String, String> report = stub.crashes().get(0);
		assertEquals("boom", report.get("message"));
		// The stack trace starts the way Throwable.toString does: class name, ": " and the
		// message.
		assertTrue(report.get("stackTrace").startsWith(IllegalStateException.class.getName() + ": boom"));
		assertEquals(session.token, report.get("sessionToken"));
		assertEquals(TOKEN, report.get("token"));
		assertEquals("user-7", report.get("userId"));
		assertEquals("gold", new JSONObject(report.get("sessionAttributes")).getString("plan"));
		assertTrue(new JSONObject(report.get("deviceData")).has("model"));
		// The crash handler also passes the error on to the handler that was the default before
		// it.
		assertEquals("boom", handedOn.get(0).getMessage());
		// Once uploaded, the report's file is gone from the crash folder.
		await(() -> pendingReports() == 0);

		controller.endSession();
		// The session still ends normally after a reported crash; the wait is for event type 14.
		await(() -> !session.events(14).isEmpty());
	}

	@Test
	public void reportWithTheServerDownIsSentOnceOnTheNextStart() throws Exception {
		// Stopped right away, so every upload to its address fails.
		LanvizaStub down = new LanvizaStub().start();
		down.stop();
		// The handler is installed with no session begun, so the stored report gets no
		// sessionToken, as the last assertion checks.
		controller(down).enableCrashHandler(app, TOKEN);

		crashThread("offline boom");
		// The log line shows the failed upload was kept; it is then one file in the crash folder.
		await(() -> ShadowLog.getLogsForTag(Constants.TAG).stream().anyMatch(log -> log.msg.startsWith("Pending upload kept")));
		assertEquals(1, pendingReports());

		stub.addApp(TOKEN);
		// Beginning a session against the live stub sends the kept file; a count of exactly one
		// crash shows it was sent once and not again.
		begin(controller(stub));
		await(() -> pendingReports() == 0);
		assertEquals(1, stub.crashes().size());
		assertEquals("offline boom", stub.crashes().get(0).get("message"));
		assertEquals(TOKEN, stub.crashes().get(0).get("token"));
		assertFalse(stub.crashes().get(0).containsKey("sessionToken"));
	}

	@Test
	public void enableCrashHandlerRefusesMissingOrConflictingArguments() {
		SessionController controller = controller(stub);
		// A null context or token throws NullPointerException; once installed, a second call with
		// a different token throws InvalidParameterException.
		assertThrows(NullPointerException.class, () -> controller.enableCrashHandler(null, TOKEN));
		assertThrows(NullPointerException.class, () -> controller.enableCrashHandler(app, null));

		controller.enableCrashHandler(app, TOKEN);
		assertTrue(CrashHandler.isInstalled());
		assertThrows(InvalidParameterException.class, () -> controller.enableCrashHandler(app, "other-token"));
	}

	@Test
	public void loggedExceptionReachesTheSessionOnASupportedDevice() throws Exception {
		stub.addApp(TOKEN);
		SessionController controller = begin(controller(stub));
		LanvizaStub.Recorded session = stub.sessions(TOKEN).get(0);
		assertTrue(controller.isDeviceSupported(app));
		// The device check and the start request agree: the stub saw deviceSupported "true".
		assertEquals("true", session.start.get("deviceSupported"));

		controller.logException(new IllegalArgumentException("bad input"));
		controller.endSession();

		// The logged exception comes through as an event of type 13.
		await(() -> !session.events(13).isEmpty());
		JSONObject exception = session.events(13).get(0);
		assertEquals(IllegalArgumentException.class.getName(), exception.getString("name"));
		assertEquals("bad input", exception.getString("message"));
		// The trace contains this test's name because the exception was created inside this
		// method.
		assertTrue(exception.getString("stackTrace").contains("loggedExceptionReachesTheSession"));
	}

	private static void crashThread(String message) {
		Thread thread = new Thread(() -> {
			throw new IllegalStateException(message);
		});
		thread.start();
		try {
			thread.join();
		} catch (InterruptedException e) {
			// An interrupt while waiting fails the test instead of going on before the crash has
			// been handled.
			throw new AssertionError(e);
		}
	}

	/**
	 * The crash reports waiting in the app's files dir.
	 */
	private long pendingReports() {
		// When the folder was never created, nothing is pending and the count is 0.
		Path folder = Paths.get(CrashFolders.resolve(app.getFilesDir().getAbsolutePath(), null));
		if (!Files.exists(folder)) {
			return 0;
		}
		try (Stream<Path> files = Files.walk(folder)) {
			// Files.walk also descends into subfolders; the try block closes the stream it opens.
			return files.filter(file -> file.toString().endsWith(".json")).count();
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}
}
