package com.lanviza.session.feedback;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

import com.lanviza.FeedbackOptions;
import com.lanviza.FeedbackVerifier;
import com.lanviza.activities.ProvideFeedbackActivity;
import com.lanviza.activities.ProvideFeedbackActivity.FeedbackResult;
import com.lanviza.activities.ProvideFeedbackActivity.FeedbackStateHolder;
import com.lanviza.context.ActivityTracker;
import com.lanviza.context.SessionContext;
import com.lanviza.feedback.storage.RequestBuilder;
import com.lanviza.network.rest.Uploader;
import com.lanviza.platform.overlay.OverlayManager;
import com.lanviza.session.SessionInfo;
import com.lanviza.tracking.screenshots.ScreenshotTask;
import com.lanviza.utils.BundleStore;
import com.lanviza.utils.StringKeys;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * The in-app feedback form: opens the feedback screen, on request or by a shake, and acts on how
 * the screen ended. It is open from the moment the screen is started until its result is read, and
 * stays open while a requested screenshot is awaited: the take-screenshot overlay then asks for
 * feedback, which takes the screenshot and reopens the screen with it. It is pending while a video
 * is recorded for the feedback; the stop request ends that and reopens the screen.
 */
public class FeedbackForm {

	/**
	 * An acceleration of this many g counts as a shake.
	 */
	private static final float SHAKE_THRESHOLD = 2.5f;

	private final ActivityTracker activityTracker;

	private final SessionContext sessionContext;

	private final Context context;

	private final SensorManager sensorManager;

	private boolean enabled;

	private boolean resumed;

	private boolean listening;

	private boolean open;

	private boolean awaitingScreenshot;

	private boolean pending;

	private FeedbackStateHolder stateHolder;

	private FeedbackOptions options;

	private FeedbackVerifier verifier;

	private long lastShake;

	private final SensorEventListener shakeListener = new SensorEventListener() {
		@Override
		public void onSensorChanged(SensorEvent event) {
			float x = event.values[0], y = event.values[1], z = event.values[2];
			double force = Math.sqrt(x * x + y * y + z * z) / SensorManager.GRAVITY_EARTH;
			long now = System.currentTimeMillis();
			// One shake is several readings; the first opens the form, the next second is ignored.
			if (force > SHAKE_THRESHOLD && now - lastShake > 1000) {
				lastShake = now;
				show();
			}
		}

		@Override
		public void onAccuracyChanged(Sensor sensor, int accuracy) {
		}
	};

	public FeedbackForm(ActivityTracker activityTracker, SessionContext sessionContext, Context context,
						SensorManager sensorManager) {
		this.activityTracker = activityTracker;
		this.sessionContext = sessionContext;
		this.context = context.getApplicationContext();
		this.sensorManager = sensorManager;
		RequestBuilder.setFilesDir(sessionContext.getFilesDir());
		Activity current = activityTracker == null ? null : activityTracker.getCurrentActivity();
		resumed = current != null && !(current instanceof ProvideFeedbackActivity);
	}

	public boolean isOpen() {
		return open;
	}

	public boolean isPending() {
		return pending;
	}

	/**
	 * Opens the feedback screen, unless the form is already open or pending.
	 */
	public void show() {
		if (!open && !pending) {
			open(null, true);
		}
	}

	/**
	 * A shake of the device opens the form.
	 */
	public void enableShake() {
		enabled = true;
		updateShake();
	}

	/**
	 * The previous form may be null.
	 */
	public void copyStateFrom(FeedbackForm previous) {
		if (previous != null) {
			enabled = previous.enabled;
			open = previous.open;
			awaitingScreenshot = previous.awaitingScreenshot;
			pending = previous.pending;
			stateHolder = previous.stateHolder;
			updateShake();
		}
	}

	public void release() {
		resumed = false;
		updateShake();
	}

