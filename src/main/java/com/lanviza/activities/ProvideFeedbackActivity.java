/*
 * Shows a feedback form built from a map that BundleStore holds under an id passed in the
 * launching intent, then either uploads the feedback or finishes with a result for the caller.
 * onCreate copies the options, screenshot, tokens and uploader out of that map and builds a
 * FeedbackView, which reports user actions back through FeedbackListener. Cancel, back, screenshot
 * and video requests write a FeedbackResult into the shared FeedbackStateHolder, call the
 * cancelled callback and finish. Submitting verifies the form and posts it through the Uploader,
 * and UploadTask reports the outcome and retries on failure. The form text, the reporter email and
 * a session token persist between launches through LocalizedText.
 */
package com.lanviza.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;

import com.lanviza.FeedbackContent;
import com.lanviza.FeedbackOptions;
import com.lanviza.FeedbackVerifier;
import com.lanviza.LogTags;
import com.lanviza.activities.feedback.FeedbackListener;
import com.lanviza.activities.feedback.ui.FeedbackView;
import com.lanviza.feedback.storage.RequestBuilder;
import com.lanviza.library.http.HttpCallback;
import com.lanviza.library.http.HttpRequest;
import com.lanviza.localization.Translations;
import com.lanviza.localization.TranslationsLoader;
import com.lanviza.network.rest.Uploader;
import com.lanviza.utils.ActivityHelper;
import com.lanviza.utils.BundleStore;
import com.lanviza.utils.DialogUtils;
import com.lanviza.utils.ImageUtils;
import com.lanviza.utils.LocalizedText;
import com.lanviza.utils.StringKeys;

import java.io.ByteArrayInputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

public class ProvideFeedbackActivity extends Activity implements FeedbackListener {

    /**
     * English defaults for the recording consent dialog, used when LocalizedText has no value
     * under the matching key.
     */
    private static final String sessionTitle = "Session recording";
    private static final String sessionMessage = "By clicking \"start now\" you will start the recording of your usage for quality assurance purposes. If you do not wish to record, please click cancel.";

    private static final String startLabel = "Start Now";
    private static final String cancelLabel = "Cancel";

    /**
     * Static, so it is shared by every instance: true between onResume and onPause.
     */
    public static boolean sessionActive = false;

    /**
     * A copy of the stored map, kept so that submitFeedback can read the platform and bundle
     * metadata later.
     */
    private Map<String, Object> bundle;
    private FeedbackStateHolder stateHolder;
    /**
     * Set in onCreate. It decides whether a submit sends the session token and whether a
     * screenshot request keeps the token for the next launch.
     */
    private boolean sessionResumable = false;

    private JSONObject sessionAttributes;
    private FeedbackContent feedbackContent;
    private String screenName = "";
    private float timestamp;
    private float utcTimestamp;
    private String userId;
    private FeedbackOptions.Callback feedbackCallback;
    private String apiKey;
    private String sessionToken;
    private String token;
    private Boolean videoEnabled = false;
    private Bitmap screenshot;
    /**
     * True when the width is not greater than the height: 1080x1920 and a square shot both count
     * as portrait, 1920x1080 does not. onPreview uses it to lock the orientation.
     */
    private boolean portrait = true;
    private FeedbackOptions feedbackOptions;
    private FeedbackView feedbackView;
    private ProgressDialog progressDialog;
    private FeedbackVerifier feedbackVerifier;
    private Uploader uploader;
    private Translations localizer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Loaded first because the view and every fallback text below go through it.
        localizer = TranslationsLoader.load(this);

        ActivityHelper.setup(this);
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        // finishUpload checks this for null to decide whether to swap the progress dialog for the
        // thank-you dialog.
        progressDialog = null;

        int bundleId = extractBundleId(getIntent());

        // The map is read and then removed, so it is used only once. A relaunch with the same id,
        // or the -1 id from extractBundleId, finds nothing.
        Map<String, Object> tmpBundle = BundleStore.getInstance().get(bundleId);
        BundleStore.getInstance().remove(bundleId);

        Log.d(LogTags.TAG, "PFA bundleId = " + bundleId);
        // Without a map the activity finishes at once, with no callback and no state set.
        if (tmpBundle == null) {
            Log.d(LogTags.TAG, "PFA bundle is empty");
            finish();
            return;
        }

