/*
 * Checks what a running session's log handling, samplers, broadcast receivers, view and touch
 * trackers deliver to the stub server. Each test begins a session with the features it needs,
 * feeds in host calls, sticky broadcasts, sensor events or view actions, then flushes the
 * controller's event queue until the wanted event type arrives. The helpers read the recorded
 * events back by type, with their session-relative times or log messages. The controller and
 * recorded session are fields, so the teardown can end the session.
 */
package com.lanviza.session;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.location.Location;
import android.os.BatteryManager;
import android.os.SystemClock;
import android.util.Base64;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.lanviza.Constants;
import com.lanviza.LanviZa;
import com.lanviza.modules.audio.AudioSample;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;

import java.util.ArrayList;
import java.util.List;

import stubs.lanviza.LanvizaStub;

/**
 * What a running session's log readers, samplers, view and interaction trackers deliver to the
 * server.
 */
@RunWith(RobolectricTestRunner.class)
public class SessionTrackingTest extends StubHarness {

	private SessionController controller;

	private LanvizaStub.Recorded session;

	@After
	public void endSession() {
		if (controller != null) {
			controller.endSession();
		}
	}

	/**
	 * Each test starts its session here, which fills both fields for the helpers and for teardown.
	 */
	private void beginWith(String features) {
		stub.addApp(TOKEN).features = features;
		controller = begin(controller(stub));
		session = stub.sessions(TOKEN).get(0);
	}

	/**
	 * Sends what is queued until the server holds an event of this type, and returns them all.
	 */
	private List<JSONObject> arrived(int type) {
		await(() -> {
			// Flushed on each poll, since queued events need not be sent before the condition is
			// checked.
			controller.eventQueue.flush();
			return !session.events(type).isEmpty();
		});
		return session.events(type);
	}

	/**
	 * The times of the events of this type received, in seconds since the session started.
	 */
	private List<Double> times(int type) {
		List<Double> times = new ArrayList<>();
		for (JSONObject event : session.events) {
			if (event.optInt("type") == type) {
				// Reads every recorded event, not just one type, and keeps the time field of those
				// with a matching type.
				times.add(event.optDouble("time"));
			}
		}
		return times;
	}

	private List<String> messages() {
		List<String> messages = new ArrayList<>();
		for (JSONObject line : session.events(1)) {
			// Joins tag and message as "tag:message" for direct list comparison.
			messages.add(line.optString("tag") + ":" + line.optString("message"));
		}
		return messages;
	}

	@Test
	public void logLinesArriveFilteredWithSessionTimes() throws Exception {
		beginWith("");
		controller.setLogEventFilter(new LanviZa.LogEventFilter() {
			@Override
			public boolean accept(String level, String tag, String message) {
				return !tag.equals("Noisy");
			}
		});
		long startedAt = controller.session.getStartTime();

		controller.logInfo("Noisy", "dropped by the caller");
		// The library's own tag and the "Noisy" tag the filter rejects must both be left out.
		controller.logInfo(Constants.TAG, "the library's own line");
		// This tag carries a view id: 42 is not sent as a line but marks views with id 42 as
		// secure.
		controller.logInfo("lanviza-secure-viewid", "42");
		controller.logInfo("Host", "first");
		controller.logInfo("Host", "second");
		// Taken after the last log call and before the flush, so every line time must be at most
		// this elapsed value.
		double elapsed = (System.currentTimeMillis() - startedAt) / 1000.0;
		arrived(1);

		assertEquals(List.of("Host:first", "Host:second"), messages());
		View secure = new View(RuntimeEnvironment.getApplication());
		secure.setId(42);
		assertTrue(controller.sessionContext.getSecureViews().isSecure(secure));
		assertEquals("V", session.events(1).get(0).getString("level"));
		double firstTime = times(1).get(0);
		double secondTime = times(1).get(1);
		assertTrue(firstTime >= 0 && firstTime <= elapsed);
		// The second line must come strictly after the first, with one millisecond of slack on the
		// upper bound.
		assertTrue(secondTime > firstTime && secondTime <= elapsed + 0.001);
	}

	@Test
	public void logcatReaderThatCannotStartRecordsStatus3() {
		beginWith("logcat");

		// The test machine has no logcat, so the reader cannot start and the session records
		// status 3.
		await(() -> statuses(session).contains(3));
	}

