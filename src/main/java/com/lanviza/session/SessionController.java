/*
 * Runs one recording session at a time. startSession sends a start request, onServerResponse
 * initialises the session from the reply, and installHooks schedules samplers, log reading,
 * screenshots and the session limiter on the session's timer. Shared state such as session,
 * currentSettings, encryptor and apiClient reaches recorders through the sessionContext view,
 * which reads the live fields. Lifecycle calls from ActivityCallbacks pause tracking, run a
 * background timer that can cap the session, and restart a stopped session on resume. startAllowed
 * keeps start requests from overlapping, and stopSession tears every tracker down and swaps in a
 * new Session.
 */
package com.lanviza.session;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.location.Location;
import android.os.Build;
import android.util.Base64;
import android.util.Log;
import android.view.View;

import com.lanviza.Constants;
import com.lanviza.DistributionStatusListener;
import com.lanviza.FeedbackOptions;
import com.lanviza.FeedbackVerifier;
import com.lanviza.Options;
import com.lanviza.SessionStateListener;
import com.lanviza.LanviZa;
import com.lanviza.context.ActivityTracker;
import com.lanviza.context.LifecycleListener;
import com.lanviza.context.SessionContext;
import com.lanviza.events.AppUpgradedEvent;
import com.lanviza.events.AutoUpdateEvent;
import com.lanviza.events.BackgroundCapEvent;
import com.lanviza.events.EncryptedLogEvent;
import com.lanviza.events.Event;
import com.lanviza.events.LogEvent;
import com.lanviza.events.StatusEvent;
import com.lanviza.library.http.HttpCallback;
import com.lanviza.library.http.RequestParams;
import com.lanviza.modules.audio.AudioRecorder;
import com.lanviza.modules.audio.AudioSample;
import com.lanviza.platform.network.ApiClient;
import com.lanviza.platform.network.ApiClientFactory;
import com.lanviza.platform.network.NetworkUtils;
import com.lanviza.platform.overlay.OverlayManager;
import com.lanviza.queue.EventQueue;
import com.lanviza.session.feedback.FeedbackForm;
import com.lanviza.session.update.AutoUpdater;
import com.lanviza.settings.Settings;
import com.lanviza.settings.SettingsParser;
import com.lanviza.tracking.app.AppRecorder;
import com.lanviza.tracking.attributes.UserAttributes;
import com.lanviza.tracking.crashes.CrashHandler;
import com.lanviza.tracking.crashes.CrashListener;
import com.lanviza.tracking.crashes.CrashRecorder;
import com.lanviza.tracking.crashes.CrashReporter;
import com.lanviza.tracking.crashes.DeviceSupport;
import com.lanviza.tracking.distribution.DistributionChecker;
import com.lanviza.tracking.general.GeneralRecorder;
import com.lanviza.tracking.logs.LogFileReader;
import com.lanviza.tracking.logs.LogFilter;
import com.lanviza.tracking.logs.LogLineListener;
import com.lanviza.tracking.logs.LogReader;
import com.lanviza.tracking.logs.LogcatReader;
import com.lanviza.tracking.screenshots.Screenshot;
import com.lanviza.tracking.screenshots.ScreenshotCallback;
import com.lanviza.tracking.screenshots.ScreenshotTask;
import com.lanviza.tracking.screenshots.SecureViews;
import com.lanviza.tracking.sensors.EventSampler;
import com.lanviza.tracking.sensors.InteractionTracker;
import com.lanviza.tracking.sensors.SensorRecorder;
import com.lanviza.tracking.sensors.ViewInfoProvider;
import com.lanviza.tracking.sensors.samplers.AppTracker;
import com.lanviza.tracking.sensors.samplers.BatteryTracker;
import com.lanviza.tracking.sensors.samplers.CaptureButtonHook;
import com.lanviza.tracking.sensors.samplers.CpuSampler;
import com.lanviza.tracking.sensors.samplers.LocationTracker;
import com.lanviza.tracking.sensors.samplers.PhoneStateTracker;
import com.lanviza.tracking.sensors.samplers.SensorTracker;
import com.lanviza.tracking.sensors.samplers.TouchTracker;
import com.lanviza.tracking.sensors.samplers.WifiTracker;
import com.lanviza.tracking.state.StateRecorder;
import com.lanviza.tracking.uploads.PendingUploads;
import com.lanviza.utils.AesEncryptor;
import com.lanviza.utils.AppInfo;
import com.lanviza.utils.Comparisons;
import com.lanviza.utils.CrashFolders;
import com.lanviza.utils.DataRecorder;
import com.lanviza.utils.DeviceDataCollector;
import com.lanviza.utils.DeviceIdentifier;
import com.lanviza.utils.DisplayUtils;
import com.lanviza.utils.Encryptor;
import com.lanviza.utils.NullEncryptor;
import com.lanviza.utils.PublicKeyEncryptor;
import com.lanviza.utils.RandomBytes;
import com.lanviza.utils.StringKeys;
import com.lanviza.utils.ThrowableUtils;
import com.lanviza.utils.ViewTracking;
import com.lanviza.utils.WindowUtils;

import java.io.File;
import java.lang.reflect.Method;
import java.net.URI;
import java.security.InvalidParameterException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

public class SessionController implements CrashListener {

	/**
	 * Starting value of endpoint; prepareSession and checkDistributionStatus pass it through
	 * resolveEndpoint, and setEndpoint replaces it.
	 */
	private static final String defaultEndpoint = "https://api.lanviza.com/services/";

	/**
	 * LogListener treats lines with this tag as a side channel: the message is a view id to add to
	 * secureViewIds, not a log event.
	 */
	private static final String secureViewIdKey = "lanviza-secure-viewid";

	/**
	 * Application context, set by checkDistributionStatus, initFeedback, initialize,
	 * enableCrashHandler and startSession; onSessionResumed, hasPermission and unregisterCallbacks
	 * check it for null.
	 */
	private Context context;

	private DeviceInfo deviceInfo;

	/**
	 * Built in startSession and on first use by buildMetadataMap, then reused; restartSession
	 * reads it directly, so it expects a prior startSession.
	 */
	private SessionMetadata deviceMetadata;

	/**
	 * Present only between startBackgroundTimer and cancelBackgroundTimer or stopSession;
	 * onSessionResumed may run it early and then drops it.
	 */
	private TimerTask backgroundTimerTask;

	private Timer backgroundTimer;

	/**
	 * URL of the last stopped session, captured by stopSession and passed by onSessionResumed to
	 * startSession, which queues it as previousSessionUrl.
	 */
	private String sessionUrl;

	/**
	 * Holds a callback given to setScreenshotCallback before any ScreenshotTask exists;
	 * installHooks hands it to the new task and clears it.
	 */
	private Runnable pendingScreenshotCallback;

	private ScreenshotTask screenshotTask;

	/**
	 * Created by createSessionLimiter; the background timer expires or aborts it and nulls it, and
	 * onSessionResumed swaps in the instance returned by resume.
	 */
	private SessionLimiter sessionLimiter;

	private HeartbeatTask heartbeatTask;

	private CrashReporter crashReporter;

	/**
	 * Package-private so ActivityCallbacks and OverlayListener can pass it back into
	 * beginWithSession and initFeedback.
	 */
	String appToken;

	private DeviceDataCollector deviceDataCollector = new DeviceDataCollector();

	String endpoint = defaultEndpoint;

	/*default*/ SessionInfo sessionInfo;

	private ApiClientFactory endpointSettings = new ApiClientFactory();

	/* default */ ApiClient apiClient = endpointSettings.create(endpoint);

	final EventQueue eventQueue = new EventQueue();

	private Options sdkOptions = new Options();

	final LogLineListener logListener = new LogListener();

	private LogReader logReader;

	private final List<ViewTracking.Tracker> viewTrackers = new ArrayList<>();

