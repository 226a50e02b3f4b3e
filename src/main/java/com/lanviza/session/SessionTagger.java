package com.lanviza.session;

import com.lanviza.events.Event;
import com.lanviza.queue.EventQueue;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Collects session labels and queues them when the next session starts.
 */
class SessionTagger {

	private final List<String> labels = new ArrayList<>();

	synchronized void addLabel(String label) {
		labels.add(label);
	}

	synchronized void flush(EventQueue queue) {
		for (String label : labels) {
			queue.add(new Event(12, Collections.singletonMap("label", label)));
		}
		labels.clear();
	}
}
