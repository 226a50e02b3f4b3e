package com.lanviza.activities;

import android.text.TextUtils;

import com.lanviza.FeedbackContent;
import com.lanviza.FeedbackOptions;
import com.lanviza.FeedbackVerifier;

/**
 * The verifier used unless the caller hands in one: refuses empty feedback text.
 */
class DefaultFeedbackVerifier implements FeedbackVerifier {

	DefaultFeedbackVerifier(FeedbackOptions options) {
	}

	@Override
	public boolean verifyFeedback(FeedbackContent content) {
		return !TextUtils.isEmpty(content.getText());
	}

	@Override
	public String getVerificationFailedMessage() {
		return null;
	}
}