	AutoUpdater autoUpdater =
		new AutoUpdater(new AutoUpdater.Listener() {

			@Override
			public Integer getOverrideFlags() {
				// Lets an internal option override the updater flags. For example, "3" yields 3,
				// while a missing value or a non-integer such as "x" yields null, meaning no
				// override.
				String overrideUpdateFlag = sdkOptions.getInternalOption("x-auto-update-setflags", null);
				if (overrideUpdateFlag != null) {
					try {
						return Integer.valueOf(overrideUpdateFlag);
					} catch (NumberFormatException e) {
						return null;
					}
				}

				return null;
			}

			@Override
			public void onFinished(int code) {
				// Codes 2 and 3 count as dismissed and codes 0, 1, 5 and 7 as download failures;
				// any other code notifies neither, but every code still reaches restartSession.
				if (code == 2 || code == 3) {
					for (SessionStateListener listener : sessionListeners) {
						listener.onAutoUpdateDismissed();
					}
				}

				if (code == 1 || code == 5 || code == 0 || code == 7) {
					for (SessionStateListener listener : sessionListeners) {
						listener.onAutoUpdateDownloadFailed();
					}
				}

				restartSession(code);
			}

			@Override
			public void onDownloadStarted() {
				for (SessionStateListener listener : sessionListeners) {
					listener.onAutoUpdateDownloadStarted();
				}
			}

			@Override
			public void onDownloadCompleted() {
				for (SessionStateListener listener : sessionListeners) {
					listener.onAutoUpdateDownloadCompleted();
				}
			}
		});

	/**
	 * Notified in insertion order; addSessionListener skips a listener that is already present.
	 */
	private List<SessionStateListener> sessionListeners = new ArrayList<SessionStateListener>();

	/**
	 * Used as the lock for stop, screenshot setup and log reader failover; stopSession replaces
	 * this object, so later synchronized blocks lock the new instance.
	 */
	Session session = new Session();

	private String currentScreen = null;

	/**
	 * onSessionResumed does nothing while either this or paused is set; this flag follows
	 * onAppBackground and onAppForeground.
	 */
	private boolean inBackground = false;

	/**
	 * Follows pauseSession and resumeSession, independent of the foreground state.
	 */
	private boolean paused = false;

	/**
	 * Gate for start requests: startSession and restartSession clear it, and
	 * serverCallback.onFinish and a fail response set it again.
	 */
	boolean startAllowed = true;

	/**
	 * Null until configureFeatures first runs, which startSession, onServerResponse and
	 * initFeedback do; replaced whole on every call.
	 */
	private Settings currentSettings;

	private LanviZa.LogEventFilter logEventFilter = null;

	/**
	 * Null means log lines and screenshots go out unencrypted; setPublicKey sets it to an AES or
	 * null encryptor and nothing resets it, so a second setPublicKey is refused.
	 */
	private Encryptor encryptor = null;

	FeedbackForm feedbackForm;

	private FeedbackVerifier feedbackVerifier;

	private FeedbackOptions feedbackOptions;

	/**
	 * Sends the wrapped key once per session; startSession and restartSession run it before or
	 * after each start request.
	 */
	private Runnable encryptionSetup = null;

	/**
	 * 5 × 60 × 1000 = 300,000 ms; a server reply with backgroundTimeUntilStopSession replaces it.
	 */
	long backgroundTimeout = 5 * 60 * 1000;

	/**
	 * Overlay handle kept across activities; installHooks restores it when non-null, and the
	 * overlay tasks replace or clear it.
	 */
	OverlayManager.Handle floatingButton;

	ActivityTracker activityLifecycle;

	DataRecorder dataRecorder = new DataRecorder();

	private final SessionTagger sessionTagger = new SessionTagger();

	LifecycleListener activityCallbacks = new ActivityCallbacks(this);

	/* default */ final SessionContext sessionContext = new SessionContext() {

		@Override
		public long getSessionStartTime() {
			return getSession().getStartTime();
		}

		@Override
		public String getAppIdentifier() {
			return AppInfo.getAppIdentifier(deviceInfo.packageManager, AppInfo.getAndroidId(context));
		}

		@Override
		public String getAppName() {
			return AppInfo.getAppName(context);
		}

		@Override
		public String getFilesDir() {
			File filesDir = context.getFilesDir();

			return filesDir == null ? null : filesDir.getAbsolutePath();
		}

		@Override
		public String getAndroidId() {
			return AppInfo.getAndroidId(context);
		}

		@Override
		public String getAppToken() {
			return appToken;
		}

		@Override
		public String getEndpoint() {
			return endpoint;
		}

		@Override
		public boolean isCrashHandlerInstalled() {
			return CrashHandler.isInstalled();
		}

		@Override
		public JSONObject getSessionAttributes() {
			return userAttributes.getAttributes();
		}

		@Override
		public String getUserId() {
			return userAttributes.getUserId();
		}

		@Override
		public String getReservedValue() {
			return "0";
		}

		@Override
		public String getVersionCode() {
			return String.valueOf(AppInfo.getVersionCode(context));
		}

		@Override
		public String getSessionSequence() {
			// Zero or a negative sequence is reported as null instead of a number.
			int sessionSequence = SessionController.this.getSessionSequence(context);
			if (sessionSequence > 0) {
				return String.valueOf(sessionSequence);
			}

			return null;
		}

		@Override
		public String getCurrentActivity() {
			return currentScreen;
		}

		@Override
		public boolean isSessionActive() {
			// Active means valid and, unless the limit is -1, younger than the limit: with a limit
			// of 3,600,000, a duration of 3,599,999 is active and 3,600,000 is not.
			if (!getSession().isValid()) {
				return false;
			}

			if (currentSettings.getMaxSessionDuration() == -1) {
				return true;
			}

			return getSession().getDuration() < currentSettings.getMaxSessionDuration();
		}

		@Override
		public SessionInfo getSessionInfo() {
			return sessionInfo;
		}

		@Override
		public ApiClient getApiClient() {
			return apiClient;
		}

		@Override
		public EventQueue getEventQueue() {
			return eventQueue;
		}

		@Override
		public Session getSession() {
			return session;
		}

		@Override
		public Settings getSettings() {
			return currentSettings;
		}

		@Override
		public ApiClientFactory getEndpointSettings() {
			return endpointSettings;
		}

		@Override
		public JSONObject getDeviceData() {
			return deviceDataCollector.collect(context);
		}

		@Override
		public String getSessionUrl() {
			return getSession().getUrl();
		}

		@Override
		public SecureViews getSecureViews() {
			return secureViewIds;
		}

		@Override
		public Encryptor getEncryptor() {
			return encryptor;
		}
	};

	/**
	 * Shared callback for every start request from startSession and restartSession.
	 */
	private HttpCallback serverCallback = new HttpCallback() {

		@Override
		public void onFinish() {
			// Reopens the gate that startSession and restartSession closed.
			startAllowed = true;
		}

		@Override
		public void onFailure(Throwable throwable, String errorMessage) {
			logDebug("Could not connect to server endpoint " + endpoint + ", setting event queue to offline mode");
			// Marks the queue offline so events are kept instead of sent while the server cannot
			// be reached.
			eventQueue.addStatus(1);
			eventQueue.setOffline();
			dataRecorder.onConnectionFailed();
		}

		@Override
		public void onSuccess(String result) {
			// Parsing and session setup happen in onServerResponse.
			onServerResponse(result);
		}
	};

	private final ViewInfoProvider viewInfoProvider = new ViewInfoProvider();

	private final InteractionTracker interactionTracker = new InteractionTracker();

	private SecureViews secureViewIds = new SecureViews();

	private StateRecorder stateTracker = new StateRecorder(sessionContext);

	final UserAttributes userAttributes;

	private final DeviceSupport supportChecker;

	private AudioRecorder audioRecorder;

	private LocationTracker locationTracker;

	private CpuSampler cpuSampler;

	EventSampler eventSampler;

	/**
	 * Registers seven recorders with dataRecorder; those built with sessionContext read controller
	 * state through it instead of holding copies.
	 */
	public SessionController() {
		dataRecorder.register(stateTracker);

		userAttributes = new UserAttributes(this.sessionContext);

		supportChecker = new DeviceSupport();

		dataRecorder.register(userAttributes);

		dataRecorder.register(supportChecker);

		dataRecorder.register(new GeneralRecorder(this.sessionContext));

		dataRecorder.register(new CrashRecorder(this.sessionContext));

		dataRecorder.register(new SensorRecorder(this.sessionContext));

		dataRecorder.register(new AppRecorder(this.sessionContext));
	}

	/**
	 * Turns log lines from the reader and from logInfo into queued events, after routing secure
	 * view ids and applying two filters.
	 */
	class LogListener implements LogLineListener {

