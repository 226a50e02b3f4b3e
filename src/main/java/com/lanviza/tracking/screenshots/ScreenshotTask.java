package com.lanviza.tracking.screenshots;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.lanviza.context.ActivityTracker;
import com.lanviza.context.SessionContext;
import com.lanviza.library.http.HttpCallback;
import com.lanviza.platform.network.ApiClient;
import com.lanviza.queue.EventQueue;
import com.lanviza.session.Session;
import com.lanviza.settings.Settings;
import com.lanviza.utils.Encryptor;
import com.lanviza.utils.ImageUtils;

import java.util.TimerTask;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

/**
 * Captures the current activity's screen on a timer while active, and sends it to the session: the
 * activity's root view drawn into a bitmap, every secure view painted over with a solid box,
 * encoded as PNG and encrypted when an encryptor is set. Views are drawn on the main thread; a
 * capture still waiting there is not asked for twice.
 */
public class ScreenshotTask extends TimerTask {

	/**
	 * In ms: a capture with its encoding that takes longer is reported as slow.
	 */
	static final long SLOW_LIMIT = 2000;

	/**
	 * In ms: how long a crash on another thread waits for the main thread to draw.
	 */
	static final long CRASH_WAIT = 500;

	private static final int MASK_COLOR = Color.BLACK;

	private final SessionContext sessionContext;

	private final ActivityTracker tracker;

	private final Callback callback;

	private final AtomicBoolean pending = new AtomicBoolean();

	private volatile boolean active = true;

	private volatile boolean released;

	private volatile Encryptor encryptor;

	private volatile Runnable captureCallback;

	/**
	 * The session, its client and the secure views are read through the session context.
	 */
	public ScreenshotTask(EventQueue queue, Settings settings, SessionContext sessionContext, ActivityTracker tracker,
						  Callback screenshotCallback) {
		this.sessionContext = sessionContext;
		this.tracker = tracker;
		this.callback = screenshotCallback;
	}

