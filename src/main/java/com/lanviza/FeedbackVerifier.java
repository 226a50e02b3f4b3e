package com.lanviza;

/**
 * Checks a feedback before it is uploaded.
 */
public interface FeedbackVerifier {

	boolean verifyFeedback(FeedbackContent content);

	/**
	 * May be null; the screen then shows its generic prompt.
	 */
	String getVerificationFailedMessage();
}
