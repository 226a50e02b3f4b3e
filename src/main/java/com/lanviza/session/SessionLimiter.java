package com.lanviza.session;

import com.lanviza.SessionStateListener;
import com.lanviza.queue.EventQueue;
import com.lanviza.settings.Settings;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Stops the session when it reaches the max duration of its settings. The deadline counts from
 * start(); cancel() stops the countdown, and resume() gives a limiter for the same deadline.
 */
class SessionLimiter {

	private final EventQueue queue;

	private final Settings settings;

	private final Timer timer;

	private final List<SessionStateListener> sessionListeners;

	private final Listener listener;

	private long deadline;

	private TimerTask task;

	SessionLimiter(EventQueue queue, Settings settings, Timer timer, List<SessionStateListener> sessionListeners,
				   Listener listener) {
		this.queue = queue;
		this.settings = settings;
		this.timer = timer;
		this.sessionListeners = sessionListeners;
		this.listener = listener;
	}

	void start() {
		deadline = System.currentTimeMillis() + settings.getMaxSessionDuration();
		schedule();
	}

	private synchronized void schedule() {
		task = new TimerTask() {
			@Override
			public void run() {
				expire();
			}
		};
		try {
			timer.schedule(task, Math.max(0, deadline - System.currentTimeMillis()));
		} catch (IllegalStateException e) {
			// the session's timer has ended, and the session with it
		}
	}

	synchronized void cancel() {
		if (task != null) {
			task.cancel();
		}
	}

	/**
	 * The limit is reached: the session stops.
	 */
	void expire() {
		cancel();
		listener.onLimitReached();
	}

	/**
	 * The session ended otherwise; the countdown stops.
	 */
	void abort() {
		cancel();
	}

	SessionLimiter resume() {
		SessionLimiter limiter = new SessionLimiter(queue, settings, timer, sessionListeners, listener);
		limiter.deadline = deadline;
		limiter.schedule();
		return limiter;
	}

	interface Listener {

		void onLimitReached();
	}
}
