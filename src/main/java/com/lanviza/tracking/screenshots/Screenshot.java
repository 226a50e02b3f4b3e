package com.lanviza.tracking.screenshots;

/**
 * One captured screenshot as it is sent: PNG bytes (encrypted when the session has an encryptor),
 * taken at a time in seconds since the session started.
 */
public class Screenshot {

	private final byte[] data;

	private final double time;

	public Screenshot(byte[] data, double time) {
		this.data = data;
		this.time = time;
	}

	public byte[] getData() {
		return data;
	}

	public double getTime() {
		return time;
	}
}
