package com.lanviza.utils;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES in CBC mode with PKCS#5 padding, under the given key (32 bytes: AES-256) and IV (16 bytes).
 * Each call encrypts its data on its own, from the same IV; the receiver holds key and IV from the
 * session's key event.
 */
public class AesEncryptor implements Encryptor {

	private final SecretKeySpec key;

	private final IvParameterSpec iv;

	/**
	 * The third argument selects nothing: the result is always the raw cipher bytes.
	 */
	public AesEncryptor(byte[] key, byte[] iv, boolean unused) {
		this.key = new SecretKeySpec(key, "AES");
		this.iv = new IvParameterSpec(iv);
	}

	@Override
	public byte[] encrypt(byte[] data) throws Exception {
		// A Cipher holds state, and logs and screenshots encrypt on different threads.
		Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
		cipher.init(Cipher.ENCRYPT_MODE, key, iv);
		return cipher.doFinal(data);
	}
}
