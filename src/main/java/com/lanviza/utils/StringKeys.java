/*
 * Each constant's text is the key its writer and reader share, so changing a value orphans
 * anything already stored or sent under the old text. All key texts are distinct, so any of them
 * can share one bundle or JSON object.
 */
package com.lanviza.utils;

/**
 * Keys of bundles, stored values, labels and response fields, plus a few fixed texts.
 */
public class StringKeys {

	public static final String REDIRECT_FIELD = "redirectField";
	public static final String REDIRECT_VALUE = "redirectValue";
	public static final String FEEDBACK_OPTIONS = "feedbackOptions";
	public static final String VIDEO_ENABLED = "videoEnabled";
	public static final String FEEDBACK_VERIFIER = "feedbackVerifier";
	public static final String STATE_HOLDER = "stateHolder";
	public static final String SCREEN_NAME = "screenName";
	public static final String SCREENSHOT = "screenshot";
	public static final String UPLOADER = "uploader";
	/**
	 * A separate key from UTC_TIMESTAMP, so both times can travel together.
	 */
	public static final String TIMESTAMP = "timestamp";
	public static final String UTC_TIMESTAMP = "utcTimestamp";
	public static final String USER_ID = "userId";
	public static final String SESSION_ATTRIBUTES = "sessionAttributes";
	/**
	 * Not the same key as STORED_SESSION_TOKEN below; the two texts keep separate values.
	 */
	public static final String SESSION_TOKEN = "sessionToken";
	public static final String SESSION_RESUMABLE = "sessionResumable";
	public static final String TOKEN = "token";
	public static final String API_KEY = "apiKey";
	public static final String PLATFORM = "platform";
	public static final String BUNDLE_VERSION = "bundleVersion";
	public static final String BUNDLE_SHORT_VERSION = "bundleShortVersion";
	public static final String BUNDLE_DISPLAY_NAME = "bundleDisplayName";
	public static final String BUNDLE_IDENTIFIER = "bundleIdentifier";
	public static final String TESTER_ID = "testerId";
	public static final String DEVICE_DATA = "deviceData";
	/**
	 * Distinct from BUNDLE_IDENTIFIER despite the similar name: "bundleId" and "bundleIdentifier"
	 * are two keys.
	 */
	public static final String BUNDLE_ID = "bundleId";
	public static final String SDK_VERSION = "sdkVersion";
	public static final String FILL_FORM_MESSAGE = "fillFormMessage";
	public static final String SENDING_MESSAGE = "sendingMessage";
	public static final String THANKS_MESSAGE = "thanksMessage";
	public static final String RECORDING_TITLE = "recordingTitle";
	public static final String RECORDING_MESSAGE = "recordingMessage";
	public static final String START_NOW_LABEL = "startNowLabel";
	public static final String CANCEL_LABEL = "cancelLabel";
	public static final String USER_NAME = "userName";
	public static final String REPORTER_EMAIL = "reporterEmail";
	public static final String STORED_SESSION_TOKEN = "storedSessionToken";
	public static final String EMAIL_HINT = "emailHint";
	public static final String FEEDBACK_HINT = "feedbackHint";
	public static final String SCREENSHOT_THUMBNAIL = "screenshotThumbnail";
	public static final String EDIT_SCREENSHOT = "editScreenshot";
	public static final String REMOVE_SCREENSHOT = "removeScreenshot";
	public static final String TAKE_SCREENSHOT = "takeScreenshot";
	public static final String TAKE_SCREEN_RECORDING = "takeScreenRecording";
	public static final String VIDEO_RECORDED = "videoRecorded";
	/**
	 * LocalizedText.getText looks up a string resource named by such a key, so renaming the text
	 * drops an app's override of that label and falls back to the default.
	 */
	public static final String SEND_LABEL = "sendLabel";
	public static final String CLOSE_LABEL = "closeLabel";
	public static final String DONE_LABEL = "doneLabel";

	/**
	 * These three are the texts themselves, not keys to look anything up with.
	 */
	public static final String TOAST_MESSAGE = "Feedback will be sent later";
	public static final String FEEDBACK_CANCELLED = "Feedback cancelled";
	public static final String FEEDBACK_SENT = "Feedback sent";
}