	/**
	 * Takes one screenshot for a crash report and hands it to the callback, or null when none could be
	 * drawn in time. It is drawn at once on the main thread; from another thread the main thread gets
	 * CRASH_WAIT ms.
	 */
	public static void captureForCrash(final SessionContext sessionContext, final ActivityTracker tracker,
									   ScreenshotCallback callback) {
		final AtomicReference<Screenshot> screenshot = new AtomicReference<>();
		final Runnable capture = new Runnable() {
			@Override
			public void run() {
				screenshot.set(capture(sessionContext, tracker.getCurrentActivity(), sessionContext.getEncryptor()));
			}
		};
		if (Looper.myLooper() == Looper.getMainLooper()) {
			capture.run();
		} else {
			final CountDownLatch drawn = new CountDownLatch(1);
			tracker.getHandler().post(new Runnable() {
				@Override
				public void run() {
					capture.run();
					drawn.countDown();
				}
			});
			try {
				drawn.await(CRASH_WAIT, TimeUnit.MILLISECONDS);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
		}
		callback.onCaptured(screenshot.get());
	}

	@Override
	public void run() {
		if (!active || released || !pending.compareAndSet(false, true)) {
			return;
		}
		tracker.getHandler().post(new Runnable() {
			@Override
			public void run() {
				try {
					captureAndSend();
				} finally {
					pending.set(false);
				}
			}
		});
	}

	/**
	 * No capture runs after this.
	 */
	public void release() {
		released = true;
		cancel();
	}

	public void setEncryptor(Encryptor encryptor) {
		this.encryptor = encryptor;
	}

	/**
	 * Runs once, on the main thread, after the next capture.
	 */
	public void setCallback(Runnable callback) {
		this.captureCallback = callback;
	}

	/**
	 * While inactive the timer's runs capture nothing.
	 */
	public void setActive(boolean active) {
		this.active = active;
	}

	/**
	 * Sends the host app's own screenshot as it is: no views are masked in it.
	 */
	public void submit(Bitmap screenshot) {
		Screenshot encoded = encode(screenshot, sessionContext, encryptor);
		if (encoded != null) {
			send(encoded);
		}
	}

	private void captureAndSend() {
		if (!active || released) {
			return;
		}
		long begin = System.currentTimeMillis();
		Screenshot screenshot = capture(sessionContext, tracker.getCurrentActivity(), encryptor);
		if (screenshot == null) {
			return;
		}
		long time = System.currentTimeMillis() - begin;
		send(screenshot);

		Runnable done = captureCallback;
		captureCallback = null;
		if (done != null) {
			done.run();
		}
		if (time > SLOW_LIMIT) {
			callback.onSlowScreenshot(time);
		}
	}

	/**
	 * Success tells the size sent; a failure with no answer from the server means the network is
	 * unavailable.
	 */
	private void send(Screenshot screenshot) {
		Session session = sessionContext.getSession();
		ApiClient client = session.getEndpointClient();
		String token = session.getToken();
		if (client == null || token == null) {
			return;
		}
		final int size = screenshot.getData().length;
		client.sendScreenshot(token, screenshot.getTime(), screenshot.getData(), new HttpCallback() {
			@Override
			public void onSuccess(String response) {
				callback.onScreenshotSent(size);
			}

			@Override
			public void onFailure(Throwable error, String response) {
				if (response == null) {
					callback.onNetworkUnavailable();
				}
			}
		});
	}

	/**
	 * The activity's root view with its secure views masked; null when there is nothing to draw or
	 * drawing fails, so a capture never breaks the host app.
	 */
	private static Screenshot capture(SessionContext sessionContext, Activity activity, Encryptor encryptor) {
		Bitmap bitmap = draw(activity, sessionContext.getSecureViews());
		try {
			return bitmap == null ? null : encode(bitmap, sessionContext, encryptor);
		} catch (RuntimeException e) {
			return null;
		}
	}

	/**
	 * The activity's root view as drawn now, its secure views masked; null when there is nothing to
	 * draw or drawing fails.
	 */
	public static Bitmap draw(Activity activity, SecureViews secureViews) {
		if (activity == null || activity.getWindow() == null) {
			return null;
		}
		try {
			View root = activity.getWindow().getDecorView();
			if (root.getWidth() == 0 || root.getHeight() == 0) {
				return null;
			}
			Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
			Canvas canvas = new Canvas(bitmap);
			root.draw(canvas);
			Paint paint = new Paint();
			paint.setColor(MASK_COLOR);
			int[] origin = new int[2];
			root.getLocationInWindow(origin);
			mask(canvas, paint, origin, root, secureViews);
			return bitmap;
		} catch (RuntimeException e) {
			return null;
		}
	}

	/**
	 * Paints a box over each shown secure view in the tree; a secure group covers its children.
	 */
	private static void mask(Canvas canvas, Paint paint, int[] origin, View view, SecureViews secureViews) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (secureViews.isSecure(view)) {
			int[] at = new int[2];
			view.getLocationInWindow(at);
			int left = at[0] - origin[0];
			int top = at[1] - origin[1];
			canvas.drawRect(new Rect(left, top, left + view.getWidth(), top + view.getHeight()), paint);
			return;
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				mask(canvas, paint, origin, group.getChildAt(i), secureViews);
			}
		}
	}

	/**
	 * PNG, encrypted when there is an encryptor, stamped with the time since the session started;
	 * null when either step fails.
	 */
	private static Screenshot encode(Bitmap bitmap, SessionContext sessionContext, Encryptor encryptor) {
		byte[] data = ImageUtils.toBytes(bitmap);
		if (data == null) {
			return null;
		}
		try {
			if (encryptor != null) {
				data = encryptor.encrypt(data);
			}
		} catch (Exception e) {
			return null;
		}
		return new Screenshot(data, (System.currentTimeMillis() - sessionContext.getSessionStartTime()) / 1000.0);
	}

	/**
	 * Told of each screenshot's delivery; runs on the main thread.
	 */
	public interface Callback {

		/**
		 * The size in bytes of the screenshot the server received.
		 */
		void onScreenshotSent(int lastScreenSize);

		void onNetworkUnavailable();

		/**
		 * The capture took longer than its limit, in ms.
		 */
		void onSlowScreenshot(long time);
	}
}
