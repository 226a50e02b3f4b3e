package com.lanviza.activities.feedback;

import android.app.Activity;
import android.view.View;

import com.lanviza.localization.Translations;

/**
 * The bar fixed above the feedback form; hands the form's actions to the listener.
 */
public class FeedbackController extends View {

	private final FeedbackListener listener;

	public FeedbackController(Activity activity, Translations translations, FeedbackListener listener) {
		super(activity);
		this.listener = listener;
	}

	public void editScreenshot(View view) {
		listener.onPreview(view);
	}

	public void takeScreenshot() {
		listener.onScreenshotRequested();
	}

	public void recordScreen() {
		listener.onRecordVideo();
	}

	public void onScreenshotRemoved() {
		listener.onDeleteScreenshot();
	}
}