	@Test
	public void samplesAndBroadcastsArriveOnceTheSessionRuns() throws Exception {
		// The sticky broadcast is sent before the session begins, so the battery reader finds it
		// when it registers.
		app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_LEVEL, 21)
			.putExtra(BatteryManager.EXTRA_SCALE, 50).putExtra(BatteryManager.EXTRA_STATUS,
				BatteryManager.BATTERY_STATUS_CHARGING));
		beginWith("cpu");
		app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));

		JSONObject battery = arrived(37).get(0);
		// Level 21 out of scale 50 arrives as 42.
		assertEquals(42, battery.getInt("level"));
		assertTrue(battery.getBoolean("charging"));
		assertTrue(arrived(32).get(0).getInt("cpu") >= 0);
		assertEquals(Intent.ACTION_SCREEN_OFF, arrived(41).get(0).getString("broadcast"));
	}

	@Test
	public void deviceSamplersQueueTheirReadings() throws Exception {
		// Permissions and the light sensor are set up before the session begins, so the samplers
		// find them when they start.
		shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.ACCESS_WIFI_STATE);
		SensorManager sensors = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
		Sensor light = ShadowSensor.newInstance(Sensor.TYPE_LIGHT);
		shadowOf(sensors).addSensor(light);
		beginWith("sensors,phoneSignal,wifi,appTracking");
		shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder(light, new float[]{12.34f}).build());

		// 12.34 arrives as 12.3, one decimal, compared within 0.001.
		assertEquals(12.3, arrived(33).get(0).getJSONArray("light").getDouble(0), 0.001);
		// The one sensor added above must be the single entry in the sensor list.
		assertEquals(1, arrived(43).get(0).getJSONArray("sensors").length());
		assertTrue(arrived(34).get(0).has("networkType"));
		assertTrue(arrived(35).get(0).has("enabled"));
		assertTrue(arrived(36).get(0).getLong("heapUsedMb") > 0);
		assertTrue(arrived(38).get(0).has("connected"));
	}

	@Test
	public void pausingTheSessionStopsTheSamplesAndResumingBringsThemBack() throws Exception {
		beginWith("cpu");
		// Waiting for the first sample shows the sampler runs before the pause.
		arrived(32);
		long startedAt = controller.session.getStartTime();

		controller.pauseSession();
		// Taken after the pause call returns and before the resume call, so no sample may fall
		// strictly between these two times.
		double pausedAt = (System.currentTimeMillis() - startedAt) / 1000.0;
		// Leaves a gap of 2.5 s between pause and resume, in which the sampler would otherwise
		// have produced samples.
		Thread.sleep(2500);
		double resumedAt = (System.currentTimeMillis() - startedAt) / 1000.0;
		controller.resumeSession();
		await(() -> {
			controller.eventQueue.flush();
			return times(32).stream().anyMatch(time -> time > resumedAt);
		});

		for (double time : times(32)) {
			assertTrue(time <= pausedAt || time >= resumedAt);
		}
	}

	@Test
	public void hostLocationAndAudioArrive() throws Exception {
		beginWith("location");
		Location location = new Location("gps");
		location.setLatitude(48.5);
		location.setLongitude(-2.25);
		controller.setLocation(location);
		controller.addAudioSample(new AudioSample(new byte[]{1, 2, 3}, 8000));

		JSONObject located = arrived(39).get(0);
		assertEquals(48.5, located.getDouble("latitude"), 0);
		assertEquals(-2.25, located.getDouble("longitude"), 0);
		JSONObject audio = arrived(42).get(0);
		// The audio bytes come back Base64-encoded without line breaks and must decode to the same
		// three bytes.
		assertArrayEquals(new byte[]{1, 2, 3}, Base64.decode(audio.getString("data"), Base64.NO_WRAP));
		assertEquals(8000, audio.getInt("sampleRate"));
	}

	@Test
	public void viewsFocusAndTouchesOfTheActivityInFrontArrive() throws Exception {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		LinearLayout layout = new LinearLayout(activity);
		final EditText[] fields = {new EditText(activity), new EditText(activity)};
		fields[0].setId(android.R.id.text1);
		fields[1].setId(android.R.id.text2);
		layout.addView(fields[0]);
		layout.addView(fields[1]);
		// The content is set before the session begins, so the start request lists the fields'
		// resource names.
		activity.setContentView(layout);
		beginWith("touches");

		assertTrue(session.start.get("viewIds").contains("text2"));
		int[] turn = {0};
		await(() -> {
			// Focus alternates between the two fields on each poll, so each request moves focus
			// even when a field already holds it.
			fields[turn[0]++ % 2].requestFocus();
			controller.eventQueue.flush();
			return !session.events(40).isEmpty();
		});
		assertTrue(session.events(40).get(0).getString("id").startsWith("text"));

		long now = SystemClock.uptimeMillis();
		MotionEvent down = MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 30, 40, 0);
		await(() -> {
			activity.getWindow().getDecorView().dispatchTouchEvent(down);
			controller.eventQueue.flush();
			return !session.events(31).isEmpty();
		});
		// The first touch entry's first value is the x of the down event, 30.
		assertEquals(30, session.events(31).get(0).getJSONArray("touches").getJSONArray(0).getInt(0));
	}
}