		/**
		 * Last distinct adjusted timestamp; with duplicateCount it keeps equal log timestamps
		 * apart.
		 */
		long lastEventTime = 0;

		int duplicateCount = 0;

		LogFilter logFilter = new LogFilter();

		@Override
		public void onLog(long logTimestamp, String level, String tag, String message) {
			try {
				// A non-numeric message here throws and is swallowed by the catch below.
				if (secureViewIdKey.equals(tag)) {
					secureViewIds.addId(Integer.valueOf(message));
					return;
				}

				// The built-in filter runs first, then the filter set through setLogEventFilter; a
				// line must pass both.
				if (!logFilter.accept(level, tag, message)) {
					return;
				}

				if (logEventFilter != null && !logEventFilter.accept(level, tag, message)) {
					return;
				}

				// skip lines older than an active session; without an active session the timestamp is 0
				if (logTimestamp >= sessionContext.getSessionStartTime() || !sessionContext.isSessionActive()) {
					double timestamp = normalizeTimestamp(sessionContext.isSessionActive() ? logTimestamp : 0, sessionContext.getSessionStartTime());
					// Only the message text is encrypted; level and tag stay readable.
					if (encryptor != null) {
						byte[] encrypted = encryptor.encrypt(message.getBytes("UTF-8"));
						eventQueue.add(new EncryptedLogEvent(timestamp, level, tag, encrypted));
					} else {
						eventQueue.add(new LogEvent(timestamp, level, tag, message));
					}
				}
			} catch (Throwable t) {
				// silently ignore
			}
		}

		/**
		 * With millisecond inputs the result is seconds since the session started. For example,
		 * 1,500 ms later gives 1,500,000 and then 1.5. Repeats of that value give 1,500,001 and
		 * then 1,500,002, because lastEventTime keeps the first value.
		 */
		double normalizeTimestamp(long timestamp, long sessionStartedAt) {
			long adjustedTimestamp = (timestamp - sessionStartedAt) * 1000;

			if (lastEventTime == adjustedTimestamp) {
				++duplicateCount;
				adjustedTimestamp += duplicateCount;
			} else {
				duplicateCount = 0;
				lastEventTime = adjustedTimestamp;
			}

			return adjustedTimestamp / 1e6;
		}

		/**
		 * A failed logcat reader only reports a status and flushes; a failed file reader is
		 * replaced by a logcat reader on the same listener.
		 */
		@Override
		public void onReaderFailed() {
			synchronized (session) {
				if (!(logReader instanceof LogFileReader)) {
					eventQueue.addStatus(3);
					eventQueue.flush();
				} else {
					if (session == null) {
						logDebug("Don't start LogcatReader, there is no session!");
						return;
					}

					logDebug("LogFileReader fail, start LogcatReader");

					logReader.stop();
					logReader = new LogcatReader(this);
					logReader.start();
					logDebug("Started a new log reader " + logReader);
				}
			}
		}

	}

	/**
	 * Runs every second on the session timer (see installHooks) to track the current root views.
	 */
	private class ViewScanTask extends TimerTask {

		@Override
		public void run() {
			View[] views = WindowUtils.getRootViews();
			if (views == null) {
				return;
			}

			// Rebuild the list of view trackers on every run, under the list's lock so a pause or
			// resume on the main thread sees the whole new list.
			synchronized (viewTrackers) {
				viewTrackers.clear();

				for (View view : views) {
					ViewTracking.Tracker tracker = ViewTracking.create(view, eventQueue, currentSettings,
						secureViewIds);

					EventSampler sampler = eventSampler;
					// New trackers follow the sampler state: they start resumed unless a sampler
					// exists and is paused, so a scan during background does not restart tracking.
					if (sampler == null || sampler.isRunning()) {
						tracker.resume();
					}

					viewTrackers.add(tracker);
				}
			}
		}

	}

	static void logDebug(String message) {
		Log.v(Constants.TAG, message);
	}

	private static void logError(String message, Throwable error) {
		Log.e(Constants.TAG, message, error);
	}

	/**
	 * These three read feedbackForm without a null check, so callers need a form, which
	 * initialize, initFeedback and startSession create.
	 */
	final boolean isFeedbackOpen() {
		return feedbackForm.isOpen();
	}

	final boolean canTakeScreenshot() {
		return session.isValid() && feedbackForm.isPending();
	}

	/**
	 * Differs from canTakeScreenshot only in session validity: a pending form with no valid
	 * session leads to the loading overlay.
	 */
	final boolean canShowLoading() {
		return !session.isValid() && feedbackForm.isPending();
	}

	/**
	 * Order matters: recording stops and the URL is captured before session.end, so the URL still
	 * refers to the ending session.
	 */
	private void stopSession() {
		synchronized (session) {
			OverlayManager.hide();

			dataRecorder.stop();

			sessionUrl = getSessionUrl();

			logDebug("Stop session: " + sessionUrl);

			session.end();

			// The new Session is built from the old one, which onSessionResumed relies on when it
			// checks getStartTime before restarting.
			session = new Session(session);

			eventQueue.stop();

			if (eventSampler != null) {
				eventSampler.stop();
				eventSampler.cancel();
				eventSampler = null;
			}

			if (screenshotTask != null) {
				screenshotTask.release();
				screenshotTask = null;
			}

			if (heartbeatTask != null) {
				heartbeatTask.stop();
				heartbeatTask = null;
			}

			if (logReader != null) {
				logReader.stop();
				logReader = null;
			}

			interactionTracker.stop();

			cancelBackgroundTimer();

			backgroundTimerTask = null;

			// Listeners run while the lock is still held.
			for (SessionStateListener sessionListener : sessionListeners) {
				sessionListener.onSessionStopped();
			}
		}
	}

	@Override
	public void didCrash(Thread thread, Throwable error) {
		didCrash(error.getMessage(), ThrowableUtils.getStackTrace(error));
	}

	/**
	 * When a session is active and screenshots are on, the report waits for a crash screenshot;
	 * otherwise it is sent at once without one.
	 */
	@Override
	public void didCrash(final String message, final String stackTrace) {
		// Report the crash once the screenshot state is known
		ScreenshotCallback reportCrash = new ScreenshotCallback() {
			@Override
			public void onCaptured(Screenshot screenshot) {
				// The map comes from the cached deviceMetadata, with crash-specific fields added
				// on top.
				Map<String, String> meta = buildMetadataMap();
				meta.put("deviceData", sessionContext.getDeviceData().toString());
				meta.put("userId", sessionContext.getUserId());
				meta.put("sessionAttributes", sessionContext.getSessionAttributes().toString());
				meta.put("timestamp", String.valueOf(System.currentTimeMillis() / 1000));
				meta.put("message", message);
				meta.put("stackTrace", stackTrace);

				crashReporter.report(session.getToken(), meta);

				dataRecorder.onCrash(context, screenshot);
			}
		};

		if (sessionContext.isSessionActive()) {
			eventQueue.onCrash();
			if (currentSettings != null
				&& currentSettings.isScreenshotsEnabled()) {

				ScreenshotTask.captureForCrash(sessionContext,
					activityLifecycle, reportCrash);
				return;
			}
		}

		reportCrash.onCaptured(null);
	}

	void showFeedbackForm() {
		if (feedbackForm != null) {
			feedbackForm.show();
		}
	}

	private void onDataConnected() {
		// The session's dataConnected flag makes this fire once per change; only reconnection
		// flushes the queue.
		if (sessionContext.isSessionActive() && !session.isDataConnected()) {

			session.setDataConnected(true);

			// add event
			Map<String, String> payload = new HashMap<String, String>(2);
			payload.put("data", "true");
			eventQueue.add(new Event(15, payload));

			Log.d(Constants.TAG, "Data network is available again");

			// flush queue
			eventQueue.flush();
		}
	}

	private void onDataDisconnected() {
		if (sessionContext.isSessionActive() && session.isDataConnected()) {

			session.setDataConnected(false);

			// create event
			Map<String, String> payload = new HashMap<String, String>(2);
			payload.put("data", "false");
			eventQueue.add(new Event(15, payload));

			Log.d(Constants.TAG, "Data network is unavailable");
		}
	}

