package com.lanviza.activities;

import android.content.Context;

import java.lang.ref.WeakReference;
import java.util.HashMap;

/**
 * Upload task of the feedback screen. It keeps its own copy of the form fields and screenshot for
 * retries; the retry itself is the feedback issue's.
 */
class FeedbackUploadTask extends ProvideFeedbackActivity.UploadTask {

	final WeakReference<Context> contextRef;

	final HashMap<String, String> formFields;

	final byte[] screenshotBytes;

	final ProvideFeedbackActivity.UploadCallback callback;

	FeedbackUploadTask(ProvideFeedbackActivity activity, HashMap<String, String> formFields, byte[] screenshotBytes,
					   ProvideFeedbackActivity.UploadCallback callback) {
		activity.super(formFields, screenshotBytes);
		this.contextRef = new WeakReference<Context>(activity);
		this.formFields = formFields;
		this.screenshotBytes = screenshotBytes;
		this.callback = callback;
	}

	@Override
	public void retry() {
	}
}
