package com.lanviza.modules.audio;

/**
 * One audio sample handed in by the host app: its encoded bytes and their sample rate in Hz.
 */
public class AudioSample {

	final byte[] data;

	final int sampleRate;

	public AudioSample(byte[] data, int sampleRate) {
		this.data = data;
		this.sampleRate = sampleRate;
	}
}
