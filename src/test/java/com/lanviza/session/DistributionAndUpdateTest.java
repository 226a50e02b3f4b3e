/*
 * Covers the distribution check and the update offer carried by a session's start answer. Answers
 * turns each update and distribution callback into a string in told, in arrival order, and as a
 * Calls also collects the session calls such as started. offer() registers it, begins a session on
 * a resumed activity and waits for the update dialog the stub's newer latestVersion brings; each
 * test then declines it, accepts it or makes the download fail, and checks told, whether the
 * session restarted and the type 27 event the stub recorded.
 */
package com.lanviza.session;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;

import com.lanviza.DistributionStatusListener;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import stubs.lanviza.LanvizaStub;

/**
 * The distribution check, and the update a start answer offers: declined, installed or failed.
 */
@RunWith(RobolectricTestRunner.class)
public class DistributionAndUpdateTest extends StubHarness {

	/**
	 * The app's manifest says versionCode 1.
	 */
	private static final long NEWER = 2;

	/**
	 * One instance per test run; it serves as both the session listener and the distribution
	 * listener.
	 */
	private final Answers answers = new Answers();

	@Test
	public void distributionCheckTellsEachAnswerAndTheFailure() throws Exception {
		stub.addApp(TOKEN);
		// With distributed off, this token's check gets the disabled answer and its message.
		stub.addApp("stopped-app").distributed = false;
		SessionController controller = controller(stub);

		controller.checkDistributionStatus(app, TOKEN, answers);
		controller.checkDistributionStatus(app, "stopped-app", answers);
		// The two checks run concurrently, so the answers are checked with contains and not by
		// position.
		await(() -> answers.told.size() == 2);
		assertTrue(answers.told.contains("enabled"));
		assertTrue(answers.told.contains("disabled This app is not distributed to this device"));

		LanvizaStub down = new LanvizaStub().start();
		down.stop();
		// A stopped stub makes the third check fail; its entry is "failed " plus the error's
		// toString.
		controller(down).checkDistributionStatus(app, TOKEN, answers);
		await(() -> answers.told.size() == 3);
		assertTrue(answers.told.get(2).startsWith("failed"));
	}

	@Test
	public void declinedOfferFollowsTheActivitiesThenRestartsWithoutIt() {
		stub.addApp(TOKEN).latestVersion = NEWER;
		SessionController controller = controller(stub);
		ActivityController<Activity> activity = offer(controller);
		AlertDialog first = ShadowAlertDialog.getLatestAlertDialog();
		// Pausing the only activity hides the dialog, yet the updater still counts it as showing,
		// so a dialog comes up again on the next resumed activity.
		activity.pause();
		assertFalse(first.isShowing());
		assertTrue(controller.autoUpdater.isDialogShowing());

		// A new resumed activity gets a fresh dialog instance, not the hidden one.
		Robolectric.buildActivity(Activity.class).setup();
		AlertDialog second = ShadowAlertDialog.getLatestAlertDialog();
		assertNotSame(first, second);
		assertTrue(second.isShowing());

		// Declining tells "dismissed" at index 1, after "available 2" at 0, and the session then
		// starts with skipUpdate "true".
		second.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		await(() -> !calls.started.isEmpty());
		assertEquals("dismissed", answers.told.get(1));
		LanvizaStub.Recorded session = stub.sessions(TOKEN).get(0);
		assertEquals("true", session.start.get("skipUpdate"));
		await(() -> !session.events(27).isEmpty());
		// The declined path records code 2; the failed download path below records 1.
		assertEquals(2, session.events(27).get(0).optInt("code"));
	}

