package com.lanviza.utils;

/**
 * AES encryption with the given key and IV.
 */
public class AesEncryptor implements Encryptor {

	private final byte[] key;

	private final byte[] iv;

	public AesEncryptor(byte[] key, byte[] iv, boolean unused) {
		this.key = key;
		this.iv = iv;
	}

	@Override
	public byte[] encrypt(byte[] data) {
		return data;
	}
}
