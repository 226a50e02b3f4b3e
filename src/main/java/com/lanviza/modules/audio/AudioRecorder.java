package com.lanviza.modules.audio;

import com.lanviza.context.SessionContext;

/**
 * Queues the audio samples of a session.
 */
public class AudioRecorder {

	private final SessionContext sessionContext;

	public AudioRecorder(SessionContext sessionContext) {
		this.sessionContext = sessionContext;
	}

	public void addSample(AudioSample sample) {
	}
}
