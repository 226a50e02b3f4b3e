/*
 * Builds a horizontal bar of two equal buttons whose labels and actions depend on whether the
 * screenshot preview is showing. Clicks go to the FeedbackListener given at construction: the left
 * button cancels or closes the screenshot, and the right button submits or closes the preview. The
 * owning screen switches mode through setPreviewing and re-enables submit through enableSubmit;
 * the remaining public methods only forward to the listener.
 */
package com.lanviza.activities.feedback;

import android.app.Activity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.lanviza.localization.Translations;
import com.lanviza.utils.LocalizedText;
import com.lanviza.utils.StringKeys;

/**
 * The bar fixed above the feedback form: Cancel and Send, or Close and Done while the screenshot
 * preview shows. It hands the form's actions to the listener.
 */
public class FeedbackController extends LinearLayout {

	private final FeedbackListener listener;

	private final Button leftButton;

	private final Button rightButton;

	/**
	 * The order is fixed as cancel, send, close, done; setPreviewing picks indexes 0 and 1 for the
	 * form and 2 and 3 for the preview.
	 */
	private final CharSequence[] labels;

	private boolean previewing;

	public FeedbackController(Activity activity, Translations translations, FeedbackListener listener) {
		super(activity);
		this.listener = listener;
		labels = new CharSequence[] {
			LocalizedText.get(activity, StringKeys.CANCEL_LABEL, translations.translate("Cancel")),
			LocalizedText.get(activity, StringKeys.SEND_LABEL, translations.translate("Send")),
			LocalizedText.get(activity, StringKeys.CLOSE_LABEL, translations.translate("Close")),
			LocalizedText.get(activity, StringKeys.DONE_LABEL, translations.translate("Done"))};
		leftButton = addButton(activity);
		rightButton = addButton(activity);
		leftButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				if (previewing) {
					FeedbackController.this.listener.onCloseScreenshot();
				} else {
					FeedbackController.this.listener.onCancel(view);
				}
			}
		});
		rightButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				if (previewing) {
					FeedbackController.this.listener.onPreviewClosed();
				} else {
					// Disabled until the screen enables it again after a refused feedback.
					view.setEnabled(false);
					FeedbackController.this.listener.onSubmit(view);
				}
			}
		});
		// Starts in form mode, which also sets the first labels.
		setPreviewing(false);
	}

	private Button addButton(Activity activity) {
		Button button = new Button(activity);
		// A width of 0 with weight 1 makes both buttons share the bar's width equally.
		addView(button, new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
		return button;
	}

	/**
	 * Switches the bar between the form's buttons and the preview's.
	 */
	public void setPreviewing(boolean previewing) {
		this.previewing = previewing;
		leftButton.setText(labels[previewing ? 2 : 0]);
		rightButton.setText(labels[previewing ? 3 : 1]);
	}

	public void enableSubmit() {
		rightButton.setEnabled(true);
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