	@Test
	public void acceptedOfferDownloadsTheBuildForTheInstaller() throws Exception {
		byte[] build = "zoomX build 2".getBytes("UTF-8");
		LanvizaStub.App newer = stub.addApp(TOKEN);
		newer.latestVersion = NEWER;
		// The stub serves these bytes at updateUrl, and they are compared with the downloaded file
		// later.
		newer.updateUrl = stub.serveBuild("zoomx-2.apk", build);
		SessionController controller = controller(stub);
		int flags = Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP;
		// The option takes the flags as a decimal int: NEW_TASK 0x10000000 | CLEAR_TOP 0x04000000
		// gives 0x14000000, written as 335544320; commitOptions applies it before the session
		// begins.
		controller.setOptionValue("x-auto-update-setflags=" + flags);
		controller.commitOptions();
		offer(controller);

		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		await(() -> answers.told.contains("completed"));
		assertEquals("started", answers.told.get(1));
		Intent installer = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, installer.getAction());
		assertEquals("application/vnd.android.package-archive", installer.getType());
		// The installer intent carries the configured flags plus read permission on its URI, and
		// the content resolver gives that URI the same package-archive MIME type.
		assertEquals(flags | Intent.FLAG_GRANT_READ_URI_PERMISSION, installer.getFlags());
		assertEquals(installer.getType(), app.getContentResolver().getType(installer.getData()));
		// The download is saved as updates/update.apk in the cache dir.
		assertArrayEquals(build, Files.readAllBytes(new File(app.getCacheDir(), "updates/update.apk").toPath()));
		assertFalse(controller.autoUpdater.isDialogShowing());
	}

	@Test
	public void failedDownloadRestartsTheSession() {
		LanvizaStub.App newer = stub.addApp(TOKEN);
		newer.latestVersion = NEWER;
		// No build is served under this name, so the accepted download fails.
		newer.updateUrl = stub.buildUrl("missing.apk");
		offer(controller(stub));

		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// After the failure the session starts anyway, and told holds "download failed".
		await(() -> !calls.started.isEmpty());
		assertTrue(answers.told.contains("download failed"));
		LanvizaStub.Recorded session = stub.sessions(TOKEN).get(0);
		await(() -> !session.events(27).isEmpty());
		assertEquals(1, session.events(27).get(0).optInt("code"));
	}

	/**
	 * Begins a session on a resumed activity and waits for the update dialog the answer brings.
	 */
	private ActivityController<Activity> offer(SessionController controller) {
		// The listener goes on before the session begins, so the offer's "available" callback is
		// the first entry in told.
		controller.addSessionListener(answers);
		controller.beginWithToken(app, TOKEN);
		ActivityController<Activity> activity = Robolectric.buildActivity(Activity.class).setup();
		// The dialog comes from an answer handled in the background, so the test polls until it
		// exists and is showing.
		await(() -> ShadowAlertDialog.getLatestAlertDialog() != null
			&& ShadowAlertDialog.getLatestAlertDialog().isShowing());
		assertEquals("available " + NEWER, answers.told.get(0));
		// No session has started while the offer is still open.
		assertTrue(calls.started.isEmpty());
		return activity;
	}

	/**
	 * The update and distribution calls, in order.
	 */
	static class Answers extends Calls implements DistributionStatusListener {

		/**
		 * Callbacks add to it while the test thread reads it, so it is a CopyOnWriteArrayList.
		 */
		final List<String> told = new CopyOnWriteArrayList<>();

		@Override
		public void onAutoUpdateAvailable(String newVersion) {
			// For example, "available 2" for this test's NEWER.
			told.add("available " + newVersion);
		}

		@Override
		public void onAutoUpdateDismissed() {
			told.add("dismissed");
		}

		@Override
		public void onAutoUpdateDownloadFailed() {
			told.add("download failed");
		}

		@Override
		public void onAutoUpdateDownloadStarted() {
			told.add("started");
		}

		@Override
		public void onAutoUpdateDownloadCompleted() {
			told.add("completed");
		}

		@Override
		public void onDistributionEnabled() {
			told.add("enabled");
		}

		@Override
		public void onDistributionDisabled(String message) {
			told.add("disabled " + message);
		}

		@Override
		public void onDistributionCheckFailed(Throwable error) {
			// The error's toString follows the prefix, so only startsWith("failed") is checked.
			told.add("failed " + error);
		}
	}
}
