/*
 * Turns each sample into a type-42 event, with the bytes in Base64 and the sample rate, and adds
 * it to the session context's event queue.
 */
package com.lanviza.modules.audio;

import android.util.Base64;

import com.lanviza.context.SessionContext;
import com.lanviza.events.Event;

import java.util.HashMap;
import java.util.Map;

/**
 * Queues the audio samples of a session, the bytes in Base64.
 */
public class AudioRecorder {

	private final SessionContext sessionContext;

	public AudioRecorder(SessionContext sessionContext) {
		this.sessionContext = sessionContext;
	}

	public void addSample(AudioSample sample) {
		Map<String, Object> payload = new HashMap<>();
		payload.put("data", Base64.encodeToString(sample.data, Base64.NO_WRAP));
		payload.put("sampleRate", sample.sampleRate);
		// The queue is looked up for each sample, so every sample goes to whichever queue the
		// context returns at that moment.
		sessionContext.getEventQueue().add(new Event(42, payload));
	}
}