	/**
	 * The background timer starts only for an active session; tracking pauses only when settings
	 * are loaded and background recording is off.
	 */
	final void onAppBackground() {
		inBackground = true;

		if (sessionContext.isSessionActive()) {
			startBackgroundTimer();
		}

		if (currentSettings != null
			&& !currentSettings.isBackgroundRecordingEnabled()) {

			// This pairs with resumeTracking in onSessionResumed. pauseSession makes the same call.
			pauseTracking();

		}

		// The feedback form, screenshots and session limiter are paused even when background
		// recording is enabled.
		pauseSessionUpdates();

	}

	/**
	 * Enables shake only; neither path turns it off. An option of "button|shake" splits on the
	 * pipe into two items, and the "shake" item enables it.
	 */
	private void maybeEnableShakeFeedback() {
		if (feedbackForm == null
			|| currentSettings == null) {

			return;
		}

		String enableFeedbackForm = sdkOptions.getString("enableFeedbackForm", null);
		// if enableFeedbackForm isn't set in the SDK, use the remote setting,
		// otherwise use the SDK flag
		if (enableFeedbackForm == null) {
			if (currentSettings.isShakeEnabled()) {
				feedbackForm.enableShake();
			}
		} else {
			List<String> items = Arrays.asList(enableFeedbackForm.trim().split("\\|"));
			if (items.contains("shake")) {
				feedbackForm.enableShake();
			}
		}
	}

	final void onAppForeground() {
		inBackground = false;

		cancelBackgroundTimer();

		onSessionResumed();
	}

	/**
	 * A fresh Timer is created on each call; cancelBackgroundTimer and the task's own final step
	 * cancel it.
	 */
	private void startBackgroundTimer() {
		logDebug("backgroundTimer started " + backgroundTimeout + " (ms)");

		backgroundTimer = new Timer("lanviza-background-timer");
		backgroundTimerTask = new TimerTask() {

			// Duration captured when the app went to the background; the check below measures time
			// spent there from this point.
			private long startTime = session.getDuration();

			private boolean ran = false;

			@Override
			public void run() {
				Log.d(Constants.TAG, "Background task run");
				// Guards against a second run, since onSessionResumed may call run directly after
				// the timer already fired.
				if (ran) {
					return;
				}

				ran = true;
				Log.d(Constants.TAG, "Checking if session should be stopped " + (session.getDuration()
					- startTime) + " " + backgroundTimeout);
				// For example, going to the background at 120,000 ms with a 300,000 ms timeout
				// gives a cap event stamped (120,000 + 300,000) / 1000 = 420.
				if (session.getDuration() - startTime >= backgroundTimeout) {
					Log.d(Constants.TAG, "Sending session background cap event");
					eventQueue.add(new BackgroundCapEvent(
						(startTime + backgroundTimeout) / 1000));

					if (sessionLimiter != null) {
						sessionLimiter.expire();
						sessionLimiter = null;
					}
				} else if (!sessionContext.isSessionActive()) {

					sessionLimiter.abort();
					sessionLimiter = null;

				}

				if (backgroundTimer != null) {
					backgroundTimer.cancel();
				}
			}
		};

		backgroundTimer.schedule(backgroundTimerTask, backgroundTimeout);
	}

	/**
	 * Same as isOverlayEligible plus a closed, non-pending form; this one reads feedbackForm
	 * without a null check.
	 */
	final boolean shouldShowOverlay() {
		return currentSettings != null
			&& currentSettings.isOverlayEnabled()
			&& session.isValid()
			&& !feedbackForm.isOpen()
			&& !feedbackForm.isPending();
	}

	final boolean isOverlayEligible() {
		return currentSettings != null
			&& currentSettings.isOverlayEnabled()
			&& session.isValid();
	}

	private void onServerResponse(String result) {
		// the response carries the session token and tester credentials
		logDebug("Received server response");

		try {
			JSONObject jsonResult = new JSONObject(result);
			String status = jsonResult.getString("status");

			// A failure with code 107 returns here, before the general fail branch that sets
			// startAllowed.
			if (status != null && status.equals("fail") && jsonResult.optInt("code", 0) == 107) {
				Log.e(Constants.TAG,
					"Failed to initialize LanviZa, this is probably the wrong SDK App Token. " +
						"Please use the token from https://app.lanviza.com/settings/#app-token and " +
						"referer to the documentation for more information");
				return;
			}

			if (status != null && status.equals("ok")) {
				String sessionToken = jsonResult.getString("sessionToken");
				String serverEndpoint = jsonResult.getString("endpointAddress");
				// The session token and endpoint must be set before the queue below is given the
				// session and its endpoint client.
				session.init(sessionToken, endpointSettings, serverEndpoint);
				sessionInfo = new SessionInfo(context, jsonResult, endpoint);

				// extract features
				configureFeatures(sessionInfo.getFeatures());

				// extract user credentials to session metadata, if exists
				if (jsonResult.has("credentials")) {
					JSONObject creds = jsonResult.getJSONObject("credentials");

					int testerId = creds.getInt("testerId");
					String secret = creds.getString("secret");
					sessionInfo.setCredentials(testerId, secret);
				}

				eventQueue.setSession(session);
				eventQueue.setEndpointClient(session.getEndpointClient());
				eventQueue.enable();
				// Events queued while the request was pending are sent once the queue is enabled.
				eventQueue.flush();

				Long storedVersionCode = SessionInfo.getStoredVersionCode(context);
				Long versionCode = AppInfo.getVersionCode(context);
				// An upgrade event is queued only when a version code was stored earlier and the
				// current one is greater.
				if (storedVersionCode != null && Comparisons.isGreater(versionCode, storedVersionCode)) {
					eventQueue.add(new AppUpgradedEvent());
				}

				// update session sequence
				SessionInfo.incrementSessionSequence(context);

				String deviceId = DeviceIdentifier.get(context);
				String prevDevice = sessionInfo.getPreviousDevice(deviceId);
				if (prevDevice != null) {
					sessionInfo.setPreviousDevice(prevDevice);
				}

				sessionInfo.saveDevice(session.getToken(), deviceId);

				if (jsonResult.has("sessionUrl")) {
					session.setUrl(jsonResult
						.getString("sessionUrl"));
				}

				if (jsonResult.has("backgroundTimeUntilStopSession")) {
					backgroundTimeout = jsonResult
						.getInt("backgroundTimeUntilStopSession");
				}

				dataRecorder.onSessionStarted(context, jsonResult);

				// Install hook only if session has been properly initialized
				installHooks();

				// Notify the interested parties
				for (SessionStateListener sessionListener : sessionListeners) {
					sessionListener.onSessionStarted(getSessionUrl());
					sessionListener.onNoAutoUpdateAvailable();
				}

				// Notify NewRelic of the session
				reportNewRelicSession();

			} else if (status != null && status.equals("fail")) {

				startAllowed = true;

				int code = jsonResult.getInt("code");

				// Tell the listeners that session haven't started
				for (SessionStateListener sessionListener : sessionListeners) {
					sessionListener.onSessionFailed();
				}

				// Code 101 goes to the update path, where listeners hear onAutoUpdateAvailable
				// instead of onNoAutoUpdateAvailable.
				if (code != 101) {
					for (SessionStateListener sessionListener : sessionListeners) {
						sessionListener.onNoAutoUpdateAvailable();
					}
				}

				if (code == 101) {
					autoUpdater.setUpdateInfo(jsonResult);

					autoUpdater.showDialog(activityLifecycle.getCurrentActivity(),
						activityLifecycle.getHandler());

					SessionInfo.saveVersionCode(context, AppInfo.getVersionCode(context));

					for (SessionStateListener sessionListener : sessionListeners) {
						sessionListener.onAutoUpdateAvailable(autoUpdater.getNewVersion());
					}
				} else if (code == 122) {
					// The redirect field is stored so resolveEndpoint can return a different
					// endpoint; the retry passes the startAllowed gate because it was set back to
					// true above.
					String field = jsonResult.getString(StringKeys.REDIRECT_FIELD);
					String value = jsonResult.optString(StringKeys.REDIRECT_VALUE, null);

					saveSessionField(context, field, value);

					// Override endpoint and retry
					this.setEndpoint(this.resolveEndpoint(context, endpoint));
					this.startSessionWithContext(context);

				} else {
					// Any other code still applies the reply's features and rebuilds the feedback
					// form, so feedback can work without a session.
					sessionInfo = new SessionInfo(context, jsonResult, endpoint);

					// extract features
					configureFeatures(sessionInfo.getFeatures());

					this.refreshFeedbackForm();

					logDebug("Start session fail (code: " + code + ")");
				}
			} else {
				logDebug("Can't start session");
			}
		} catch (Throwable t) {
			logError("Throwable", t);
		}
	}

