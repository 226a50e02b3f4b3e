package com.lanviza.activities.feedback;

import android.view.View;

/**
 * User actions of the feedback form, implemented by ProvideFeedbackActivity.
 */
public interface FeedbackListener {

	void onCancel(View view);

	void onScreenshotRequested();

	void onRecordVideo();

	void onSubmit(View view);

	void onPreview(View view);

	void onDeleteScreenshot();

	void onPreviewClosed();

	void onCloseScreenshot();
}
