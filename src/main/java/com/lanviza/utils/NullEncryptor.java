package com.lanviza.utils;

/**
 * No encryption: data passes unchanged.
 */
public class NullEncryptor implements Encryptor {

	@Override
	public byte[] encrypt(byte[] data) {
		return data;
	}
}