	/**
	 * The task is cancelled separately because stopSession and onSessionResumed may hold it after
	 * the timer is gone.
	 */
	private void cancelBackgroundTimer() {
		if (backgroundTimerTask != null) {
			backgroundTimerTask.cancel();
		}

		if (backgroundTimer != null) {
			backgroundTimer.cancel();
			backgroundTimer = null;
		}
	}

	/**
	 * Metadata is computed once and reused for later feedback and crash reports until startSession
	 * rebuilds it.
	 */
	private Map<String, String> buildMetadataMap() {
		if (deviceMetadata == null) {
			deviceMetadata = SessionMetadata.create(context, appToken, sessionContext,
				deviceInfo != null ? deviceInfo
					.packageManager : null, viewInfoProvider != null ? viewInfoProvider
					.getViewIds() : null);
		}
		return deviceMetadata.toMap();
	}

	/**
	 * Optional monitoring agent looked up by reflection; any failure, including the class being
	 * absent, is ignored.
	 */
	private void reportNewRelicSession() {
		try {
			Class<?> newRelic = Class.forName("com.newrelic.agent.android.NewRelic");
			Method setAttribute = newRelic.getMethod("setAttribute", String.class, String.class);
			setAttribute.invoke(null, "LanviZa URL", getSessionUrl());
		} catch (Throwable t) {
			// NewRelic not available
		}
	}

	/**
	 * Shared by onAppBackground and pauseSession; onSessionResumed undoes the screenshot and
	 * limiter parts.
	 */
	private void pauseSessionUpdates() {
		releaseFeedbackForm();

		pauseScreenshots();

		if (sessionLimiter != null) {
			sessionLimiter.cancel();
		}
	}

	/**
	 * Does nothing while paused or in the background. For an active session within
	 * backgroundTimeout it resumes the limiter; otherwise it runs any pending background task now
	 * instead of waiting for its timer.
	 */
	private void onSessionResumed() {
		if (!paused && !inBackground) {

			if (sessionContext.isSessionActive()
				&& session.getDuration() <= backgroundTimeout) {

				if (sessionLimiter != null) {
					sessionLimiter = sessionLimiter.resume();
				}

			} else if (backgroundTimerTask != null) {

				backgroundTimerTask.run();
				backgroundTimerTask = null;
			}

			if (!sessionContext.isSessionActive()
				&& appToken != null
				&& context != null) {

				if (!autoUpdater.isDialogShowing()
					&& !isAutoUpdateActivity(activityLifecycle
					.getCurrentActivity())) {
					// A nonzero start time means a session existed before, so only an earlier
					// stopped session is restarted here, with its URL passed as the previous one.
					if (session.getStartTime() != 0) {
						startSession(context, sessionUrl, false);
					}
				}
			}

			maybeEnableShakeFeedback();

			resumeTracking();
			resumeScreenshots();

			eventQueue.addStatus(5);
		}
	}

	/**
	 * Keeps the old form's state across the rebuild by copying it into the new form; prevForm may
	 * be null on the first call.
	 */
	private void refreshFeedbackForm() {
		FeedbackForm prevForm = feedbackForm;

		if (feedbackForm != null) {
			releaseFeedbackForm();
			feedbackForm = null;
		}

		feedbackForm = createFeedbackForm(context);
		feedbackForm.copyStateFrom(prevForm);

		maybeEnableShakeFeedback();
	}

	/**
	 * Needs session.getTimer() from session.init and the eventSampler created in startSession, so
	 * it must run after both.
	 */
	private void installHooks() {
		logDebug("Installing hooks");

		Timer timer = session.getTimer();
		if (timer == null) {
			logDebug("Can't install hooks, there is no valid session");
			return;
		}

		// set crash folder
		String crashFolder = CrashFolders.resolve(sessionContext.getFilesDir(), session.getToken());
		CrashHandler.setCrashFolder(crashFolder, session.getToken());

		// /dev/log/main decides between reading the log device file and running a logcat reader.
		if (currentSettings.isLogcatEnabled()) {
			if (hasLogcatDevice()) {
				logReader = new LogFileReader(logListener);
			} else {
				logReader = new LogcatReader(logListener);
			}

			logReader.start();
		}

		if (currentSettings.isTouchesEnabled()) {
			eventSampler.add(new TouchTracker(eventQueue));
		}

		if (currentSettings.isCpuEnabled()) {
			cpuSampler = new CpuSampler(eventQueue);
			eventSampler.add(cpuSampler);
		}

		if (currentSettings.isSensorsEnabled()) {
			eventSampler.add(new SensorTracker(eventQueue, deviceInfo.sensorManager));
		}

		if (currentSettings.isPhoneSignalEnabled()) {
			if (hasPermission(context,
				"android.permission.READ_PHONE_STATE")) {
				eventSampler.add(new PhoneStateTracker(eventQueue, deviceInfo.telephonyManager));
			} else {
				// Missing permissions are reported as status events instead of failing the setup.
				eventQueue.addStatus(10);
			}
		}

		refreshFeedbackForm();

		if (currentSettings.isWifiEnabled()) {
			if (hasPermission(context,
				"android.permission.ACCESS_WIFI_STATE")) {
				eventSampler.add(new WifiTracker(eventQueue, NetworkUtils.getInstance()));
			} else {
				eventQueue.addStatus(9);
			}
		}

		if (currentSettings.isAppTrackingEnabled()) {
			eventSampler.add(new AppTracker(eventQueue, sessionContext));
		}

		eventSampler.add(new BatteryTracker(eventQueue));

		eventSampler.add(new CaptureButtonHook(eventQueue, deviceInfo.connectivityManager));

		// Periods on the shared timer: sampler and view scan every 1,000 ms, heartbeat every
		// 60,000 ms, screenshots every 250 ms; the crash handler check runs once after 5,000 ms.
		timer.schedule(eventSampler, 0, 1000);

		timer.schedule(new ViewScanTask(), 0, 1000);

		heartbeatTask = new HeartbeatTask(eventQueue);
		timer.schedule(heartbeatTask, 0, 60 * 1000);

		if (sdkOptions.getBoolean("enableCrashReporter", true)) {
			timer.schedule(new CrashHandlerCheckTask(this, sessionContext), 5000);
		}

		// handle screenshot
		if (currentSettings.isScreenshotsEnabled()) {
			synchronized (session) {
				// An older task is released first so only one screenshot task runs per session.
				if (screenshotTask != null) {
					screenshotTask.release();
				}

				screenshotTask = new ScreenshotTask(eventQueue,
					currentSettings, sessionContext,
					activityLifecycle,
					new ScreenshotTask.Callback() {
						@Override
						public void onScreenshotSent(int lastScreenSize) {
							if (cpuSampler != null) {
								cpuSampler
									.addSample(0,
										lastScreenSize);
							}
							onDataConnected();
						}

						@Override
						public void onNetworkUnavailable() {
							onDataDisconnected();
						}

						@Override
						public void onSlowScreenshot(long time) {
							Log.d(Constants.TAG,
								"Screenshot took " + time
									+ " Millis, ScreenshotTask is aborted!");
							// A slow capture stops further screenshots for this task.
							screenshotTask.cancel();
							eventQueue.addStatus(11);
						}
					});
				// assign current encryptor to screenshot task
				screenshotTask.setEncryptor(encryptor);

				if (pendingScreenshotCallback != null) {
					screenshotTask
						.setCallback(pendingScreenshotCallback);
					pendingScreenshotCallback = null;
				}

				timer.schedule(screenshotTask, 0, 250);
			}
		} // handle screenshot

		interactionTracker.registerReceivers(context, eventQueue);

		interactionTracker.registerObservers(context, eventQueue);

		// If there is a floating button, restore it
		if (floatingButton != null) {
			floatingButton.restore();
		} else if (shouldShowOverlay()) {
			OverlayManager.show(
				WindowUtils.getCurrentActivity(),
				DisplayUtils.nextOverlayId(),
				OverlayManager.Type.BLINKING_DOT,
				null
			);
		}

		// The limiter goes on the same timer as the other hooks.
		createSessionLimiter(timer);
	}

