package com.lanviza.tracking.logs;

import java.io.IOException;

/**
 * Reads the device log on its own thread and hands each line to its listener while running. A
 * reader that cannot open the log, or whose log ends before stop, tells the listener
 * onReaderFailed.
 */
public abstract class LogReader {

	protected final LogLineListener listener;

	private volatile boolean started;

	private volatile boolean paused;

	protected LogReader(LogLineListener listener) {
		this.listener = listener;
	}

	/**
	 * Opens the log and reads it line by line until it ends or close is called.
	 */
	protected abstract void read() throws IOException;

	/**
	 * Ends a read in progress.
	 */
	protected abstract void close();

	public void start() {
		started = true;
		Thread thread = new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					read();
				} catch (IOException | RuntimeException e) {
					// told below, unless stopped
				}
				if (started) {
					listener.onReaderFailed();
				}
			}
		}, getClass().getSimpleName());
		thread.setDaemon(true);
		thread.start();
	}

	public void stop() {
		started = false;
		close();
	}

	/**
	 * Lines read while paused are dropped.
	 */
	public void pause() {
		paused = true;
	}

	public void resume() {
		paused = false;
	}

	/**
	 * Whether lines are handed on: started and not paused.
	 */
	public boolean isRunning() {
		return started && !paused;
	}

	/**
	 * Hands one parsed line to the listener while running.
	 */
	void deliver(long timestamp, String level, String tag, String message) {
		if (isRunning()) {
			listener.onLog(timestamp, level, tag, message);
		}
	}
}
