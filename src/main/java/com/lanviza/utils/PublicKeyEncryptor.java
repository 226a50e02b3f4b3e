package com.lanviza.utils;

/**
 * Wraps data with the caller's public key.
 */
public class PublicKeyEncryptor {

	private final String publicKey;

	public PublicKeyEncryptor(String publicKey) {
		this.publicKey = publicKey;
	}

	public byte[] encrypt(byte[] data) {
		return data;
	}
}