	private static boolean hasLogcatDevice() {
		return new File("/dev/log/main").exists();
	}

	private void resumeScreenshots() {
		if (screenshotTask != null) {
			screenshotTask.setActive(true);
		}
	}

	private void resumeTracking() {
		if (logReader != null) {
			logReader.resume();
		}

		if (heartbeatTask != null) {
			heartbeatTask.resume();
		}

		if (eventSampler != null) {
			eventSampler.resume();
		}

		synchronized (viewTrackers) {
			for (ViewTracking.Tracker tracker : viewTrackers) {
				tracker.resume();
			}
		}
	}

	private void pauseTracking() {
		if (logReader != null) {
			logReader.pause();
		}

		if (heartbeatTask != null) {
			heartbeatTask.pause();
		}

		if (eventSampler != null) {
			eventSampler.pause();
		}

		synchronized (viewTrackers) {
			for (ViewTracking.Tracker tracker : viewTrackers) {
				tracker.pause();
			}
		}
	}

	private void releaseFeedbackForm() {
		if (feedbackForm != null) {
			feedbackForm.release();
		}
	}

	private void pauseScreenshots() {
		if (screenshotTask != null) {
			screenshotTask.setActive(false);
		}
	}

	public void sendFeedback(String feedback) {
		// Seconds since session start as a float, for example 12,345 ms gives 12.345.
		float difference = System.currentTimeMillis() - session.getStartTime();
		float duration = difference / 1000;

		Map<String, String> metadata = buildMetadataMap();
		RequestParams formData = new RequestParams(metadata);
		formData.put("sessionToken", session.getToken());
		formData.put("text", feedback);
		formData.put("timestamp", String.valueOf(duration));

		apiClient.sendFeedback(formData, new HttpCallback() {
			@Override
			public void onSuccess(String result) {
				Log.v(Constants.TAG, "Nice! Feedback sent " + result);
			}

			@Override
			public void onFailure(Throwable throwable, String errorMessage) {
				Log.e(Constants.TAG, "Failed to send user feedback: " + errorMessage, throwable);
			}
		});

		// Pending uploads are sent separately from the feedback request, through the same
		// apiClient.
		PendingUploads.send(sessionContext.getFilesDir(), apiClient);
	}

	public void checkDistributionStatus(Context context, String appToken, final DistributionStatusListener callback) {
		if (context == null) {
			Log.e(Constants.TAG, "Context cannot be null");
			return;
		}

		// Builds its own client from the resolved endpoint and leaves the controller's apiClient
		// as it is.
		this.context = context.getApplicationContext();

		deviceInfo = new DeviceInfo(this.context);

		String url = resolveEndpoint(context, endpoint);
		ApiClient apiClient = endpointSettings.create(url);
		new DistributionChecker(sessionContext, apiClient).check(appToken, callback);
	}

	public String getSessionUrl() {
		return sessionContext.getSessionUrl();
	}

	/**
	 * Unlike onAppBackground, this always pauses tracking, whatever the background recording
	 * setting.
	 */
	public void pauseSession() {
		paused = true;

		pauseTracking();
		pauseSessionUpdates();
	}

	public void resumeSession() {
		paused = false;
		onSessionResumed();
	}

	/**
	 * The feature string is comma-separated; for example "touches,cpu" gives two items and null
	 * gives none, and the parser turns them into Settings with sdkOptions.
	 */
	private void configureFeatures(String featuresString) {
		String[] features = new String[0];
		if (featuresString != null) {
			features = featuresString.split(",");
		}

		currentSettings = new SettingsParser(context, sdkOptions)
			.parse(features);

		eventQueue.setSettings(currentSettings);
	}

	public void setOptionValue(String value) {
		sdkOptions.setValue(value);
	}

	public void removeOption(String optionStartsWith) {
		sdkOptions.remove(optionStartsWith);
	}

	public void addOptionFlag(String flag) {
		sdkOptions.addFlag(flag);
	}

	public void resetOptions() {
		sdkOptions.reset();
	}

	public void clearCachedOptions() {
		sdkOptions.clearCache();
	}

	public void commitOptions() {
		sdkOptions.commit();
	}

	public void saveCachedOptions() {
		sdkOptions.saveCache();
	}

	public void loadOptions() {
		sdkOptions.load();
	}

	public void pauseFeedbackReporting() {
		PendingUploads.send(sessionContext.getFilesDir(), apiClient);
		if (feedbackForm != null) {
			feedbackForm.setEnabled(false);
		}
	}

	public void resumeFeedbackReporting() {
		PendingUploads.send(sessionContext.getFilesDir(), apiClient);
		if (feedbackForm != null) {
			feedbackForm.setEnabled(true);
		}
	}

	public void setSessionLabel(String label) {
		sessionTagger.addLabel(label);
	}

	/**
	 * The status event is added only while the session is active; stopSession runs either way.
	 */
	public void endSession() {
		if (sessionContext.isSessionActive()) {
			eventQueue.addStatus(19);
		}

		stopSession();
	}

	public void addMetadata(String label) {
		dataRecorder.addMetadata(label);
	}

	public void setSampleRate(float sampleRate) {
		sdkOptions.setSampleRate(sampleRate);
	}

	public void addSecureViewId(Integer viewId) {
		secureViewIds.addId(viewId);
	}

	/**
	 * Rebuilds apiClient so the next request uses the new endpoint.
	 */
	public void setEndpoint(String url) {
		endpoint = normalizeEndpoint(url);
		apiClient = endpointSettings.create(endpoint);
	}

	public void setEndpointSettings(ApiClientFactory settings) {
		endpointSettings = settings;
		apiClient = endpointSettings.create(endpoint);
	}

	public void applyEndpointSettings(ApiClientFactory settings) {
		endpointSettings = settings;
	}

	public void setFeedbackOptions(FeedbackOptions options) {
		feedbackOptions = options;
		if (feedbackForm != null) {
			feedbackForm.setOptions(feedbackOptions);
		}
	}

	public void setFeedbackVerifier(FeedbackVerifier verifier) {
		feedbackVerifier = verifier;
		if (feedbackForm != null) {
			feedbackForm.setVerifier(verifier);
		}
	}

	/**
	 * Only the first call takes effect; after a failure the NullEncryptor stays and blocks later
	 * calls too.
	 */
	public void setPublicKey(String publicKey) {
		if (encryptor != null) {
			final String message = "Cannot setPublicKey twice. Request ignored.";
			logInfo(Constants.TAG, message);
			Log.e(Constants.TAG, message);
		} else {
			final RandomBytes randomBytes = new RandomBytes();
			// use AES 256 key
			final byte[] aesKey = randomBytes.next(32);
			final byte[] iv = randomBytes.next(16);

			try {
				final PublicKeyEncryptor keyWrapper = new PublicKeyEncryptor(publicKey);

				// send the wrapped AES key and IV once per session
				encryptionSetup =
					new Runnable() {

						private int lastHash = 0;

						@Override
						public void run() {
							try {
								// Sends when the session has not started or when the session
								// object changed since the last send, so each Session instance
								// gets the key event once.
								if (session.getStartTime() == 0
									|| lastHash != session
									.hashCode()) {

									lastHash = session
										.hashCode();

									Map<String, Object> params = new HashMap<String, Object>(4);

									params.put("type", 28);
									params.put("version", 1);
									params.put("aesKey",
										keyWrapper.encrypt(
											Base64.encodeToString(
												aesKey,
												Base64.NO_WRAP).getBytes(
												"UTF-8")));
									// and set aes iv value
									params.put("aesIv",
										keyWrapper.encrypt(
											Base64.encodeToString(
												iv,
												Base64.NO_WRAP).getBytes(
												"UTF-8")));

									eventQueue.add(
										new Event(16, params));
								}
							} catch (Exception e) {
								final String message = "Could not initialize encryption. Public key is invalid. Please refer to documentation.";
								logInfo(Constants.TAG, message);
								Log.e(Constants.TAG, message);
								eventQueue
									.add(new StatusEvent(
										29));
								// A wrap failure switches to unencrypted output and reports a
								// status event, even after AES was set.
								encryptor = new NullEncryptor();
							}
						}
					};

				encryptor =
					new AesEncryptor(aesKey, iv, false);

				// Run after the AES encryptor is set, so a failed wrap leaves its NullEncryptor.
				encryptionSetup.run();

			} catch (Exception e) {
				final String message = "Could not initialize encryption. Public key is invalid. Please refer to documentation.";
				logInfo(Constants.TAG, message);
				Log.e(Constants.TAG, message);
				eventQueue.add(new StatusEvent(29));
				encryptor = new NullEncryptor();
			}
		}
	}