        bundle = new HashMap<String, Object>(tmpBundle);

        // The options, timestamp and UTC timestamp must be in the map: the options are
        // dereferenced and the Float values are unboxed, so a missing one throws.
        feedbackOptions = (FeedbackOptions) tmpBundle.get(StringKeys.FEEDBACK_OPTIONS);
        videoEnabled = (Boolean) tmpBundle.get(StringKeys.VIDEO_ENABLED);
        feedbackCallback = feedbackOptions.getCallback();
        feedbackVerifier = (FeedbackVerifier) tmpBundle.get(StringKeys.FEEDBACK_VERIFIER);
        stateHolder = (FeedbackStateHolder) tmpBundle.get(StringKeys.STATE_HOLDER);
        screenName = (String) tmpBundle.get(StringKeys.SCREEN_NAME);
        screenshot = (Bitmap) tmpBundle.get(StringKeys.SCREENSHOT);
        uploader = (Uploader) tmpBundle.get(StringKeys.UPLOADER);
        timestamp = (Float) tmpBundle.get(StringKeys.TIMESTAMP);
        utcTimestamp = (Float) tmpBundle.get(StringKeys.UTC_TIMESTAMP);
        userId = (String) tmpBundle.get(StringKeys.USER_ID);
        // Optional entries are read only when their key is present, so these fields stay null
        // otherwise.
        if (tmpBundle.containsKey(StringKeys.SESSION_ATTRIBUTES)) {
            sessionAttributes = (JSONObject) tmpBundle.get(StringKeys.SESSION_ATTRIBUTES);
        }
        if (tmpBundle.containsKey(StringKeys.SESSION_TOKEN)) {
            sessionToken = (String) tmpBundle.get(StringKeys.SESSION_TOKEN);
        }

        boolean storedSessionTokenAvailable = false;

        // With no token in the map, the stored token is used and the flag is set. Otherwise the
        // flag records whether a non-empty token is stored, e.g. map token "x" and stored "" gives
        // false.
        if (TextUtils.isEmpty(sessionToken)) {
            sessionToken = getStoredSessionToken();
            storedSessionTokenAvailable = true;
        } else {
            String storedToken = getStoredSessionToken();
            storedSessionTokenAvailable = storedToken != null && !storedToken.isEmpty();
        }

        // The map's flag is OR-ed with the stored flag. A map value of false with a stored token
        // "abc" still gives true.
        if (tmpBundle.containsKey(StringKeys.SESSION_RESUMABLE)) {
            sessionResumable = (Boolean) tmpBundle.get(StringKeys.SESSION_RESUMABLE) || storedSessionTokenAvailable;
        } else {
            sessionResumable = storedSessionTokenAvailable;
        }
        if (tmpBundle.containsKey(StringKeys.TOKEN)) {
            token = (String) tmpBundle.get(StringKeys.TOKEN);
        }
        if (tmpBundle.containsKey(StringKeys.API_KEY)) {
            apiKey = (String) tmpBundle.get(StringKeys.API_KEY);
        }

        if (screenshot != null) {
            portrait = screenshot.getWidth() <= screenshot.getHeight();
        }

        String reporterEmail = getReporterEmail();
        String savedText = getSavedText();
        // The last two flags say whether there is no screenshot and whether no session can be
        // resumed (no token or not resumable).
        feedbackView = new FeedbackView(this, localizer, feedbackOptions, reporterEmail, savedText, screenshot,
                RequestBuilder.forApiKey(apiKey), videoEnabled, screenshot == null, sessionToken == null || !sessionResumable, this);

