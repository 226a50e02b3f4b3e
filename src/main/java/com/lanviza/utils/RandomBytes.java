package com.lanviza.utils;

import java.security.SecureRandom;

/**
 * Bytes from a secure random source, for keys and IVs.
 */
public class RandomBytes {

	private final SecureRandom random = new SecureRandom();

	public byte[] next(int count) {
		byte[] bytes = new byte[count];
		random.nextBytes(bytes);
		return bytes;
	}
}
