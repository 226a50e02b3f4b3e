package com.lanviza.activities;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.lang.ref.WeakReference;
import java.util.HashMap;

/**
 * Upload task of the feedback screen. After a failure it hands itself over to be sent again, up to
 * MAX_RETRIES times, then tells the user that the stored feedback will be sent later.
 */
class FeedbackUploadTask extends ProvideFeedbackActivity.UploadTask {

	static final int MAX_RETRIES = 2;

	final WeakReference<Context> contextRef;

	final ProvideFeedbackActivity.UploadCallback callback;

	private int retries = 0;

	FeedbackUploadTask(ProvideFeedbackActivity activity, HashMap<String, String> formFields, byte[] screenshotBytes,
					   ProvideFeedbackActivity.UploadCallback callback) {
		activity.super(formFields, screenshotBytes);
		this.contextRef = new WeakReference<Context>(activity.getApplicationContext());
		this.callback = callback;
	}

	/**
	 * The same task is handed over, so its pending request is reused and removed on success.
	 */
	@Override
	public void retry() {
		if (isSending()) {
			return;
		}
		if (retries++ < MAX_RETRIES) {
			callback.onUploadCreated(this);
		} else {
			new Handler(Looper.getMainLooper()).post(new ShowToastTask(this));
		}
	}
}
