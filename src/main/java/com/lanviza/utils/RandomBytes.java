package com.lanviza.utils;

import java.security.SecureRandom;

public class RandomBytes {

	private final SecureRandom random = new SecureRandom();

	public byte[] next(int count) {
		byte[] bytes = new byte[count];
		random.nextBytes(bytes);
		return bytes;
	}
}
