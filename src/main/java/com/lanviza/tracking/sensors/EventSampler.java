package com.lanviza.tracking.sensors;

import java.util.ArrayList;
import java.util.List;
import java.util.TimerTask;

/**
 * Runs every added sampler once a second while running.
 */
public class EventSampler extends TimerTask {

	private final List<Sampler> samplers = new ArrayList<>();

	private boolean paused;

	private boolean stopped;

	public synchronized void add(Sampler sampler) {
		samplers.add(sampler);
	}

	/**
	 * A sampler that fails is skipped this time, so it cannot end the session's timer.
	 */
	@Override
	public synchronized void run() {
		if (isRunning()) {
			for (Sampler sampler : samplers) {
				try {
					sampler.sample();
				} catch (RuntimeException e) {
					// the next run tries again
				}
			}
		}
	}

	public synchronized boolean isRunning() {
		return !paused && !stopped;
	}

	public synchronized void stop() {
		stopped = true;
		for (Sampler sampler : samplers) {
			sampler.stop();
		}
	}

	public synchronized void pause() {
		paused = true;
	}

	public synchronized void resume() {
		paused = false;
	}
}
