package com.lanviza;

/**
 * Receives the answer of SessionController.checkDistributionStatus, on the main thread.
 */
public interface DistributionStatusListener {

	/**
	 * This app build may run for this device and tester.
	 */
	void onDistributionEnabled();

	/**
	 * The server stopped this build for this device or tester; the message is its reason, or null.
	 */
	void onDistributionDisabled(String message);

	/**
	 * No answer: the server was not reached, refused the request or answered something else.
	 */
	void onDistributionCheckFailed(Throwable error);
}
