/*
 * Queues an event of type 4 with an empty payload on each timer run, but only while it is neither
 * paused nor stopped.
 */
package com.lanviza.session;

import com.lanviza.events.Event;
import com.lanviza.queue.EventQueue;

import java.util.Collections;
import java.util.TimerTask;

/**
 * Queues a heartbeat event each time it runs while running.
 */
class HeartbeatTask extends TimerTask {

	private final EventQueue queue;

	private boolean paused;

	private boolean stopped;

	HeartbeatTask(EventQueue queue) {
		this.queue = queue;
	}

	@Override
	public void run() {
		if (isRunning()) {
			queue.add(new Event(4, Collections.<String, Object>emptyMap()));
		}
	}

	synchronized void stop() {
		// Stopping is final, since nothing clears the stopped flag, and cancel keeps the timer
		// from running this task again.
		stopped = true;
		cancel();
	}

	synchronized void pause() {
		paused = true;
	}

	synchronized void resume() {
		paused = false;
	}

	synchronized boolean isRunning() {
		return !paused && !stopped;
	}
}