        setContentView(feedbackView);
    }

    /**
     * Returns -1 when the intent, its extras or the BUNDLE_ID key is missing.
     */
    private int extractBundleId(Intent intent) {
        if (intent == null) {
            Log.d(LogTags.TAG, "PFA no intent");
            return -1;
        }

        Bundle parameters = intent.getExtras();
        if (parameters == null) {
            Log.d(LogTags.TAG, "PFA no extras");
            return -1;
        }

        return parameters.getInt(StringKeys.BUNDLE_ID, -1);
    }

    @Override
    protected void onPause() {
        super.onPause();

        sessionActive = false;
    }

    @Override
    protected void onResume() {
        super.onResume();

        sessionActive = true;
    }

    @Override
    public void onBackPressed() {
        // While a preview is showing, back only closes it and releases the orientation lock set in
        // onPreview. A second back cancels.
        if (feedbackView.isPreviewShowing()) {
            feedbackView.hidePreview();
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
            return;
        }

        // Clearing the saved text and the stored session token makes the next launch start with an
        // empty form and no resumable session.
        clearSavedText();
        clearSavedSession();
        stateHolder.setState(FeedbackResult.CANCELED);
        notifyCancelledAndFinish();
    }

    @Override
    public void onCancel(View view) {
        clearSavedText();
        clearSavedSession();
        stateHolder.setState(FeedbackResult.CANCELED);
        notifyCancelledAndFinish();
    }

    /**
     * The field from getNameField is stored as the saved text. The email is stored only when it is
     * non-empty (see saveUserEmail).
     */
    private void saveFormFields() {
        saveUserEmail(feedbackView.getEmailField().getText().toString().trim());
        saveText(feedbackView.getNameField().getText().toString().trim());
    }

    @Override
    public void onScreenshotRequested() {
        // The state is set before the cancelled callback, so the holder already reads
        // REQUESTING_SCREENSHOT when the caller is notified.
        stateHolder.setState(FeedbackResult.REQUESTING_SCREENSHOT);

        saveFormFields();
        // The session token is kept only when resumable, so that the next launch picks it up
        // through getStoredSessionToken.
        if (sessionResumable) {
            saveSessionToken(sessionToken);
        }

        notifyCancelledAndFinish();
    }

    @Override
    public void onRecordVideo() {
        // Nothing happens unless the user confirms the consent dialog. Unlike a screenshot
        // request, no session token is saved here.
        showRecordingConsent(this, new Runnable() {
            @Override
            public void run() {
                stateHolder.setState(FeedbackResult.REQUESTING_VIDEO);
                saveFormFields();
                notifyCancelledAndFinish();
            }
        });
    }

    @Override
    public void onSubmit(View view) {
        submitFeedback();
    }

    @Override
    public void onPreview(View view) {
        // A preview needs a screenshot. The orientation is locked to match the shot so that the
        // preview is not rotated.
        if (screenshot == null) {
            return;
        }
        feedbackView.showPreview();
        if (portrait) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
        }
        hideKeyboard();
    }

    @Override
    public void onDeleteScreenshot() {
        // submitFeedback reads the screenshot back from the view, so clearing it in the view is
        // what keeps it out of the upload.
        screenshot = null;
        feedbackView.setScreenshot(null);
    }

    @Override
    public void onPreviewClosed() {
        feedbackView.resumeEditing();
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
    }

    @Override
    public void onCloseScreenshot() {
        feedbackView.hidePreview();
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
    }

    /**
     * Cancel, back, screenshot and video requests all end here. Only the state in stateHolder
     * tells them apart.
     */
    private void notifyCancelledAndFinish() {
        Log.d(LogTags.TAG, StringKeys.FEEDBACK_CANCELLED);
        feedbackCallback.onFeedbackCancelled();
        finish();
    }

    private void submitFeedback() {
        hideKeyboard();

        String text = feedbackView.getNameField().getText().toString().trim();
        String email = feedbackView.getEmailField().getText().toString().trim();
        feedbackContent = new FeedbackContent(text, email, timestamp);

        // The default verifier is used unless the map supplied a custom one.
        FeedbackVerifier verifier = new DefaultFeedbackVerifier(feedbackOptions);
        if (feedbackVerifier != null) {
            Log.v(LogTags.TAG, "Using custom feedbackVerifier: " + feedbackVerifier);
            verifier = feedbackVerifier;
        }
        // On failure the verifier's message is used, or else a localized fallback. The dialog is
        // shown only while the activity is not finishing, and submit is re-enabled so the user can
        // correct the form.
        if (!verifier.verifyFeedback(feedbackContent)) {
            String errorMessage = verifier.getVerificationFailedMessage();
            if (errorMessage == null) {
                errorMessage = LocalizedText.getText(this, StringKeys.FILL_FORM_MESSAGE, localizer.translate("Please fill in the form"));
            }

            Log.v(LogTags.TAG, "Will display error message: " + errorMessage);

            final AlertDialog.Builder builder = DialogUtils.createBuilder(this);
            builder.setMessage(errorMessage);
            builder.setCancelable(true);
            final AlertDialog dialog = builder.create();
            if (!isFinishing()) {
                dialog.show();
            }

            feedbackView.enableSubmit();
        } else {
            // On success the email is kept for next time, but the saved text and stored session
            // token are cleared before the upload starts.
            saveUserEmail(email);
            clearSavedText();
            clearSavedSession();

            progressDialog = DialogUtils.createProgress(this);
            progressDialog.setIndeterminate(true);
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progressDialog.setTitle(LocalizedText.getText(this, StringKeys.SENDING_MESSAGE, localizer.translate("Sending feedback...")));
            progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            progressDialog.setProgressNumberFormat(null);
            // Cancelling the progress dialog, for example with back, goes through cancelListener,
            // which marks the result CANCELED and finishes.
            progressDialog.setOnCancelListener(cancelListener);
            progressDialog.setCancelable(true);
            progressDialog.show();

            // These fields also go to the upload task, which can rebuild the request for a retry.
            // Entries missing from the map are put as null.
            final HashMap<String, String> content = new HashMap<String, String>();
            content.put("timestamp", String.valueOf(feedbackContent.getTimestamp()));
            content.put("utcTimestamp", String.valueOf(utcTimestamp));
            content.put("text", feedbackContent.getText());
            content.put("reporterEmail", feedbackContent.getEmail());
            content.put("screenName", screenName);
            content.put("screenshotDisabledByUser", feedbackView.isScreenshotDisabled() ? "true" : "false");
            content.put("token", token);
            content.put("userId", userId);
            content.put("sessionAttributes", sessionAttributes.toString());

            content.put("platform", (String) bundle.get(StringKeys.PLATFORM));
            content.put("bundleVersion", (String) bundle.get(StringKeys.BUNDLE_VERSION));
            content.put("bundleShortVersion", (String) bundle.get(StringKeys.BUNDLE_SHORT_VERSION));
            content.put("bundleDisplayName", (String) bundle.get(StringKeys.BUNDLE_DISPLAY_NAME));
            content.put("bundleIdentifier", (String) bundle.get(StringKeys.BUNDLE_IDENTIFIER));
            content.put("testerId", (String) bundle.get(StringKeys.TESTER_ID));
            content.put("deviceData", (String) bundle.get(StringKeys.DEVICE_DATA));
            content.put(StringKeys.SDK_VERSION, "20200309-0bd7dda-1.9.31");

            final HttpRequest request = new HttpRequest(content);
            // The screenshot is re-read from the view and attached only when the user has not
            // disabled it and ImageUtils returns bytes.
            screenshot = feedbackView.getScreenshot();
            byte[] screenshotBytes = null;
            if (!feedbackView.isScreenshotDisabled() && screenshot != null) {
                screenshotBytes = ImageUtils.toBytes(screenshot);
                if (screenshotBytes != null) {
                    request.addFile("screenshot", new ByteArrayInputStream(screenshotBytes));
                }
            }

            boolean resume = false;
            // A session is resumed only when it is both resumable and has a token.
            if (sessionResumable) {
                if (sessionToken != null) {
                    resume = true;
                }
            }

            // Each branch sends the request once right away. It also gives the upload task a
            // callback that resends the same request with whatever task it is handed. The session
            // branch also puts the token into the form fields.
            if (resume) {
                request.addField("sessionToken", sessionToken);
                content.put("sessionToken", sessionToken);
                uploader.sendWithSessionToken(request, createUploadTask(content, screenshotBytes, new UploadCallback() {
                    @Override
                    public void onUploadCreated(UploadTask uploadTask) {
                        uploader.sendWithSessionToken(request, uploadTask);
                    }
                }));
            } else {
                request.addField("token", token);
                uploader.sendWithToken(request, createUploadTask(content, screenshotBytes, new UploadCallback() {
                    @Override
                    public void onUploadCreated(UploadTask uploadTask) {
                        uploader.sendWithToken(request, uploadTask);
                    }
                }));
            }
        }
    }

    /**
     * Runs when the user cancels the progress dialog. It dismisses it and ends the activity as
     * cancelled.
     */
    private DialogInterface.OnCancelListener cancelListener = new DialogInterface.OnCancelListener() {
        @Override
        public void onCancel(DialogInterface dialog) {
            dialog.dismiss();
            stateHolder.setState(FeedbackResult.CANCELED);
            notifyCancelledAndFinish();
        }
    };

    /**
     * The form fields and screenshot bytes are handed over so that the task can build a pending
     * request if sending fails.
     */
    private UploadTask createUploadTask(final HashMap<String, String> formFields, final byte[] screenshotBytes, final UploadCallback callback) {
        return new FeedbackUploadTask(this, formFields, screenshotBytes, callback);
    }

    /**
     * Any failure, such as a null service or a missing window token, is ignored, so submit and
     * preview go on regardless.
     */
    private void hideKeyboard() {
        try {
            InputMethodManager inputManager =
                    (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            inputManager.hideSoftInputFromWindow(feedbackView.getNameField().getWindowToken(), 0);
        } catch (Exception t) {
            // ignored
        }
    }

    /**
     * The saved text is kept under the USER_NAME key, with an empty default.
     */
    private String getSavedText() {
        return LocalizedText.getText(this, StringKeys.USER_NAME, "");
    }

    private String getReporterEmail() {
        String savedEmail = LocalizedText.load(this, StringKeys.REPORTER_EMAIL);
        if (TextUtils.isEmpty(savedEmail)) {
            if (!TextUtils.isEmpty(userId) && userId.contains("@")) {
                savedEmail = userId;
            }
        }

        if (TextUtils.isEmpty(savedEmail)) {
            if (sessionAttributes != null) {
                savedEmail = sessionAttributes.optString("email", "");
                if (!savedEmail.contains("@")) {
                    savedEmail = "";
                }
            }
        }

        return savedEmail;
    }

    private void saveText(String text) {
        // Null is stored as empty text.
        if (text == null) {
            text = "";
        }
        LocalizedText.store(this, StringKeys.USER_NAME, text);
    }

    private void saveUserEmail(String email) {
        // An empty field does not overwrite a previously stored email.
        if (TextUtils.isEmpty(email)) {
            return;
        }
        LocalizedText.store(this, StringKeys.REPORTER_EMAIL, email);
    }

    /**
     * Maps an empty stored value to null. LocalizedText.load must return non-null here, because
     * isEmpty is called on its result.
     */
    private String getStoredSessionToken() {
        String savedToken = LocalizedText.load(this, StringKeys.STORED_SESSION_TOKEN);
        return savedToken.isEmpty() ? null : savedToken;
    }

    /**
     * Storing empty text is how the saved text is cleared.
     */
    private void clearSavedText() {
        saveText("");
    }

    private void clearSavedSession() {
        LocalizedText.clear(this, StringKeys.STORED_SESSION_TOKEN);
    }

    private void saveSessionToken(String token) {
        // Not saving empty.
        if (token == null || token.isEmpty()) {
            // not saving empty
            return;
        }

        LocalizedText.store(this, StringKeys.STORED_SESSION_TOKEN, token);
    }

    //====================================
    // Nested
    //====================================

    interface UploadCallback {
        /**
         * Called with the task that the caller should pass to the next send of the same request.
         */
        void onUploadCreated(UploadTask uploadTask);
    }

    /**
     * The values written into FeedbackStateHolder to tell the caller how the activity ended.
     */
    public enum FeedbackResult {
        DONT_CARE,
        CANCELED,
        SENT,
        REQUESTING_SCREENSHOT,
        REQUESTING_VIDEO;

        /**
         * Enum.valueOf throws IllegalArgumentException for an unknown name and
         * NullPointerException for null.
         */
        public static FeedbackResult fromName(String name) {
            return Enum.valueOf(FeedbackResult.class, name);
        }
    }

    /**
     * The same instance comes in through the map, so whoever put it there sees every state set
     * here.
     */
    public static class FeedbackStateHolder {
        private FeedbackResult state;

        public FeedbackStateHolder(FeedbackResult state) {
            this.state = state;
        }

        public void setState(FeedbackResult state) {
            this.state = state;
        }

        public FeedbackResult getState() {
            return state;
        }
    }

    /**
     * Tracks one upload. sending is true between onStart and completion, and pendingRequest holds
     * the request built after the first failure.
     */
    abstract class UploadTask extends HttpCallback {

        private boolean sending = false;
        private final HashMap<String, String> formFields;
        private final byte[] screenshotBytes;
        private RequestBuilder.PendingRequest pendingRequest;

        UploadTask(HashMap<String, String> formFields, byte[] screenshotBytes) {
            this.formFields = formFields;
            this.screenshotBytes = screenshotBytes;
        }

        private void finishUpload(boolean success) {
            // The title-bar progress indicator turned on in onStart is turned off on every
            // completion.
            getWindow().setFeatureInt(Window.FEATURE_INDETERMINATE_PROGRESS, Window.PROGRESS_VISIBILITY_OFF);
            // The pending request is created only once, so repeated failures keep reusing the
            // first one.
            if (!success && pendingRequest == null) {
                pendingRequest = RequestBuilder.create(formFields, screenshotBytes,
                        apiKey);
            }
            // Only the first completion while the progress dialog is up replaces it with the
            // thank-you dialog and schedules the finish. Later completions find progressDialog
            // null and skip this.
            if (progressDialog != null) {
                DialogUtils.dismiss(progressDialog);
                progressDialog = null;
                final AlertDialog.Builder builder = DialogUtils.createBuilder(ProvideFeedbackActivity.this);
                builder.setMessage(LocalizedText.getText(ProvideFeedbackActivity.this, StringKeys.THANKS_MESSAGE, localizer.translate("Thank you for your feedback")));
                final AlertDialog dialog = builder.create();
                if (!isFinishing()) {
                    dialog.show();
                }

                Log.d(LogTags.TAG, StringKeys.FEEDBACK_SENT);

                // After 2.5 seconds the result is marked SENT and the activity finishes, unless it
                // is already finishing. The timer's thread ends with its one task.
                final Timer timer = new Timer();
                timer.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        if (!isFinishing()) {
                            DialogUtils.dismiss(dialog);
                            stateHolder.setState(FeedbackResult.SENT);
                            finish();
                        }
                        timer.cancel();
                    }
                }, 2500);
            }
            // sending is cleared before retry() so that the retry starts from a clean state. A
            // success cancels any pending request left by an earlier failure.
            sending = false;
            if (!success) {
                Log.d(LogTags.TAG, "Retrying sending feedback");
                retry();
            } else if (pendingRequest != null) {
                pendingRequest.cancel();
                pendingRequest = null;
            }
        }

        /**
         * Supplied by the subclass that createUploadTask returns, and called after each failed
         * upload.
         */
        public abstract void retry();

        @Override
        public void onStart() {
            super.onStart();
            getWindow().setFeatureInt(Window.FEATURE_INDETERMINATE_PROGRESS, Window.PROGRESS_VISIBILITY_ON);
            sending = true;
        }

        /**
         * True until a failure has created a pending request.
         */
        public boolean isSessionMissing() {
            return pendingRequest == null;
        }

        public boolean isSending() {
            return sending;
        }

        @Override
        public void onSuccess(String response) {
            super.onSuccess(response);
            // The UI is finished off before the sent callback is called with the submitted
            // content.
            finishUpload(true);
            feedbackCallback.onFeedbackSent(feedbackContent);
        }

        @Override
        public void onFailure(Throwable e, String response) {
            super.onFailure(e, response);
            // The retry starts before the failure callback, which is called with code 1.
            finishUpload(false);
            feedbackCallback.onFeedbackFailed(1, feedbackContent);
        }
    }

    //====================================
    // Class methods
    //====================================

    private static void showRecordingConsent(Activity context, final Runnable onConfirm) {
        // Title, message and labels come from LocalizedText, with the English constants above as
        // defaults. Only the positive button runs onConfirm. Cancel and dismissal leave the form
        // as it is.
        DialogUtils.createBuilder(context)
                .setTitle(LocalizedText.getText(context, StringKeys.RECORDING_TITLE, sessionTitle))
                .setMessage(LocalizedText.getText(context, StringKeys.RECORDING_MESSAGE, sessionMessage))
                .setCancelable(true)
                .setIcon(android.R.drawable.ic_popup_sync)

                .setPositiveButton(LocalizedText.getText(context, StringKeys.START_NOW_LABEL, startLabel),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                onConfirm.run();
                            }
                        })

                .setNegativeButton(LocalizedText.getText(context, StringKeys.CANCEL_LABEL, cancelLabel),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                DialogUtils.dismiss(dialog);
                            }
                        })

                .create()
                .show();
    }
}
