/*
 * Checks screenshots of a session as the stub server receives them: timed captures of the front
 * activity with secure views blacked out, a bitmap handed in by the host, and a status when
 * drawing is too slow. Tests lay out views, begin a session with the screenshot feature, then
 * decode the stored images and compare pixels at the views' window positions.
 */
package com.lanviza.tracking.screenshots;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.View;
import android.widget.FrameLayout;

import com.lanviza.session.SessionController;
import com.lanviza.session.StubHarness;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import stubs.lanviza.LanvizaStub;

/**
 * Screenshots of a session reaching the server: timed captures with secure views masked, the host's
 * own screenshot, and the capture callback and slow-capture limit.
 */
@RunWith(RobolectricTestRunner.class)
public class ScreenshotTaskTest extends StubHarness {

	@Test
	public void timedScreenshotsArriveWithSecureViewsMasked() {
		stub.addApp(TOKEN).features = "screenshots";
		SessionController controller = controller(stub);
		AtomicInteger callbacks = new AtomicInteger();
		// Counts the capture callback, which has to have run exactly once by the time the checked
		// screenshot arrives.
		controller.setScreenshotCallback(callbacks::incrementAndGet);
		begin(controller);
		String token = stub.sessions(TOKEN).get(0).token;

		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		FrameLayout root = new FrameLayout(activity);
		// Robolectric's default (legacy) graphics draw each child's background at 0,0, ignoring its
		// offset, but paint a Rect where it is: the plain view goes last, at 0,0, to stand there.
		View secure = box(root, Color.BLUE, 50);
		// Boxes are 40 by 30: secure at x 50, tagged at x 100, plain at x 0.
		View tagged = box(root, Color.RED, 100);
		View plain = box(root, Color.GREEN, 0);
		tagged.setTag("card-number");
		activity.setContentView(root);
		controller.addSecureView(secure);
		// One view is masked by reference, the other only by its tag.
		controller.addSecureViewTag("card-number");

		// Waits until a screenshot shows the plain box green, that is a capture taken after the
		// content was set.
		await(() -> last(token) != null && pixel(last(token), plain) == Color.GREEN);
		Bitmap shot = last(token);
		assertSolid(shot, secure, Color.BLACK);
		assertSolid(shot, tagged, Color.BLACK);
		assertSolid(shot, plain, Color.GREEN);
		assertEquals(1, callbacks.get());
	}

	@Test
	public void submittedBitmapIsDeliveredAsGiven() {
		stub.addApp(TOKEN).features = "screenshots";
		SessionController controller = begin(controller(stub));
		Bitmap bitmap = Bitmap.createBitmap(20, 10, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(Color.MAGENTA);

		controller.submitScreenshot(bitmap);

		// The same list is polled, so it has to fill as screenshots arrive.
		List<LanvizaStub.Screenshot> shots = stub.screenshots(stub.sessions(TOKEN).get(0).token);
		await(() -> !shots.isEmpty());
		Bitmap delivered = BitmapFactory.decodeByteArray(shots.get(0).image, 0, shots.get(0).image.length);
		assertEquals(20, delivered.getWidth());
		assertEquals(10, delivered.getHeight());
		// Size and color must come back as given, so the host's bitmap is neither scaled nor
		// masked.
		assertEquals(Color.MAGENTA, delivered.getPixel(5, 5));
	}

	@Test
	public void slowCaptureRecordsStatus11() {
		stub.addApp(TOKEN).features = "screenshots";
		ActivityController<Activity> activity = Robolectric.buildActivity(Activity.class).create();
		// The slow view is set before the activity starts and becomes visible, so the first
		// capture has to draw it.
		activity.get().setContentView(new SlowView(activity.get()));
		SessionController controller = begin(controller(stub));
		LanvizaStub.Recorded session = stub.sessions(TOKEN).get(0);
		activity.start().resume().visible();

		List<LanvizaStub.Screenshot> shots = stub.screenshots(session.token);
		await(() -> !shots.isEmpty());
		controller.endSession();

		// The capture took longer than the limit, so status 11 must be recorded.
		await(() -> statuses(session).contains(11));
	}

	private static View box(FrameLayout root, int color, int left) {
		View view = new View(root.getContext());
		view.setBackgroundColor(color);
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(40, 30);
		params.leftMargin = left;
		root.addView(view, params);
		return view;
	}

	private Bitmap last(String token) {
		List<LanvizaStub.Screenshot> shots = stub.screenshots(token);
		if (shots.isEmpty()) {
			return null;
		}
		byte[] image = shots.get(shots.size() - 1).image;
		// Decodes the newest screenshot of the session; null while none has arrived.
		return BitmapFactory.decodeByteArray(image, 0, image.length);
	}

	private static int pixel(Bitmap shot, View view) {
		int[] at = new int[2];
		view.getLocationInWindow(at);
		// The color at the view's center in the window: for the plain box at 0,0, that is x 20, y
		// 15 plus the window offset.
		return shot.getPixel(at[0] + view.getWidth() / 2, at[1] + view.getHeight() / 2);
	}

	private static void assertSolid(Bitmap shot, View view, int color) {
		int[] at = new int[2];
		view.getLocationInWindow(at);
		// A view with no width would pass the loops without checking a pixel, so this fails first.
		assertTrue(view.getWidth() > 0);
		for (int x = at[0]; x < at[0] + view.getWidth(); x++) {
			for (int y = at[1]; y < at[1] + view.getHeight(); y++) {
				assertEquals(color, shot.getPixel(x, y));
			}
		}
	}

	/**
	 * Takes longer to draw than a capture may take.
	 */
	private static class SlowView extends View {

		SlowView(Context context) {
			super(context);
		}

		@Override
		protected void onDraw(Canvas canvas) {
			try {
				// Sleeps 100 ms past the capture limit, so every draw runs over it.
				Thread.sleep(ScreenshotTask.SLOW_LIMIT + 100);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}
}