	/**
	 * Refuses while a session is active and no start is in flight, or when INTERNET is not
	 * granted; otherwise it applies options, endpoint, client and token and registers lifecycle
	 * callbacks.
	 */
	private boolean prepareSession(Context context, String appToken, Map<String, String> options) {
		if (sessionContext.isSessionActive()
			&& startAllowed) {
			logDebug("Can't call begin, try calling LanviZa.stop() before");
			return false;
		}

		if (context.checkCallingOrSelfPermission(
			"android.permission.INTERNET") != PackageManager.PERMISSION_GRANTED) {

			Log.e(Constants.TAG, "INTERNET permission is not granted, cannot use SDK");
			return false;
		}

		// if provided, apply all setOptions
		sdkOptions.putAll(options);

		endpoint = resolveEndpoint(context, endpoint);
		apiClient = endpointSettings.create(endpoint);
		this.appToken = appToken;
		this.initActivityCallbacks(context);
		return true;
	}

	void startSessionWithContext(Context context) {
		startSession(context, null, false);
	}

	/**
	 * Used from the loading overlay with forceSessionStart true; the flag is passed on to the
	 * start request.
	 */
	final void beginWithSession(Context context, String appToken, boolean forceSessionStart) {
		if (prepareSession(context, appToken, null)) {
			startSession(context, null, forceSessionStart);
		}
	}

	public void beginWithToken(Context context, String appToken) {
		beginWithMetadata(context, appToken, null);
	}

	public void beginWithMetadata(Context context, String appToken, Map<String, String> options) {
		if (prepareSession(context, appToken, options)) {
			startSession(context, null, false);
		}
	}

	/**
	 * Sets up feedback without a session: the form is created once, and default settings are
	 * parsed when none exist yet.
	 */
	public void initFeedback(Context context, String appToken, boolean shakeEnabled) {
		this.appToken = appToken;
		this.initActivityCallbacks(context);

		this.context = context.getApplicationContext();
		this.deviceInfo = new DeviceInfo(this.context);

		if (feedbackForm == null) {
			feedbackForm = createFeedbackForm(this.context);
		}

		PendingUploads.send(sessionContext.getFilesDir(), apiClient);

		if (currentSettings == null) {
			configureFeatures("");
		}

		feedbackForm.setEnabled(shakeEnabled);
	}

	public void setUserId(String userId) {
		userAttributes.setUserId(userId);
	}

	public void setLocation(Location location) {
		if (currentSettings != null
			&& locationTracker != null
			&& currentSettings.isLocationEnabled()) {

			locationTracker.setLocation(location);
			locationTracker.update();
		}
	}

	public void addAudioSample(AudioSample sample) {
		if (audioRecorder != null) {
			audioRecorder.addSample(sample);
		}
	}

