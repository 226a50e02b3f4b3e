package com.lanviza.tracking.sensors;

import android.content.Context;

import com.lanviza.queue.EventQueue;

/**
 * Turns system broadcasts and content changes into events.
 */
public class InteractionTracker {

	public void registerReceivers(Context context, EventQueue queue) {
	}

	public void registerObservers(Context context, EventQueue queue) {
	}

	public void stop() {
	}
}