	/**
	 * Feedback reporting on or off: while on, a shake opens the form. Turned on while a screenshot
	 * is awaited, it takes the screenshot and reopens the screen; turned off while a video is
	 * recorded, it reopens the screen for the recorded feedback.
	 */
	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
		updateShake();
		if (enabled && awaitingScreenshot) {
			awaitingScreenshot = false;
			OverlayManager.hide();
			open(ScreenshotTask.draw(activityTracker == null ? null : activityTracker.getCurrentActivity(),
					sessionContext.getSecureViews()), true);
		} else if (!enabled && pending) {
			pending = false;
			open(null, false);
		}
	}

	public void setOptions(FeedbackOptions options) {
		this.options = options;
	}

	public void setVerifier(FeedbackVerifier verifier) {
		this.verifier = verifier;
	}

	public void onPause() {
		resumed = false;
		updateShake();
	}

	/**
	 * An app activity came to the front: the result of a closed feedback screen is read.
	 */
	public void onResume() {
		if (activityTracker == null || activityTracker.getCurrentActivity() instanceof ProvideFeedbackActivity) {
			return;
		}
		resumed = true;
		updateShake();
		if (stateHolder != null) {
			FeedbackResult result = stateHolder.getState();
			stateHolder = null;
			awaitingScreenshot = result == FeedbackResult.REQUESTING_SCREENSHOT;
			pending = result == FeedbackResult.REQUESTING_VIDEO;
			open = awaitingScreenshot;
		}
	}

	private void updateShake() {
		Sensor accelerometer = sensorManager == null ? null : sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
		boolean listen = enabled && resumed && accelerometer != null;
		if (listen && !listening) {
			sensorManager.registerListener(shakeListener, accelerometer, SensorManager.SENSOR_DELAY_UI);
		} else if (!listen && listening) {
			sensorManager.unregisterListener(shakeListener);
		}
		listening = listen;
	}

	/**
	 * Starts the feedback screen with the bundle it reads.
	 */
	private void open(Bitmap screenshot, boolean videoEnabled) {
		long now = System.currentTimeMillis();
		boolean sessionValid = sessionContext.getSession().isValid();
		JSONObject attributes = sessionContext.getSessionAttributes();
		stateHolder = new FeedbackStateHolder(FeedbackResult.DONT_CARE);

		Map<String, Object> bundle = new HashMap<>();
		bundle.put(StringKeys.FEEDBACK_OPTIONS, options);
		bundle.put(StringKeys.VIDEO_ENABLED, videoEnabled);
		bundle.put(StringKeys.FEEDBACK_VERIFIER, verifier);
		bundle.put(StringKeys.STATE_HOLDER, stateHolder);
		bundle.put(StringKeys.SCREEN_NAME, sessionContext.getCurrentActivity());
		bundle.put(StringKeys.SCREENSHOT, screenshot);
		bundle.put(StringKeys.UPLOADER, new Uploader(sessionContext.getEndpoint()));
		// Seconds into the session, and since the epoch.
		bundle.put(StringKeys.TIMESTAMP, sessionValid ? (now - sessionContext.getSessionStartTime()) / 1000f : 0f);
		bundle.put(StringKeys.UTC_TIMESTAMP, now / 1000f);
		bundle.put(StringKeys.USER_ID, sessionContext.getUserId());
		bundle.put(StringKeys.SESSION_ATTRIBUTES, attributes == null ? new JSONObject() : attributes);
		if (sessionValid) {
			bundle.put(StringKeys.SESSION_TOKEN, sessionContext.getSession().getToken());
			bundle.put(StringKeys.SESSION_RESUMABLE, sessionContext.isSessionActive());
		}
		bundle.put(StringKeys.TOKEN, sessionContext.getAppToken());
		bundle.put(StringKeys.API_KEY, sessionContext.getAppToken());
		bundle.put(StringKeys.PLATFORM, "android");
		bundle.put(StringKeys.BUNDLE_VERSION, sessionContext.getVersionCode());
		bundle.put(StringKeys.BUNDLE_SHORT_VERSION, versionName());
		bundle.put(StringKeys.BUNDLE_DISPLAY_NAME, sessionContext.getAppName());
		bundle.put(StringKeys.BUNDLE_IDENTIFIER, context.getPackageName());
		SessionInfo info = sessionContext.getSessionInfo();
		if (info != null && info.getTesterId() != 0) {
			bundle.put(StringKeys.TESTER_ID, String.valueOf(info.getTesterId()));
		}
		bundle.put(StringKeys.DEVICE_DATA, sessionContext.getDeviceData().toString());

		Intent intent = new Intent(context, ProvideFeedbackActivity.class)
			.putExtra(StringKeys.BUNDLE_ID, BundleStore.getInstance().put(bundle))
			.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
		open = true;
	}

	private String versionName() {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			return null;
		}
	}
}
