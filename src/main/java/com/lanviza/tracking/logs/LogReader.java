package com.lanviza.tracking.logs;

/**
 * Reads the device log and hands each line to its listener while running.
 */
public abstract class LogReader {

	protected final LogLineListener listener;

	private boolean started;

	private boolean paused;

	protected LogReader(LogLineListener listener) {
		this.listener = listener;
	}

	public void start() {
		started = true;
	}

	public void stop() {
		started = false;
	}

	public void pause() {
		paused = true;
	}

	public void resume() {
		paused = false;
	}

	public boolean isRunning() {
		return started && !paused;
	}
}
