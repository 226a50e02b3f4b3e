package com.lanviza;

/**
 * Options of the feedback form: whether the e-mail field shows, and the result callback.
 */
public class FeedbackOptions {

	private final Callback callback;

	private FeedbackOptions(Callback callback) {
		this.callback = callback;
	}

	public Callback getCallback() {
		return callback;
	}

	public boolean isEmailVisible() {
		return true;
	}

	/**
	 * Told how the feedback screen ended. Every failure is reported with code 1.
	 */
	public interface Callback {

		void onFeedbackCancelled();

		void onFeedbackSent(FeedbackContent content);

		void onFeedbackFailed(int code, FeedbackContent content);
	}

	public static class Builder {

		private Callback callback;

		/**
		 * The app's callback; without one the options carry a callback that does nothing, since the
		 * screen calls it unchecked.
		 */
		public Builder setCallback(Callback callback) {
			this.callback = callback;
			return this;
		}

		public FeedbackOptions build() {
			if (callback != null) {
				return new FeedbackOptions(callback);
			}
			return new FeedbackOptions(new Callback() {
				@Override
				public void onFeedbackCancelled() {
				}

				@Override
				public void onFeedbackSent(FeedbackContent content) {
				}

				@Override
				public void onFeedbackFailed(int code, FeedbackContent content) {
				}
			});
		}
	}
}
