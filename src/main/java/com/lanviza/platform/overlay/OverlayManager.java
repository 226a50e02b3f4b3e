package com.lanviza.platform.overlay;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import com.lanviza.utils.DisplayUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * Shows the library's overlays on the host app's activities, over their content: the blinking dot
 * of a recorded session (a tap asks for feedback, a long press stops the recording), the
 * take-screenshot button, the stop-session button, and the spinner of a loading session. Taps go
 * to the listener, which may be null.
 */
public class OverlayManager {

	public enum Type {
		BLINKING_DOT,
		TAKE_SCREENSHOT,
		SESSION_LOADING,
		STOP_SESSION
	}

	public interface Listener {

		void onFeedbackRequested();

		void onStopRequested();
	}

	/**
	 * An attached overlay that can be restored after hide().
	 */
	public static class Handle {

		private final WeakReference<Activity> activity;

		private final int id;

		private final Type type;

		private final Listener listener;

		Handle(Activity activity, int id, Type type, Listener listener) {
			this.activity = new WeakReference<>(activity);
			this.id = id;
			this.type = type;
			this.listener = listener;
		}

		/**
		 * Shows the overlay again on its activity, unless that one is gone.
		 */
		public void restore() {
			Activity target = activity.get();
			if (target != null && !target.isFinishing()) {
				show(target, id, type, listener);
			}
		}
	}

	private static final List<WeakReference<View>> shown = new ArrayList<>();

	/**
	 * Replaces an overlay of the same type on that activity; nothing without an activity.
	 */
	public static void show(Activity activity, int id, Type type, final Listener listener) {
		if (activity == null) {
			return;
		}
		ViewGroup root = (ViewGroup) activity.getWindow().getDecorView();
		View previous = root.findViewWithTag(type);
		if (previous != null) {
			root.removeView(previous);
		}
		View overlay = create(activity, type, listener);
		overlay.setId(id);
		overlay.setTag(type);
		int size = (int) DisplayUtils.dpToPx(activity, type == Type.BLINKING_DOT ? 16 : 48);
		int width = type == Type.TAKE_SCREENSHOT || type == Type.STOP_SESSION ? FrameLayout.LayoutParams.WRAP_CONTENT : size;
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(width, size,
			type == Type.BLINKING_DOT ? Gravity.TOP | Gravity.END
				: type == Type.SESSION_LOADING ? Gravity.BOTTOM | Gravity.START : Gravity.BOTTOM | Gravity.END);
		int margin = (int) DisplayUtils.dpToPx(activity, 16);
		params.setMargins(margin, margin * 2, margin, margin);
		root.addView(overlay, params);
		synchronized (shown) {
			shown.add(new WeakReference<>(overlay));
		}
	}

	/**
	 * Shows the overlay and returns the handle that restores it.
	 */
	public static Handle attach(Activity activity, int id, Type type, Listener listener) {
		show(activity, id, type, listener);
		return new Handle(activity, id, type, listener);
	}

	/**
	 * Removes every overlay shown, on the main thread.
	 */
	public static void hide() {
		if (Looper.myLooper() != Looper.getMainLooper()) {
			new Handler(Looper.getMainLooper()).post(OverlayManager::hide);
			return;
		}
		synchronized (shown) {
			for (WeakReference<View> reference : shown) {
				View overlay = reference.get();
				if (overlay != null && overlay.getParent() != null) {
					((ViewGroup) overlay.getParent()).removeView(overlay);
				}
			}
			shown.clear();
		}
	}

	private static View create(Activity activity, Type type, final Listener listener) {
		if (type == Type.SESSION_LOADING) {
			return new ProgressBar(activity);
		}
		if (type == Type.BLINKING_DOT) {
			View dot = new View(activity);
			GradientDrawable shape = new GradientDrawable();
			shape.setShape(GradientDrawable.OVAL);
			shape.setColor(Color.RED);
			dot.setBackground(shape);
			Animation blink = new AlphaAnimation(1, 0.2f);
			blink.setDuration(600);
			blink.setRepeatMode(Animation.REVERSE);
			blink.setRepeatCount(Animation.INFINITE);
			dot.startAnimation(blink);
			dot.setOnClickListener(v -> {
				if (listener != null) {
					listener.onFeedbackRequested();
				}
			});
			dot.setOnLongClickListener(v -> {
				if (listener != null) {
					listener.onStopRequested();
				}
				return true;
			});
			return dot;
		}
		final boolean stop = type == Type.STOP_SESSION;
		Button button = new Button(activity);
		button.setText(stop ? "Stop recording" : "Take screenshot");
		button.setTextColor(Color.WHITE);
		button.setBackgroundColor(stop ? Color.rgb(198, 40, 40) : Color.rgb(21, 101, 192));
		button.setOnClickListener(v -> {
			if (listener == null) {
				return;
			}
			if (stop) {
				listener.onStopRequested();
			} else {
				listener.onFeedbackRequested();
			}
		});
		return button;
	}
}