	/**
	 * The tracker is created once; lifecycle callbacks are registered only on API 14 and above.
	 */
	private void initActivityCallbacks(Context context) {
		if (activityLifecycle == null) {
			activityLifecycle = new ActivityTracker(context, activityCallbacks);

			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
				Application application = (Application) context.getApplicationContext();
				application.registerActivityLifecycleCallbacks(activityLifecycle);
			}

		}
	}

	public boolean isDeviceSupported(Context context) {
		return supportChecker.isDeviceSupported(context);
	}

	public void setFloatOption(String key, String value, float defaultValue) {
		sdkOptions.setFloat(key, value, defaultValue);
	}

	/**
	 * Unlike initFeedback, this keeps an existing DeviceInfo and does not parse settings.
	 */
	public void initialize(Context context, String appToken) {
		this.appToken = appToken;
		this.initActivityCallbacks(context);

		this.context = context.getApplicationContext();
		if (this.deviceInfo == null) {
			this.deviceInfo = new DeviceInfo(this.context);
		}

		if (feedbackForm == null) {
			feedbackForm = createFeedbackForm(this.context);
		}

		PendingUploads.send(sessionContext.getFilesDir(), apiClient);
	}

	/**
	 * Null arguments throw, and a token different from one given earlier throws
	 * InvalidParameterException.
	 */
	public void enableCrashHandler(Context context, String appToken) {
		if (context == null) {
			throw new NullPointerException("Context cannot be null.");
		}

		if (appToken == null) {
			throw new NullPointerException("App token cannot be null.");
		}

		String previousToken = this.appToken;
		if (previousToken != null && !appToken.equals(previousToken)) {
			throw new InvalidParameterException("Given app token conflicts with previously provided one.");
		}

		this.context = context.getApplicationContext();
		this.appToken = appToken;

		// Pending crash reports are sent here only before any session token exists; startSession
		// sends them otherwise.
		if (session.getToken() == null) {
			if (deviceInfo == null) {
				deviceInfo = new DeviceInfo(this.context);
			}

			if (crashReporter == null) {
				crashReporter = new CrashReporter(apiClient, sessionContext.getFilesDir());
				crashReporter.sendPending();
			}
		}

		CrashHandler.install(this, CrashFolders.resolve(sessionContext.getFilesDir(), null));
	}

	public void triggerScreenshot() {
		if (screenshotTask != null) {
			screenshotTask.run();
		}
	}

	/**
	 * Without a screenshot task, the callback waits in pendingScreenshotCallback until
	 * installHooks creates one.
	 */
	public void setScreenshotCallback(Runnable callback) {
		if (screenshotTask != null) {
			screenshotTask.setCallback(callback);
		} else {
			pendingScreenshotCallback = callback;
		}
	}

	public void setCurrentScreen(String activity) {
		String previousActivity = currentScreen;

		// create event only if activity updated
		if (previousActivity == null
			|| !previousActivity.equals(activity)) {

			currentScreen = activity;

			Map<String, String> payload = new HashMap<String, String>(2);

			payload.put("name", activity);

			eventQueue.add(new Event(18, payload));
		}
	}

	public void setUserName(String username) {
		Map<String, String> payload = new HashMap<String, String>(1);
		payload.put("name", username);

		eventQueue.add(new Event(25, payload));
	}

	public boolean checkCustomAttribute(String key, String value) {
		return userAttributes.setAttribute(key, value);
	}

	public void logCustomEvent(String name, Map<String, Object> attributes) {
		userAttributes.logEvent(name, attributes);
	}

	public void logException(Throwable exception) {
		dataRecorder.logException(exception);
	}

	public void submitScreenshot(Bitmap screenshot) {
		if (screenshotTask != null) {
			screenshotTask.submit(screenshot);
		}
	}

	public void setLogEventFilter(LanviZa.LogEventFilter filter) {
		logEventFilter = filter;
	}

	public void addNetworkEvent(URI uri, String method, int responseCode, long startTime, long endTime,
								long bytesSent, long bytesReceived, String errorMessage) {
		// Dropped without an active session, because the timestamp is relative to the session
		// start.
		if (!sessionContext.isSessionActive()) {
			Log.d(Constants.TAG, "networkEvent can't be added, try to call LanviZa.begin() before");
			return;
		}

		Map<String, String> payload = new HashMap<String, String>(2);
		// errorCode is always "-1"; only errorMessage carries the failure.
		payload.put("errorCode", "-1");
		payload.put("errorMessage", errorMessage);
		payload.put("host", uri.getHost());
		payload.put("method", method);
		payload.put("received", String.valueOf(bytesReceived));
		payload.put("responseCode", String.valueOf(responseCode));
		payload.put("responseTime", String.valueOf(endTime - startTime));
		payload.put("sent", String.valueOf(bytesSent));
		payload.put("url", uri.toString());

		Event event = new Event(24, payload);
		// Event time in whole seconds from session start, for example a request starting 5,400 ms
		// in gives 5 by long division.
		event.setTimestamp((startTime - session.getStartTime()) / 1000);
		eventQueue.add(event);
	}

	/**
	 * A limit of -1 turns limiting off; otherwise the old limiter is cancelled before the new one
	 * starts, and reaching the limit stops the session.
	 */
	private void createSessionLimiter(Timer timer) {
		// if -1, background mode is disabled
		// otherwise, create background listener
		if (currentSettings.getMaxSessionDuration() != -1L) {
			if (sessionLimiter != null) {
				sessionLimiter.cancel();
			}

			sessionLimiter = new SessionLimiter(eventQueue, currentSettings, timer,
				sessionListeners, new SessionLimiter.Listener() {
				@Override
				public void onLimitReached() {
					stopSession();
				}
			});

			sessionLimiter.start();
		}
	}

	/**
	 * Sends the message through the same filters and encryption as captured log lines, stamped
	 * with the current time.
	 */
	public void logInfo(String tag, String message) {
		try {
			logListener.onLog(System.currentTimeMillis(), "V", tag, message);
		} catch (Throwable t) {
		}
	}

	public void addSecureViewTag(String tag) {
		secureViewIds.addTag(tag);
	}

	public void addSecureView(View view) {
		secureViewIds.addView(view);
	}

	void startSession(Context context, String sessionUrl, boolean forceNewSession) {
		// Returns at once while another start request is in flight; the gate is reopened by
		// serverCallback.onFinish or a fail response.
		if (!startAllowed) {
			logDebug("Can't call more than 1 startSession in parallel");
			return;
		}

		logDebug("Using LanviZa server endpoint: " + endpoint);
		// prevent more than one session to be started
		startAllowed = false;

		logDebug("Starting new session, " + this + ", previous session url = " + sessionUrl + ". 1.9.31");

		// Resets the session and flushes pending labels before any event of the new session is
		// queued.
		session.reset();

		sessionTagger.flush(eventQueue);

		this.context = context.getApplicationContext();

		dataRecorder.setContext(this.context);

		if (sessionUrl != null) {
			eventQueue.addEvent(18, "previousSessionUrl", sessionUrl);
		}

		// Uses the caller's context, not the application context stored above, so an activity
		// passed in becomes the first screen.
		setCurrentScreen(context.getClass().getName());

		if (sdkOptions.getBoolean("enableCrashReporter", true)) {
			CrashHandler.install(this, CrashFolders.resolve(sessionContext.getFilesDir(), null));
		} else {
			CrashHandler.uninstall();
		}

		// A new reporter is built on each start so it uses the current apiClient.
		crashReporter = new CrashReporter(apiClient, sessionContext.getFilesDir());
		crashReporter.sendPending();

		// always save cached options to session
		PendingUploads
			.send(sessionContext.getFilesDir(), apiClient);

		audioRecorder = new AudioRecorder(sessionContext);

		deviceInfo = new DeviceInfo(this.context);

		NetworkUtils.init(deviceInfo.connectivityManager, deviceInfo.wifiManager);

		eventSampler = new EventSampler();

		locationTracker =
			new LocationTracker(eventQueue, deviceInfo.locationManager);

		eventQueue.setCacheDir(sessionContext.getFilesDir());

		String cachedOptions = getCachedOptions(this.context);
		if (cachedOptions != null) {
			Log.d(Constants.TAG, "Cached options was found '" + cachedOptions + "'");
		}

		// Uses the features from the last server reply or the cached ones, so settings exist
		// before the server answers.
		configureFeatures(cachedOptions);
		refreshFeedbackForm();

		deviceMetadata = SessionMetadata.create(this.context, appToken,
			sessionContext,
			deviceInfo != null ? deviceInfo.packageManager : null,
			viewInfoProvider != null ? viewInfoProvider.getViewIds() : null);

		// Runs before the request is built so the key event is queued for the new session.
		if (encryptionSetup != null) {
			encryptionSetup.run();
		}

		// The same flag is passed twice here, while restartSession passes true and false.
		String url = deviceMetadata
			.buildStartRequest(this.context, sdkOptions, session, userAttributes, supportChecker, encryptor, forceNewSession,
				forceNewSession);
		apiClient.startSession(url, serverCallback);
	}

	boolean isStartAllowed() {
		return startAllowed;
	}

	/**
	 * Prefers the live session info; falls back to features cached on the device.
	 */
	private String getCachedOptions(Context context) {
		return sessionInfo != null ? sessionInfo.getFeatures()
			: SessionInfo.getCachedFeatures(context);
	}

	void saveSessionField(Context context, String field, String value) {
		SessionInfo.saveField(context, field, value);
	}

	String resolveEndpoint(Context context, String url) {
		return SessionInfo.resolveEndpoint(context, url);
	}

	private int getSessionSequence(Context context) {
		return sessionInfo != null ? sessionInfo.getSessionSequence()
			: SessionInfo.getCachedSessionSequence(context);
	}

	/**
	 * Requires deviceInfo and activityLifecycle to be set; default feedback options are created
	 * once and kept for later forms.
	 */
	private FeedbackForm createFeedbackForm(Context context) {
		FeedbackForm form = new FeedbackForm(activityLifecycle, sessionContext, context, deviceInfo.shakeSensorManager);
		if (feedbackOptions == null) {
			feedbackOptions = new FeedbackOptions.Builder().build();
		}

		form.setOptions(feedbackOptions);
		form.setVerifier(feedbackVerifier);
		return form;
	}

	/**
	 * True when each existing tracker runs; null trackers are skipped, and with none present the
	 * result is true.
	 */
	boolean isAllTrackersRunning() {
		boolean isUp = true;

		if (logReader != null) {
			isUp = logReader.isRunning();
		}

		if (heartbeatTask != null) {
			isUp = isUp && heartbeatTask.isRunning();
		}

		if (eventSampler != null) {
			isUp = isUp && eventSampler.isRunning();
		}

		synchronized (viewTrackers) {
			for (ViewTracking.Tracker tracker : viewTrackers) {
				isUp = isUp && tracker.isRunning();
			}
		}

		return isUp;
	}

	private String normalizeEndpoint(String url) {
		if (url.contains("http://")) {
			url = url.replace("http", "https");
		} else if (!url.contains("https")) {
			url = "https://" + url;
		}

		if (!url.endsWith("/")) {
			url += "/";
		}

		if (!url.contains("services")) {
			url += "services/";
		}

		return url;
	}

	void unregisterCallbacks() {
		if (context != null) {
			Application application = (Application) context
				.getApplicationContext();
			application
				.unregisterActivityLifecycleCallbacks(activityLifecycle);
		}
	}

	public void addSessionListener(SessionStateListener listener) {
		if (sessionListeners.contains(listener)) {
			return;
		}

		sessionListeners.add(listener);
	}

	public void attachFile(File file) {
		dataRecorder.attachFile(file);
	}

	/**
	 * Compares the simple class name, so any activity class named AutoUpdateActivity matches.
	 */
	private boolean isAutoUpdateActivity(Activity activity) {
		if ((activity != null)
			&& (activity.getClass()
			.getSimpleName()
			.contentEquals("AutoUpdateActivity"))) {
			return true;
		}
		return false;
	}

	private boolean hasPermission(Context context,
								  String permission) {
		if (context == null) {
			logDebug("Can't check if " + permission
				+ " exist, context is null");
			return false;
		}
		return context
			.checkCallingOrSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
	}

	/**
	 * Called when the auto updater finishes; it uses the same gate as startSession, sends a start
	 * request with fixed flags, then queues the encryption setup and an event carrying the code.
	 */
	private void restartSession(int code) {
		if (!startAllowed) {
			logDebug("Can't call more than 1 startSession in parallel");
			return;
		}

		startAllowed = false;
		logDebug("Restarting Session With No Upgrade");
		String url = deviceMetadata.buildStartRequest(context, sdkOptions, session, userAttributes,
			supportChecker, encryptor,
			true, false);
		apiClient.startSession(url, serverCallback);

		if (encryptionSetup != null) {
			encryptionSetup.run();
		}

		eventQueue.add(new AutoUpdateEvent(code));
	}

}
